/*
 * Builds centered toasts with a 22 sp text view on the toast_bg background. The static makeText
 * and show create a new ToastExt on each call. The text constructor instead builds an inner toast
 * and fetches its internal TN show and hide methods by reflection, so showAlways and hide control
 * that inner toast directly.
 */
package com.lorlaro.views;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorlaro.phone.R;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ToastExt extends Toast {

	public ToastExt(Context context) {
		super(context);
	}

	/**
	 * Inner toast created by the text constructor. The outer instance gets no view of its own, and
	 * the reflected show and hide act on this inner toast.
	 */
	private Toast mToast;

	public ToastExt(Context context, String text) {
		this(context);
		TextView tv = new TextView(context);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		tv.setLayoutParams(lp);
		tv.setTextSize(22);
		tv.setText(text);
		tv.setBackgroundResource(R.drawable.toast_bg);

		// The view is placed on the inner toast, which reflectionTN then reads mTN from.
		mToast = new ToastExt(context);
		mToast.setGravity(Gravity.CENTER, 0, 0);
		mToast.setView(tv);
		reflectionTN();
	}

	public static Toast makeText(Context context, String text, int duration) {		
		TextView tv = new TextView(context);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		tv.setLayoutParams(lp);
		tv.setTextSize(22);
		tv.setText(text);
		tv.setBackgroundResource(R.drawable.toast_bg);

		// Each call builds a new toast, and the caller's duration is applied only here.
		Toast mToast = new ToastExt(context);
		mToast.setGravity(Gravity.CENTER, 0, 0);
		mToast.setDuration(duration);
		mToast.setView(tv);

		return mToast;
	}
	
	public static void show(Context context, String text) {
		// Always uses Toast.LENGTH_LONG.
		makeText(context, text, Toast.LENGTH_LONG).show();
	}

	// 利用反射获取mTN对象，然后获取TN中的show方法和hide方法，方便后续调用
	private Field field;
	private Object tn;
	private Method showMethod, hideMethod;

	/**
	 * Looks up Toast's private "mTN" field and its show and hide methods by reflection. If this fails,
	 * the fields stay null and showAlways or hide only print the exception.
	 */
	private void reflectionTN() {
		try {
			field = Toast.class.getDeclaredField("mTN");
			field.setAccessible(true);
			// The TN object is read from the inner toast, not from this instance.
			tn = field.get(mToast);
			showMethod = tn.getClass().getDeclaredMethod("show");
			hideMethod = tn.getClass().getDeclaredMethod("hide");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 设置为一直显示
	public void showAlways() {
		try {
			// If reflection failed, showMethod or tn is null and the resulting exception is only
			// printed.
			showMethod.invoke(tn);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 隐藏
	public void hide() {
		try {
			// Hides the inner toast through TN. A failed lookup leaves hideMethod null, and the
			// resulting exception is printed.
			hideMethod.invoke(tn);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
