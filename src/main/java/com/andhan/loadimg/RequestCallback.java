/*
 * Receives a decoded picture together with the URL it came from.
 */
package com.andhan.loadimg;

import android.graphics.drawable.Drawable;

public interface RequestCallback {
	void imageLoaded(Drawable drawable, String imageUrl);
}
