/* Stand-in for xUtils' BitmapCommonUtils (see BitmapUtils): the screen size in pixels. */
package com.priteno.xutils.bitmap;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;

public class BitmapCommonUtils {

	public static Point getScreenSize(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return new Point(metrics.widthPixels, metrics.heightPixels);
	}
}
