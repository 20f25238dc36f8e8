/*
 * Plain stand-in for the material-design CheckBox widget (a widget library no registry serves):
 * Android's own check box, with the library's isCheck().
 */
package com.gc.materialdesign.views;

import android.content.Context;
import android.util.AttributeSet;

public class CheckBox extends android.widget.CheckBox {

	public CheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public boolean isCheck() {
		return isChecked();
	}
}
