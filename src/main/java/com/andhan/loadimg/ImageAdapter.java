/*
 * Feeds a list view with one row per hot entry. Each row shows fields 1 and 2 as text and fetches
 * field 0 as a picture through the shared ImageLoader, which calls back on the main thread.
 * setData swaps in a new list and asks the view to redraw.
 */
package com.andhan.loadimg;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvalio.activity.R;

import java.util.ArrayList;
import java.util.List;

/** The hot-article rows: each a list of picture URL, title, text and link. */
public class ImageAdapter extends BaseAdapter {
	private final Context context;
	private final ImageLoader loader = new ImageLoader();
	/**
	 * The list is kept by reference, and every entry needs at least three fields, since getView
	 * reads indexes 0 to 2.
	 */
	private List<List<String>> data = new ArrayList<List<String>>();

	public ImageAdapter(Context context) {
		this.context = context;
	}

	public void setData(List<List<String>> data) {
		this.data = data;
		notifyDataSetChanged();
	}

	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_image, parent, false);
		}
		List<String> row = data.get(position);
		final ImageView image = (ImageView) convertView.findViewById(R.id.image_1);
		((TextView) convertView.findViewById(R.id.text_1)).setText(row.get(1));
		((TextView) convertView.findViewById(R.id.text_2)).setText(row.get(2));
		// A recycled row may get an older row's picture late, so the tag keeps the one it shows now.
		image.setImageDrawable(null);
		image.setTag(row.get(0));
		loader.loadDrawable(row.get(0), new RequestCallback() {
			public void imageLoaded(Drawable drawable, String imageUrl) {
				// Example: row 0 asks for a.png, its view is then reused for row 5 and tagged
				// b.png; when a.png arrives its URL no longer equals the tag, so it is dropped.
				if (imageUrl.equals(image.getTag())) {
					image.setImageDrawable(drawable);
				}
			}
		});
		return convertView;
	}
}
