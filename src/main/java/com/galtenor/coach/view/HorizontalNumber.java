/*
 * A horizontal ruler picker: one child SubView draws a tick for every integer from mMin to mMax,
 * PER_DIS pixels apart, with longer labelled ticks on multiples of five. Ticks start at half the
 * scroll view's width, so a scrollX of (value - mMin) * PER_DIS puts that value's tick at the
 * center. When a finger lifts, a Handler checks scrollX every 5 ms until it stops changing.
 * adjustScroll then rounds to the nearest tick, writes the value to the bound TextView and
 * smooth-scrolls to that exact tick. mCurrent is the state shared by layout, snapping and the
 * setters.
 */
package com.galtenor.coach.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import com.galtenor.coach.R;
import com.galtenor.coach.util.DensityUtil;
import com.galtenor.coach.util.YearAgeUtil;

public class HorizontalNumber extends HorizontalScrollView {

	// for text in the tick
	private static enum TextVertAlign {Top, Middle, Baseline, Bottom}
	
	/**
	 * the ticks's space
	 */
	private final int PER_DIS=DensityUtil.dip2px(getContext(), 15);
	
	/**
	 * Height of the ruler child in pixels; labels are placed from HIGH/2 downward.
	 */
	private final int HIGH=DensityUtil.dip2px(getContext(), 70);
	
	/**
	 * one dp
	 */
	private float ONEDP=DensityUtil.dip2px(getContext(), 1f);
	/*填充直线的画笔 */
	private Paint paint;
	/* 填充字体的画笔 */
	private Paint textPaint;
	
	private TextView mTextView;
	
	private int textType; //0 weight,1 age
	
	/*当前重量 */
	private int mCurrent=50;
	/* 最小重量 */
	private int mMin=1;
	/* 最大重量 */
	private int mMax=100;
	
	public HorizontalNumber(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}
	
	public HorizontalNumber(Context context) {
		super(context);
		initView();
	}

	public HorizontalNumber(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}
	
	public void setmTextView(TextView mTextView,int textType) {
		this.mTextView = mTextView;
		this.textType=textType;
	}
	
	private void initView() {
		paint=new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStrokeWidth(ONEDP);
		paint.setColor(Color.parseColor("#b4b4b4"));
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setStrokeWidth(1);
		// 字体大小
		textPaint.setTextSize(
				getResources().getDimensionPixelSize(R.dimen.sp_lv3));
		textPaint.setColor(Color.parseColor("#b4b4b4"));
		
		View view=new SubView(getContext());
		addView(view);
	}
	
	private int lastX=0;
	
