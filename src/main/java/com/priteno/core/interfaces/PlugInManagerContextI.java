/*
 * Manager-side services reached from the application context; FrameManager implements them,
 * returning the current plugin's fragment and leaving the rest empty.
 */
package com.priteno.core.interfaces;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;

public interface PlugInManagerContextI {
	
	Fragment getCurrentFunPluginFragment();

	Intent createMainActivityIntent(Context mContext);
	
	Bitmap getBitmapFormResId(int srcRessId);

	void clearBitmapCache();
	
	/**
	 * 清理所有DB中的Cache和文件中的Cache资源
	 */
	void clearAllCache();
	
}
