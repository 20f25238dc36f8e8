/*
 * Base activity that adds one helper for starting another activity by class with chosen enter and
 * exit animations.
 */
package com.priteno.core.ui.activity;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;

/**
 * <p>Description: [所有Activity的基类] </p>
 */
public class BaseActivity extends FragmentActivity {

	/**
	 * 打开一个Activity并播放进出动画; 可在任意线程调用, 在主线程执行
	 */
	public void openActivity(final Class<?> cls, final int enterAnim, final int exitAnim) {
		// Posting to the UI thread lets worker threads call the helper.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				startActivity(new Intent(BaseActivity.this, cls));
				// Must come right after startActivity so that the animations apply to that
				// transition.
				overridePendingTransition(enterAnim, exitAnim);
			}
		});
	}
}
