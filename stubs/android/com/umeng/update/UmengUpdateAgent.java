/*
 * Plain stand-in for the Umeng update service (an outside service that is not rebuilt here):
 * there is never a newer version to offer.
 */
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {

	public static void update(Context context) {
	}
}
