/*
 * Stand-in for xUtils 2 ViewUtils: inject(Activity) fills the @ViewInject fields with
 * findViewById and wires the @OnClick methods through View.setOnClickListener. Written from the
 * project's callers (FullScreenActivity.setContentView).
 */
package com.lidroid.xutils;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ViewUtils {
    private static final String TAG = "ViewUtils";

    private ViewUtils() {
    }

    /**
     * Can run more than once (each setContentView); a missing id leaves its field null and its
     * method unbound.
     */
    public static void inject(Activity activity) {
        Class<?> cls = activity.getClass();
        // The project's own classes only; framework and support classes carry no annotations.
        while (cls != null && !cls.getName().startsWith("android.") && !cls.getName().startsWith("java.")) {
            for (Field field : cls.getDeclaredFields()) {
                ViewInject viewInject = field.getAnnotation(ViewInject.class);
                if (viewInject == null) {
                    continue;
                }
                View view = activity.findViewById(viewInject.value());
                if (view != null) {
                    try {
                        field.setAccessible(true);
                        field.set(activity, view);
                    } catch (Exception e) {
                        Log.e(TAG, "inject " + field.getName() + " failed", e);
                    }
                }
            }
            for (Method method : cls.getDeclaredMethods()) {
                OnClick onClick = method.getAnnotation(OnClick.class);
                if (onClick == null) {
                    continue;
                }
                method.setAccessible(true);
                for (int id : onClick.value()) {
                    View view = activity.findViewById(id);
                    if (view != null) {
                        // The public setter, so views that wrap their listener (ScaleButtonView) keep working.
                        view.setOnClickListener(new MethodClickListener(activity, method));
                    }
                }
            }
            cls = cls.getSuperclass();
        }
    }

    private static class MethodClickListener implements View.OnClickListener {
        private final Object target;
        private final Method method;

        MethodClickListener(Object target, Method method) {
            this.target = target;
            this.method = method;
        }

        @Override
        public void onClick(View v) {
            try {
                method.invoke(target, v);
            } catch (InvocationTargetException e) {
                Throwable cause = e.getCause();
                if (cause instanceof RuntimeException) {
                    throw (RuntimeException) cause;
                }
                if (cause instanceof Error) {
                    throw (Error) cause;
                }
                throw new RuntimeException(cause);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
