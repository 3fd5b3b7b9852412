/*
 * A Dialog with a themed window whose size and position can be set as its content is attached.
 * Each constructor keeps the window and its layout attributes. Every sizing overload sets the
 * content, then changes those same attributes and writes them back to the window. Widths and
 * heights are fractions of the screen size kept in Terminals.
 */
package com.brirolor.cocmuh.util;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.brirolor.cocmuh.R;

/**
 * 对话框
 *
 */
public class TCDialog extends Dialog {

	//默认宽度占屏幕宽度的比例 (90%)
	private final static float DEFAULT_PADDING = 0.9f;
	
	/**
	 * Taken from getWindow in the constructor so every setContentView overload changes the same
	 * window.
	 */
	private Window mWindow;
	/**
	 * One attribute object is shared by all calls: x and y set by the positioning overload stay in
	 * effect for any later sizing call.
	 */
	private WindowManager.LayoutParams lp;
	

	public TCDialog(Context context) {
		super(context, R.style.NoWindowTheme);
		mWindow = getWindow();
		lp = mWindow.getAttributes();
	}

	public TCDialog(Context context, int resource) {
		super(context, resource);
		mWindow = getWindow();
		lp = mWindow.getAttributes();
	}
	
	
	/**
	 * 设置内容
	 * @param contentView
	 */
	public void setContentView(View contentView) {
		super.setContentView(contentView);
	}
	
	
	/**
	 * 设置内容，限制宽度
	 * @param contentView
	 */
	public void setContentView(View contentView, float padding){
		super.setContentView(contentView);
		// The fraction is applied to Terminals.widthPixels; with 1080 and 0.9 the width is (int)
		// 972.0 = 972.
		lp.width = (int) (Terminals.widthPixels * padding);
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		mWindow.setAttributes(lp);
	}
	
	
	/**
	 * 设置内容，限定宽度高度
	 * @param contentView
	 * @param widthPadding
	 * @param heightPadding
	 */
	public void setContentView(View contentView, float widthPadding, float heightPadding){
		super.setContentView(contentView);
		lp.width = (int) (Terminals.widthPixels * widthPadding);
		// A height fraction of 1 or more fills the parent instead of being multiplied; for example
		// 0.5 with 1920 gives 960.
		if( 1 <= heightPadding ){
			lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		}else{
			lp.height = (int) (Terminals.heightPixels * heightPadding);
		}
		mWindow.setAttributes(lp);
	}
	
	
	/**
	 * 设置内容，宽度铺满，并指定对话框位置
	 * @param contentView
	 * @param x
	 * @param y
	 */
	public void setContentView(View contentView, int x, int y){
		super.setContentView(contentView);
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.x = x; // 新位置X坐标
		lp.y = y; // 新位置Y坐标
		// Writing the attributes back is what applies the new size and offset to the window that
		// is already showing or about to show.
		mWindow.setAttributes(lp);
	}
	
	
	/**
	 * 显示
	 */
	public void show(){
		super.show();
	}
	
	
	/**
	 * 取消显示
	 */
	public void dismiss(){
		super.dismiss();
	}
	
}
