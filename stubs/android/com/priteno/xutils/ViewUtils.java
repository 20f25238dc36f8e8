/*
 * Stand-in for xUtils' ViewUtils (see HttpUtils): inject(Activity) sets the content view named by
 * @ContentView and fills each @ViewInject field with the view of that id.
 */
package com.priteno.xutils;

import android.app.Activity;

import com.priteno.xutils.view.annotation.ContentView;
import com.priteno.xutils.view.annotation.ViewInject;

import java.lang.reflect.Field;

public class ViewUtils {

	public static void inject(Activity activity) {
		ContentView contentView = activity.getClass().getAnnotation(ContentView.class);
		if (contentView != null) {
			activity.setContentView(contentView.value());
		}
		// Only @ViewInject fields are filled; unlike xUtils, @OnClick-style event annotations and
		// resource annotations are ignored.
		for (Class<?> c = activity.getClass(); c != null && c != Activity.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				ViewInject viewInject = field.getAnnotation(ViewInject.class);
				if (viewInject != null) {
					try {
						field.setAccessible(true);
						field.set(activity, activity.findViewById(viewInject.value()));
					} catch (IllegalAccessException e) {
						throw new IllegalStateException(e);
					}
				}
			}
		}
	}
}
