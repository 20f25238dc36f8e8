/*
 * Subclass of CustomeBitmapLoadCallBack that changes nothing, so it behaves exactly like its
 * parent.
 */
package com.priteno.core.utils;

import android.widget.ProgressBar;

/**
 * <p>Description: [圆形头像(RoundImageView)的图片加载回调, 同CustomeBitmapLoadCallBack] </p>
 */
public class RoundCustomeBitmapLoadCallBack extends CustomeBitmapLoadCallBack {

	public RoundCustomeBitmapLoadCallBack(ProgressBar progressBar) {
		super(progressBar);
	}
}
