package com.galtenor.coach.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import junit.framework.Assert;

/**
 * the base abstrat class with the popWindow
 *
 */
public abstract  class PopwinAbstrat {
	
	/**
	 * Called from the constructors before subclass field initializers run. Only mContext and
	 * mInflater are set at that point.
	 */
	public abstract View getView();
	
	protected Context mContext;
	/**
	 * the root view
	 */
	protected View mParent;
	// 动画类型
	protected int mAnimStyle;
	protected View mContentView;
	protected PopupWindow mPop;
	protected LayoutInflater mInflater;
	protected IPopSelect mSelecte;
	
	/**
	 * itemId is one of the constants declared by the concrete popup.
	 */
	public interface IPopSelect{
		/**
		 * when the popwindow is click
		 * @param itemId the constant of the clicked element
		 */
		public void onItemSelect (PopwinAbstrat popwin,View item,int itemId);
	}
	
	public PopwinAbstrat(Context c) {
		mContext = c;
		mInflater=LayoutInflater.from(c);
		mContentView = getView();
		initPopWindow(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
	}
	
	public PopwinAbstrat(Context c, int width, int height) {
		mContext = c;
		mInflater=LayoutInflater.from(c);
		mContentView = getView();
		initPopWindow(width,height);
	}
	
	/**
	 * Through this(...), getView runs twice. The window built there is replaced by one that
	 * carries animStyle.
	 */
	public PopwinAbstrat(Context c, int width, int height, int animStyle) {
		this(c,width,height);
		mContext = c;
		mInflater=LayoutInflater.from(c);
		mContentView = getView();
		mAnimStyle = animStyle;
		initPopWindow(width,height, animStyle);
	}
	
	// PUBLIC -------------------------------------
	/**
	 * set the popwindow's root view
	 * @param parent
	 */
	public void setParent(View parent) {
		mParent = parent;
	}
	
	public void setSelectListener (IPopSelect select){
		mSelecte=select;
	}
	
	protected void initPopWindow(int width,int height) {
		mPop = new PopupWindow(mContentView, width,
				 height);
		// 需要添加下面这行代码才能点击external区域进行窗口的消除
		mPop.setBackgroundDrawable(new BitmapDrawable());
		// The popup never asks for the soft keyboard.
		mPop.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
		mPop.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// 使其聚集
		mPop.setFocusable(true);
		// 设置允许在外点击消失
		mPop.setOutsideTouchable(true);
		mPop.update();
	}
	
	protected void initPopWindow(int width,int height,int animStyle) {
		mPop = new PopupWindow(mContentView, width,
				 height);
		//需要添加下面这行代码才能点击external区域进行窗口的消除
		mPop.setBackgroundDrawable(new BitmapDrawable());	
		mPop.setAnimationStyle(animStyle);
		mPop.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
		mPop.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		//使其聚集
		mPop.setFocusable(true);
		//设置允许在外点击消失  
		mPop.setOutsideTouchable(true);
		mPop.update();
	}
	
	/**
	 * show the popwindow at the center of the window
	 */
	public void show() {
		// Does nothing while already showing.
		if (mPop != null && !mPop.isShowing()) {
			// setParent must be called first; junit Assert throws when mParent is null.
			Assert.assertNotNull("Popwindow's parent view Can't be Null!", mParent);
			mPop.showAtLocation(mParent, Gravity.CENTER, 0, 0);
		}
	}
	/**
	 * show the popwindow at the given gravity of the window
	 */
	public void show(int gravity) {
		if (mPop != null && !mPop.isShowing()) {
			Assert.assertNotNull("Popwindow's parent view Can't be Null!", mParent);
			mPop.showAtLocation(mParent, gravity, 0, 0);
		}
	}
	
	/**
	 * show the popwindow at the given location, relative to the root view
	 */
	public void showAtLocation(View parent, int gravity, int x, int y) {
		if (mPop != null && !mPop.isShowing()) {
			Assert.assertNotNull("Popwindow's parent view Can't be Null!", parent);
			mPop.showAtLocation(parent, gravity, x, y);
		}
	}
	
	/**
	 * show as drop down of the anchor
	 * @param anchor
	 */
	public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
		// mParent is still required even though the drop-down anchors to anchor. gravity only
		// reaches afterShow.
		if (mPop != null && !mPop.isShowing()) {
			Assert.assertNotNull("Popwindow's parent view Can't be Null!", mParent);
			mPop.showAsDropDown(anchor, xoff, yoff);
			afterShow(anchor, xoff, yoff, gravity);
		}
	}
	
	/**
	 * after showed!
	 * @param anchor
	 */
	public void afterShow(View anchor, int xoff, int yoff, int gravity) {};
	
	/**
	 * close the popwindow
	 */
	public void dismiss() {
		if (mPop != null && mPop.isShowing()) {
			mPop.dismiss();
		}
	}
	
	/**
	 * judge if the popwindow is showing
	 * @return
	 */
	protected boolean isShowing() {
		if (mPop != null && mPop.isShowing()) {
			return true;
		}
		return false;
	}
	
	/**
	 * get the pop up window
	 * @return the PopupWindow
	 */
	public PopupWindow getPop() {
		return mPop;
	}
	/**
	 * mPop is built in every constructor, so this only skips if it was never created.
	 */
	public void setOnDismissListener(PopupWindow.OnDismissListener onDismissListener){
		if (mPop!=null) {
			mPop.setOnDismissListener(onDismissListener);
		}
	}

}
