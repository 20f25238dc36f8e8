/*
 * Stand-in for xUtils' BitmapLoadCallBack (see BitmapUtils): told when a picture starts loading,
 * is loaded, or fails. All three run on the main looper.
 */
package com.priteno.xutils.bitmap.callback;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

public abstract class BitmapLoadCallBack<T extends View> {

	public void onLoadStarted(T container, String uri) {
	}

	public abstract void onLoadCompleted(T container, String uri, Bitmap bitmap);

	public abstract void onLoadFailed(T container, String uri, Drawable failedDrawable);
}
