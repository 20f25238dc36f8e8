/*
 * Plain stand-in for the material-design LoadingDialog (a widget library no registry serves): the
 * Dialog's title, then a spinning progress and the message, with no buttons.
 */
package com.gc.materialdesign.widgets;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

public class LoadingDialog extends Dialog {

	public LoadingDialog(Context context, String title, String message) {
		super(context, title, null);
		buttons.setVisibility(View.GONE);
		ProgressBar progress = new ProgressBar(context);
		progress.setIndeterminate(true);
		content.addView(progress);
		TextView messageView = new TextView(context);
		messageView.setText(message);
		messageView.setTextColor(0xFF666666);
		content.addView(messageView);
	}
}
