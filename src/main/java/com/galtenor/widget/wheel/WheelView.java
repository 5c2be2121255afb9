/*
 * Holds currentItem plus a pixel offset for the unfinished part of a drag, and draws row k at the
 * center plus k item heights plus that offset. Move events feed scrollBy, which changes
 * currentItem whenever the offset passes half a row and clamps at the ends unless cyclic. Release
 * runs settle, which animates the offset back to zero and then notifies the scrolling listeners.
 * With no adapter or zero items, nothing but the two lines is drawn and touches are refused.
 */
package com.galtenor.widget.wheel;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.galtenor.widget.wheel.adapter.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical wheel picker. Shows visibleItems rows around the current item, which sits in the
 * middle between two lines. Dragging moves the rows; on release the wheel settles on the row
 * nearest the middle and tells the scrolling listeners.
 */
public class WheelView extends View {

	private WheelViewAdapter viewAdapter;
	/**
	 * When true, indexes wrap modulo the item count in setCurrentItem, drawing and scrolling.
	 */
	private boolean cyclic;
	private int currentItem;
	private int visibleItems = 5;
	/** 当前项偏离中线的距离（像素），向下为正 */
	private float offset;
	/**
	 * Set on the first move and cleared once the wheel settles. It keeps onScrollingStarted to one
	 * call per gesture and lets a tap without movement skip settling.
	 */
	private boolean scrolling;
	private float lastY;
	/**
	 * Kept in a field so a new touch down can cancel a settle that is still running.
	 */
	private ValueAnimator settleAnimator;
	private List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

	private int itemHeight;
	private Paint textPaint;
	private Paint currentPaint;
	private Paint linePaint;

	public WheelView(Context context) {
		super(context);
		init();
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		float density = getResources().getDisplayMetrics().density;
		float scaled = getResources().getDisplayMetrics().scaledDensity;
		// Row height is 40 dp; onMeasure also uses it for the default width of four rows.
		itemHeight = (int) (40 * density);
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(16 * scaled);
		textPaint.setColor(Color.parseColor("#999999"));
		currentPaint = new Paint(textPaint);
		currentPaint.setTextSize(20 * scaled);
		currentPaint.setColor(Color.parseColor("#333333"));
		currentPaint.setTypeface(Typeface.DEFAULT_BOLD);
		linePaint = new Paint();
		linePaint.setColor(Color.parseColor("#cccccc"));
		linePaint.setStrokeWidth(density);
	}

	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		this.viewAdapter = viewAdapter;
		offset = 0;
		invalidate();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		int count = getItemsCount();
		if (count == 0)
			return;
		if (cyclic) {
			// The double modulo keeps negative indexes in range: with 7 items, -2 gives (-2 % 7 +
			// 7) % 7 = 5.
			index = (index % count + count) % count;
		} else {
			// Non-cyclic wheels clamp instead, so index 9 with 7 items becomes 6.
			index = Math.max(0, Math.min(index, count - 1));
		}
		currentItem = index;
		// Any partial drag is dropped, so the new item sits exactly between the lines.
		offset = 0;
		invalidate();
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	private int getItemsCount() {
		return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = resolveSize(itemHeight * 4, widthMeasureSpec);
		int height = resolveSize(itemHeight * visibleItems, heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float centerX = getWidth() / 2f;
		float centerY = getHeight() / 2f;
		canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
		canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);

		int count = getItemsCount();
		if (count == 0)
			return;
		// Draws one extra row past each visible edge so rows can slide in during a drag; with 5
		// visible items half is 3 and k runs from -3 to 3.
		int half = visibleItems / 2 + 1;
		for (int k = -half; k <= half; k++) {
			int index = currentItem + k;
			if (cyclic) {
				index = (index % count + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			CharSequence text = viewAdapter.getItemText(index);
			if (text == null)
				continue;
			Paint paint = k == 0 ? currentPaint : textPaint;
			float y = centerY + k * itemHeight + offset;
			// Subtracting half of ascent plus descent centers the text vertically on y instead of
			// placing its baseline there.
			float baseline = y - (paint.ascent() + paint.descent()) / 2;
			canvas.drawText(text.toString(), centerX, baseline, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || getItemsCount() == 0)
			return false;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (settleAnimator != null)
				settleAnimator.cancel();
			lastY = event.getY();
			// Stops a scrolling parent from taking over the vertical drag.
			if (getParent() != null)
				getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = event.getY() - lastY;
			lastY = event.getY();
			if (!scrolling) {
				scrolling = true;
				for (OnWheelScrollListener l : scrollingListeners)
					l.onScrollingStarted(this);
			}
			scrollBy(dy);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (scrolling)
				settle();
			break;
		}
		// Returning true for the down event is what makes the move and up events arrive.
		return true;
	}

	/**
	 * Moves the rows by dy pixels; each half row passed makes the neighbour the current item.
	 */
	private void scrollBy(float dy) {
		int count = getItemsCount();
		offset += dy;
		// A downward drag past half a row makes the previous item current and takes one row off
		// the offset: with itemHeight 40, offset 25 becomes -15 on the previous item. At the first
		// item of a non-cyclic wheel the offset is held at half a row.
		while (offset > itemHeight / 2f) {
			if (!cyclic && currentItem <= 0) {
				offset = itemHeight / 2f;
				break;
			}
			// Adding count before the modulo makes item 0 wrap to count - 1 instead of going
			// negative.
			currentItem = (currentItem - 1 + count) % count;
			offset -= itemHeight;
		}
		while (offset < -itemHeight / 2f) {
			if (!cyclic && currentItem >= count - 1) {
				offset = -itemHeight / 2f;
				break;
			}
			currentItem = (currentItem + 1) % count;
			offset += itemHeight;
		}
		invalidate();
	}

	/** 松手后回到当前项的中线，结束后通知监听 */
	private void settle() {
		// An offset of zero needs no animation, so listeners are told at once.
		if (offset == 0) {
			finishScrolling();
			return;
		}
		settleAnimator = ValueAnimator.ofFloat(offset, 0);
		settleAnimator.setDuration(150);
		settleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				offset = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		settleAnimator.addListener(new AnimatorListenerAdapter() {
			// Per-animator flag, needed because cancel is followed by onAnimationEnd; without it a
			// cancelled settle would still zero the offset and notify.
			private boolean canceled;

			@Override
			public void onAnimationCancel(Animator animation) {
				canceled = true;
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// A new touch cancels the settling; the scroll goes on and finishes later.
				if (!canceled) {
					offset = 0;
					finishScrolling();
				}
			}
		});
		settleAnimator.start();
	}

	private void finishScrolling() {
		// Clearing the flag lets the next drag call onScrollingStarted again.
		scrolling = false;
		invalidate();
		for (OnWheelScrollListener l : scrollingListeners)
			l.onScrollingFinished(this);
	}
}
