/*
 * A dialog without a title bar whose content is the layout id passed in, set when the dialog is
 * first created.
 */
package com.andhan.loadingprogress;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;

/** A dialog that shows the layout it is given, such as the loading tip. */
public class LoadingDialog extends Dialog {
	private final int layout;

	public LoadingDialog(Context context, int layout) {
		super(context);
		this.layout = layout;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(layout);
	}
}
