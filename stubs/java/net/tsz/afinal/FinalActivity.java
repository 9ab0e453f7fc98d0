/*
 * Replacement for afinal's FinalActivity (net.tsz.afinal, not served by a registry), written from
 * this app's callers: after setContentView it fills each @ViewInject field by id and wires
 * click="name" to that public method taking a View.
 */
package net.tsz.afinal;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.tsz.afinal.annotation.view.ViewInject;

public class FinalActivity extends Activity {

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		initInjectedView(this);
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		initInjectedView(this);
	}

	@Override
	public void setContentView(View view, LayoutParams params) {
		super.setContentView(view, params);
		initInjectedView(this);
	}

	public static void initInjectedView(final Activity activity) {
		// Walks superclasses up to FinalActivity; afinal reads only the activity class's own
		// fields.
		for (Class<?> c = activity.getClass(); c != FinalActivity.class && c != null; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				ViewInject inject = field.getAnnotation(ViewInject.class);
				if (inject == null) {
					continue;
				}
				try {
					View view = activity.findViewById(inject.id());
					field.setAccessible(true);
					field.set(activity, view);
					if (view != null && inject.click().length() > 0) {
						final Method method = activity.getClass().getMethod(inject.click(), View.class);
						view.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								try {
									method.invoke(activity, v);
								} catch (Exception e) {
									throw new RuntimeException(e);
								}
							}
						});
					}
				} catch (Exception e) {
					// Thrown here; afinal's injection prints the failure and goes on to the next
					// field.
					throw new RuntimeException("inject " + field.getName(), e);
				}
			}
		}
	}
}
