/*
 * Plain stand-in for the material-design DialogInput (a widget library no registry serves): the
 * Dialog with a text field under the message.
 */
package com.gc.materialdesign.widgets;

import android.content.Context;
import android.widget.EditText;

public class DialogInput extends Dialog {

	private final EditText inputText;

	public DialogInput(Context context, String title, String message) {
		super(context, title, message);
		inputText = new EditText(context);
		content.addView(inputText);
	}

	public String getDialogInputText() {
		return inputText.getText().toString();
	}
}
