/*
 * Plain stand-in for the material-design Dialog (a widget library no registry serves): a title, a
 * message, and a cancel and an accept button ("取消", "确定"). A button runs its listener, then the
 * dialog closes. Subclasses add their views to the content area.
 */
package com.gc.materialdesign.widgets;

import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class Dialog extends android.app.Dialog {

	protected final LinearLayout content;
	protected final LinearLayout buttons;
	private final Button buttonAccept;
	private final Button buttonCancel;
	private View.OnClickListener onAcceptButtonClickListener;
	private View.OnClickListener onCancelButtonClickListener;

	public Dialog(Context context, String title, String message) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(pad, pad, pad, pad);
		root.setBackgroundColor(0xFFFFFFFF);
		TextView titleView = new TextView(context);
		titleView.setText(title);
		titleView.setTextSize(18);
		titleView.setTextColor(0xFF333333);
		root.addView(titleView);
		content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		if (message != null) {
			TextView messageView = new TextView(context);
			messageView.setText(message);
			messageView.setTextColor(0xFF666666);
			content.addView(messageView);
		}
		root.addView(content);
		buttons = new LinearLayout(context);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		buttonCancel = new Button(context);
		buttonCancel.setText("取消");
		buttonAccept = new Button(context);
		buttonAccept.setText("确定");
		buttons.addView(buttonCancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
		buttons.addView(buttonAccept, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
		root.addView(buttons);
		setContentView(root);
		buttonAccept.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (onAcceptButtonClickListener != null) {
					onAcceptButtonClickListener.onClick(v);
				}
				dismiss();
			}
		});
		buttonCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (onCancelButtonClickListener != null) {
					onCancelButtonClickListener.onClick(v);
				}
				dismiss();
			}
		});
	}

	public void setOnAcceptButtonClickListener(View.OnClickListener listener) {
		this.onAcceptButtonClickListener = listener;
	}

	public void setOnCancelButtonClickListener(View.OnClickListener listener) {
		this.onCancelButtonClickListener = listener;
	}

	public void setAcceptBtnText(String text) {
		buttonAccept.setText(text);
	}

	public void setCancelBtnText(String text) {
		buttonCancel.setText(text);
	}
}
