/*
 * A CheckBox subclass for use in XML layouts; it adds no behaviour, so checking and clicking work
 * as in CheckBox.
 */
package com.brirolor.cocmuh.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

/**
 * 开关按钮: a checkable switch for layouts.
 */
public class CheckSwitchButton extends CheckBox {

	/**
	 * Only the layout-inflation constructor exists, so code cannot create this view from a Context
	 * alone.
	 */
	public CheckSwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
