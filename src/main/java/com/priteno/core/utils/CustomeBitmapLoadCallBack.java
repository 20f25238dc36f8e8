/*
 * Image-load callback that shows a given progress bar while an image loads and hides it when
 * loading ends either way; on success it also puts the bitmap on the image view.
 */
package com.priteno.core.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.priteno.xutils.bitmap.callback.BitmapLoadCallBack;

/**
 * <p>Description: [图片加载回调: 加载中显示行内进度条, 完成或失败后隐藏] </p>
 */
public class CustomeBitmapLoadCallBack extends BitmapLoadCallBack<ImageView> {

	private ProgressBar progressBar;

	public CustomeBitmapLoadCallBack(ProgressBar progressBar) {
		this.progressBar = progressBar;
	}

	@Override
	public void onLoadStarted(ImageView container, String uri) {
		progressBar.setVisibility(View.VISIBLE);
	}

	@Override
	public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap) {
		// The loaded bitmap is set on the container before the bar is hidden.
		container.setImageBitmap(bitmap);
		progressBar.setVisibility(View.GONE);
	}

	@Override
	public void onLoadFailed(ImageView container, String uri, Drawable failedDrawable) {
		// On failure only the bar is hidden; failedDrawable is not applied, so the view keeps what
		// it showed.
		progressBar.setVisibility(View.GONE);
	}
}
