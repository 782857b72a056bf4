/*
 * Starts a new thread for each request, which opens the URL, decodes the whole stream into a
 * Drawable and posts the callback to the main looper, so imageLoaded may touch views.
 */
package com.andhan.loadimg;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.net.URL;

/** Loads a picture off the main thread and hands it to the callback on the main thread. */
public class ImageLoader {
	private final Handler handler = new Handler(Looper.getMainLooper());

	public void loadDrawable(final String imageUrl, final RequestCallback callback) {
		new Thread(new Runnable() {
			public void run() {
				try {
					InputStream in = new URL(imageUrl).openStream();
					final Drawable drawable = Drawable.createFromStream(in, imageUrl);
					in.close();
					// A picture that fails to open or decode never reaches the callback, so the
					// view keeps what it showed.
					if (drawable != null) {
						handler.post(new Runnable() {
							public void run() {
								callback.imageLoaded(drawable, imageUrl);
							}
						});
					}
				} catch (Exception e) {
				}
			}
		}).start();
	}
}
