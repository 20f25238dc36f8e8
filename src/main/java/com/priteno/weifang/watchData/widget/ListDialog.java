/*
 * Builds on the material Dialog by adding a non-scrolling list view, which holds the given
 * adapter, to the dialog's inherited content container.
 */
package com.priteno.weifang.watchData.widget;

import android.content.Context;
import android.widget.BaseAdapter;

import com.gc.materialdesign.widgets.Dialog;
import com.priteno.core.ui.widget.NoScrollListview;

/**
 * <p>Description: [列表对话框: 标题下列出适配器的全部行, 带确定/取消按钮] </p>
 * 确定按钮的监听在 show() 之后设置; 按下后先执行监听, 再关闭对话框。
 */
public class ListDialog extends Dialog {

	public ListDialog(Context context, String title, BaseAdapter adapter) {
		// No message text is passed; the list added below takes its place in the content area.
		super(context, title, null);
		NoScrollListview listView = new NoScrollListview(context);
		listView.setAdapter(adapter);
		content.addView(listView);
	}
}
