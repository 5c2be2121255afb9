/*
 * Lays a single wide SubView inside the scroll view and draws every picture on it, so scrolling
 * the outer view slides the row past a fixed center. A finger lift starts the handler's polling.
 * When the scroll settles, adjustScroll rounds scrollX to the nearest value, updates mCurrent and
 * the label, and scrollBy slides exactly onto that value and redraws with the new highlight.
 * onLayout repeats that slide on every layout pass.
 */
package com.galtenor.coach.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import com.galtenor.coach.home.PeopleInfoActivity;
import com.galtenor.coach.util.DensityUtil;

/**
 * Picker like HorizontalNumber, over pictures: one bitmap per value from mMin to mMax, PER_DIS
 * apart, value mMin at the center when scrollX is 0. The chosen one is drawn opaque, the others
 * faded; the TextView shows the chosen figure's range (PeopleInfoActivity.sexVals).
 */
public class HorizontalImageView extends HorizontalScrollView {

	/**
	 * the pictures' space
	 */
	private final int PER_DIS = DensityUtil.dip2px(getContext(), 80);

	private final int HIGH = DensityUtil.dip2px(getContext(), 120);

	private Paint paint;

	private TextView mTextView;

	/* 身形图片，下标0对应mMin */
	private Bitmap[] mBitmaps;

	/**
	 * Starts at 3, the middle of the default range 1 to 5, so the row opens on that picture until
	 * setmCurrent or a snap changes it.
	 */
	private int mCurrent = 3;
	private int mMin = 1;
	private int mMax = 5;

	private View subView;

	public HorizontalImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	public HorizontalImageView(Context context) {
		super(context);
		initView();
	}

	public HorizontalImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public void setmTextView(TextView mTextView) {
		this.mTextView = mTextView;
	}

	public void setBitmap(Bitmap[] bitmaps) {
		mBitmaps = bitmaps;
		subView.invalidate();
	}

	private void initView() {
		paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		setHorizontalScrollBarEnabled(false);
		subView = new SubView(getContext());
		addView(subView);
	}

	private int lastX = 0;

	/**
	 * After the finger lifts, polls scrollX every 5 ms; once it stops changing, snaps to the
	 * nearest picture.
	 */
	Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == touchEventId) {
				if (lastX == getScrollX()) {
					adjustScroll();
				} else {
					handler.sendMessageDelayed(handler.obtainMessage(touchEventId), 5);
					lastX = getScrollX();
				}
			}
			return false;
		}
	});
	private int touchEventId = 0x0011;

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			handler.sendMessageDelayed(handler.obtainMessage(touchEventId), 5);
		}
		return super.onTouchEvent(ev);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// 居中进行定位
		scrollBy(mCurrent);
	}

	class SubView extends View {

		private Rect dst = new Rect();

		public SubView(Context context) {
			super(context);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			if (mBitmaps == null)
				return;
			int center = HorizontalImageView.this.getMeasuredWidth() / 2;
			// Stops at whichever runs out first, the value range or the array, so a short array
			// leaves the later slots blank.
			for (int i = 0; i <= mMax - mMin && i < mBitmaps.length; i++) {
				Bitmap bm = mBitmaps[i];
				// The screen recycles and drops its bitmaps when it is destroyed.
				if (bm == null || bm.isRecycled())
					continue;
				// 按比例缩放到一格之内，居中绘制
				float scale = Math.min((float) PER_DIS / bm.getWidth(), (float) HIGH / bm.getHeight());
				// For example, at density 2 PER_DIS is 160 and HIGH is 240. A 200 by 400 bitmap
				// scales by min(0.8, 0.6) = 0.6 to 120 by 240. For i = 2 in a view 1080 wide, its
				// center is 320 + 540 = 860.
				int w = (int) (bm.getWidth() * scale);
				int h = (int) (bm.getHeight() * scale);
				int cx = PER_DIS * i + center;
				dst.set(cx - w / 2, (HIGH - h) / 2, cx + w / 2, (HIGH + h) / 2);
				// The chosen value is drawn fully opaque; the rest are drawn at alpha 90 of 255.
				paint.setAlpha(i + mMin == mCurrent ? 255 : 90);
				canvas.drawBitmap(bm, null, dst, paint);
			}
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// The scroll view's own width lets both ends reach the center.
			setMeasuredDimension(PER_DIS * (mMax - mMin) + MeasureSpec.getSize(widthMeasureSpec), HIGH);
		}
	}

	public int getScrollXBy(int value) {
		// Value 3 with mMin 1 and PER_DIS 160 gives 320, which puts picture index 2 at the view's
		// center.
		return (value - mMin) * PER_DIS;
	}

	public void scrollBy(int value) {
		// Values outside mMin to mMax are ignored and leave mCurrent and the position as they
		// were.
		if ((value >= mMin) && (value <= mMax)) {
			mCurrent = value;
			this.smoothScrollTo(getScrollXBy(mCurrent), 0);
			subView.invalidate();
		}
	}

	public void adjustScroll() {
		float remain = (float) getScrollX() / PER_DIS;
		// With PER_DIS 160, scrollX 250 gives 1.5625, which rounds to 2, so mCurrent becomes mMin
		// + 2. sexVals is indexed by the offset from mMin.
		mCurrent = mMin + Math.round(remain);
		if (mTextView != null) {
			mTextView.setText(PeopleInfoActivity.sexVals[mCurrent - mMin]);
		}
		scrollBy(mCurrent);
	}

	public int getmCurrent() {
		return mCurrent;
	}

	public void setmCurrent(int mCurrent) {
		this.mCurrent = mCurrent;
		scrollBy(mCurrent);
	}

	public void setmMin(int mMin) {
		this.mMin = mMin;
	}

	public void setmMax(int mMax) {
		this.mMax = mMax;
	}
}
