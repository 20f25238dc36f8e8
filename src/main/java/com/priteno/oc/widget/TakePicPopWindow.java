/*
 * Builds a popup with take-picture, choose-from-gallery and cancel buttons inflated from
 * takepic_pop_btns. The caller's single click listener goes on both picture buttons, so it must
 * tell them apart by view id. Cancel, and any tap released above pop_layout, dismiss the window
 * here. The popup spans the full width, wraps its content height, is focusable and draws a mostly
 * transparent dark backdrop.
 */
package com.priteno.oc.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;

import com.priteno.core.R;

public class TakePicPopWindow extends PopupWindow {
	
	private Button takePicBtn, choosePicBtn, cancelBtn;
	private View mMenuView;
	
	public TakePicPopWindow(Activity context, View.OnClickListener itemsOnClick) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent, so the root's own layout params are ignored; the width and
		// height set on the window below decide its size.
		mMenuView = inflater.inflate(R.layout.takepic_pop_btns, null);
		takePicBtn = (Button) mMenuView.findViewById(R.id.btn_take_pic);
		choosePicBtn = (Button) mMenuView
				.findViewById(R.id.btn_choose_from_gallery);
		cancelBtn = (Button) mMenuView.findViewById(R.id.btn_cancel);
		// cancel pop window
		cancelBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				dismiss();
			}
		});
		// take picture button click
		takePicBtn.setOnClickListener(itemsOnClick);
		// choose picture button click
		choosePicBtn.setOnClickListener(itemsOnClick);
		// set the PopupWindow's View
		this.setContentView(mMenuView);
		// set the width of PopupWindow
		this.setWidth(LayoutParams.MATCH_PARENT);
		// set the height of PopupWindow
		this.setHeight(LayoutParams.WRAP_CONTENT);
		// MenuWindow focusable
		this.setFocusable(true);
		// set animation style of MenuWindow
		this.setAnimationStyle(R.style.PopupAnimation);
		// set Background Drawable
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		// set the PopupWindow's background
		this.setBackgroundDrawable(dw);
		// setAlpha takes a 0–255 scale, so 50 leaves the backdrop largely see-through.
		this.getBackground().setAlpha(50); // set the transparent
		// touching above the pop layout closes MenuWindow
		mMenuView.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {

				// Both values are in mMenuView's coordinates, so a release with y above
				// pop_layout's top edge lands in the space above the buttons.
				int height = mMenuView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				// Returns true for every event, so every touch that reaches mMenuView itself is
				// consumed.
				return true;
			}
		});

	}

}
