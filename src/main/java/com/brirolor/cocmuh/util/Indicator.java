/*
 * A modal loading dialog built from the indicator style and layout; a touch outside does not
 * dismiss it.
 */
package com.brirolor.cocmuh.util;

import android.app.Dialog;
import android.content.Context;

import com.brirolor.cocmuh.R;

/**
 * 加载中对话框
 */
public class Indicator extends Dialog {

	public Indicator(Context context) {
		super(context, R.style.indicator_dialog);
		setContentView(R.layout.dialog_indicator_body);
		setCanceledOnTouchOutside(false);
	}
}
