/*
 * Builds a bottom navigation button in code: a vertical, centred, clickable LinearLayout holding a
 * square icon above a small title. Callers supply the two drawables, then call setSelectedButton,
 * which swaps the icon and the title colour together.
 */
package com.priteno.core.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * <p>Description: [底部导航按钮: 图标在上, 标题在下; 选中时换成选中图标和颜色] </p>
 */
public class NaviTabButton extends LinearLayout {

	private static final int COLOR_SELECTED = 0xFFFF8800;
	private static final int COLOR_UNSELECTED = 0xFF666666;

	private ImageView iconImage;
	private TextView titleTxt;
	private Drawable selectedImage;
	private Drawable unselectedImage;

	public NaviTabButton(Context context) {
		super(context);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		setClickable(true);
		iconImage = new ImageView(context);
		// Converts 24 dp to pixels, e.g. 48 px at density 2.
		int size = (int) (24 * context.getResources().getDisplayMetrics().density);
		addView(iconImage, new LayoutParams(size, size));
		titleTxt = new TextView(context);
		// With a single argument, setTextSize uses sp, so this is 12 sp.
		titleTxt.setTextSize(12);
		titleTxt.setGravity(Gravity.CENTER);
		addView(titleTxt, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	public void setTitle(String title) {
		titleTxt.setText(title);
	}

	public void setSelectedImage(Drawable drawable) {
		// Only stored here; it is first shown by the next setSelectedButton(true).
		this.selectedImage = drawable;
	}

	public void setUnselectedImage(Drawable drawable) {
		this.unselectedImage = drawable;
		// The icon changes at once only while the button is unselected, so setting this before any
		// selection call gives the starting icon.
		if (!isSelected()) {
			iconImage.setImageDrawable(drawable);
		}
	}

	public void setSelectedButton(boolean selected) {
		// Keeps the view's own selected state in step, which the isSelected check in
		// setUnselectedImage relies on.
		setSelected(selected);
		iconImage.setImageDrawable(selected ? selectedImage : unselectedImage);
		titleTxt.setTextColor(selected ? COLOR_SELECTED : COLOR_UNSELECTED);
	}
}
