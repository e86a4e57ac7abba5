package com.lorlaro.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * On/off switch of the settings dialogs: a checkable button that toggles on click; its look
 * comes from android:button in the layout.
 */
public class SwitchButton extends CompoundButton {

	public SwitchButton(Context context) {
		// A null attribute set still goes through the two-argument constructor, so the check box
		// style applies.
		this(context, null);
	}

	public SwitchButton(Context context, AttributeSet attrs) {
		// The check box style makes it clickable and focusable like a check box.
		super(context, attrs, android.R.attr.checkboxStyle);
	}
}
