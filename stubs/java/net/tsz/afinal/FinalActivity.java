// 替身：afinal 框架 FinalActivity 的视图注入（仅本项目调用的两个静态方法）。
package net.tsz.afinal;

import android.app.Activity;
import android.view.View;

import java.lang.reflect.Field;

import net.tsz.afinal.annotation.view.ViewInject;

public class FinalActivity {

	public static void initInjectedView(Activity activity) {
		initInjectedView(activity, activity.getWindow().getDecorView());
	}

	/** 把对象中带 @ViewInject 的字段设为 sourceView 中对应 id 的视图 */
	public static void initInjectedView(Object injectedSource, View sourceView) {
		for (Field field : injectedSource.getClass().getDeclaredFields()) {
			ViewInject inject = field.getAnnotation(ViewInject.class);
			if (inject == null) {
				continue;
			}
			try {
				field.setAccessible(true);
				field.set(injectedSource, sourceView.findViewById(inject.id()));
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		}
	}
}