	/**
	 * Each message compares scrollX with the value seen 5 ms earlier and posts itself again while
	 * they differ, so adjustScroll runs only once a fling has come to rest.
	 */
	Handler handler=new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == touchEventId) {
				// lastX keeps the value from the previous check, so if nothing moved since the
				// last settle, the first message snaps at once.
				if (lastX == getScrollX()) {
	                adjustScroll();
				}else {
					handler.sendMessageDelayed(handler.obtainMessage(touchEventId), 5);
                    lastX = getScrollX();
				}
			}
			return false;
		}
	});
    private int touchEventId = 0x0010;
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Only a finger lift starts the checks; a fling may still be running after this event,
		// which is why it waits for scrollX to settle instead of snapping here.
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			handler.sendMessageDelayed(handler.obtainMessage(touchEventId), 5);
        }
		return super.onTouchEvent(ev);
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Every layout pass scrolls back to mCurrent, so a value set before the view was laid out
		// still ends up centered.
		super.onLayout(changed, l, t, r, b);
		// 居中进行定位
		scrollBy(mCurrent);
	}
	
	class SubView extends View{
		
		int width;

		public SubView(Context context) {
			super(context);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			// 得到整个横向游标盘的宽度。
			width = this.getWidth();
			// 得到ScrollView的中点。
			int center = HorizontalNumber.this.getMeasuredWidth()/2;
			int start = DensityUtil.dip2px(getContext(),0);
			// 如果i值被5整除，则绘制刻度线，并且绘制文字

			int dyMajor = DensityUtil.dip2px(getContext(),20);
			int dyMinor = DensityUtil.dip2px(getContext(), 10);
			
			// With mMin 1 and mMax 100 this draws 100 ticks; at i = 4 the value is 5, so a long
			// tick with the label "5" is drawn.
			for (int i = 0; i <= mMax-mMin; i++) {
				if ((i + mMin) % 5 != 0) {
					canvas.drawLine(PER_DIS * i + center, start, PER_DIS
							* i + center, dyMinor + start, paint);
				} else {
					// 绘制刻度线
					canvas.drawLine(PER_DIS * i + center, start, PER_DIS
							* i + center, dyMajor + start, paint);
					// Bottom alignment makes the text's lowest pixel sit at start + 4dp + HIGH/2.
					drawHvAlignedText(canvas, PER_DIS * i + center, start+ONEDP*4+HIGH/2, String.format("%d", i +mMin),
                            textPaint, Paint.Align.CENTER, TextVertAlign.Bottom);
				}

			}
		}

		/**
		 * getTextBounds returns bounds relative to the baseline, where top is negative. Top
		 * subtracts r.top, so the glyphs hang below y. Bottom subtracts height + top, which equals
		 * r.bottom, so the glyphs end at y.
		 */
		private void drawHvAlignedText(Canvas canvas, float x, float y,
						   String s, Paint p, Paint.Align horizAlign, TextVertAlign vertAlign) {
			// Left, Right, and Center are all in relation to given (x,y)
			p.setTextAlign(horizAlign);
			Rect r = new Rect();
			// "r" instance is set to bounds of given string
			p.getTextBounds(s, 0, s.length(), r);
			// Top, Middle, and Bottom are all in relation to given (x.y)
			switch (vertAlign) {
				case Top:
					y -= r.top;
					break;
				case Middle:
					y -= r.top + r.height() / 2;
					break;
				case Bottom:
					y -= (r.height() + r.top);
					break;
				default:
					// Baseline is default (y is at baseline
					break;
			}
			canvas.drawText(s, x, y, p);
		}
		
		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// The width is the span of all ticks plus the width from the measure spec, so the
			// scroll range covers every tick; the height is fixed at HIGH.
			setMeasuredDimension(PER_DIS*(mMax-mMin)+MeasureSpec.getSize(widthMeasureSpec), HIGH);
		}
	}
	
	/**
	 * the getscrollX by weight
	 */
	public int getScrollXBy(int weight){
		// For example, weight 60 with mMin 1 and PER_DIS 45px gives 59 * 45 = 2655.
		return (weight-mMin)*PER_DIS;
	}

	public void scrollBy(int weight) {
		// Out-of-range values are ignored; mCurrent and the scroll position stay unchanged.
		if ((weight >= mMin) && (weight <= mMax)) {
			// 设置当前选择的重量
			mCurrent = weight;
			int x=getScrollXBy(mCurrent);
			this.smoothScrollTo(x, 0);
		}
	}
	
	public void adjustScroll() {
		int scrollX=this.getScrollX();
		// For example, scrollX 100 with PER_DIS 45 gives 2.22, which rounds to 2, so mCurrent
		// becomes mMin + 2.
		float remain=(float)scrollX/PER_DIS;
		mCurrent=mMin+Math.round(remain);
		if (mTextView!=null) {
			// When textType is 1, the value is shown through YearAgeUtil.getAge; any other type
			// shows the raw number.
			if (textType==1) {
				mTextView.setText(""+YearAgeUtil.getAge(mCurrent));
			}else {
				mTextView.setText(""+mCurrent);
			}
		}
		// Scrolls to the rounded tick's exact offset, so the selection rests centered rather than
		// between two ticks.
		scrollBy(mCurrent);
	}
	
	public int getmCurrent() {
		return mCurrent;
	}

	public void setmCurrent(int mCurrent) {
		this.mCurrent = mCurrent;
		scrollBy(mCurrent);
	}

	/**
	 * This only changes the range used by later measure, draw and conversion calls.
	 */
	public void setmMin(int mMin) {
		this.mMin = mMin;
	}

	public void setmMax(int mMax) {
		this.mMax = mMax;
	}
}
