/*
 * Keeps only the current index and a pixel drag offset, and rebuilds everything else from them.
 * onMeasure and onDraw both call buildItems, which fills an unattached vertical LinearLayout with
 * the views from currentItem - visibleItems/2 - 1 to currentItem + visibleItems/2 + 1, using
 * blanks outside the adapter's range. onDraw lays these views out one item height apart and
 * translates the canvas so the current item is centred, shifted by scrollingOffset. onTouchEvent
 * feeds drag distances to scroll, which trades whole item heights of offset for index changes
 * through setCurrentItem.
 */
package com.pelretor.pickaddress.wheel.widget.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.pelretor.pickaddress.wheel.widget.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel showing visibleItems items of its adapter, the current one in the middle
 * between two lines. Dragging turns it: each item height dragged makes the next or previous item
 * current (changing listeners are told at once), and on release it settles on the current item.
 * A tap without dragging tells the clicking listeners which item was tapped.
 */
public class WheelView extends View {
	private WheelViewAdapter viewAdapter;
	/**
	 * Kept inside the adapter's range by setCurrentItem and scroll; setting a new adapter does not
	 * reset it.
	 */
	private int currentItem;
	/**
	 * Sets the view's height in onMeasure (tallest item times this count) and the item height in
	 * onDraw (view height divided by this count).
	 */
	private int visibleItems = 5;
	/** How far the items are dragged from their place, in px (down is positive) */
	private int scrollingOffset;
	/**
	 * The Y of the last event that moved the items. It is updated only once a drag has started, so
	 * the first move past the slop scrolls by the whole distance from the press.
	 */
	private float lastTouchY;
	/**
	 * True once a press has moved past the touch slop; on release it decides between settling and
	 * treating the press as a tap.
	 */
	private boolean scrolling;

	/** Holds the item views around the current item; drawn, never attached */
	private final LinearLayout itemsLayout;
	private final Paint linePaint = new Paint();
	/**
	 * The minimum movement in px before a press becomes a drag.
	 */
	private final int touchSlop;

	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
	private final List<OnWheelClickedListener> clickingListeners = new ArrayList<OnWheelClickedListener>();

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		itemsLayout = new LinearLayout(context);
		itemsLayout.setOrientation(LinearLayout.VERTICAL);
		linePaint.setColor(Color.GRAY);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public WheelView(Context context) {
		this(context, null);
	}

	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		this.viewAdapter = viewAdapter;
		// The layout is requested because the new items may change the measured size; the items
		// themselves are rebuilt on every draw.
		requestLayout();
		invalidate();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/** Makes index the current item; an index outside the adapter's items is ignored. */
	public void setCurrentItem(int index) {
		// The same index is ignored, so listeners hear only real changes.
		if (viewAdapter == null || index < 0 || index >= viewAdapter.getItemsCount() || index == currentItem) {
			return;
		}
		int old = currentItem;
		currentItem = index;
		// Iterates over a copy, so a listener may add listeners during the callback without a
		// ConcurrentModificationException.
		for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
			listener.onChanged(this, old, currentItem);
		}
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	public void addClickingListener(OnWheelClickedListener listener) {
		clickingListeners.add(listener);
	}

	private int itemHeight() {
		// Both max(1, …) calls guard against division by zero: visibleItems may be 0, and the
		// result stays at least 1 for the divisions in scroll and the tap test, even before layout
		// when getHeight() is 0. For example, a height of 500 with 5 visible items gives 100.
		return Math.max(1, getHeight() / Math.max(1, visibleItems));
	}

	/** Index of the first item view in itemsLayout: one more on each side than visible, for dragging */
	private int firstItem() {
		return currentItem - visibleItems / 2 - 1;
	}

	private void buildItems(int widthSpec, int itemHeightSpec) {
		itemsLayout.removeAllViews();
		if (viewAdapter == null) {
			return;
		}
		// With visibleItems 5 and currentItem 0, i runs from -3 to 3: seven views, the first three
		// of them blanks.
		for (int i = firstItem(); i <= currentItem + visibleItems / 2 + 1; i++) {
			// convertView is always null, so adapters inflate new views on every build.
			View item = i >= 0 && i < viewAdapter.getItemsCount() ? viewAdapter.getItem(i, null, itemsLayout)
					: viewAdapter.getEmptyItem(null, itemsLayout);
			if (item == null) { // an empty place takes the item height, like the items
				item = new View(getContext());
				item.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						MeasureSpec.getSize(itemHeightSpec)));
			}
			itemsLayout.addView(item);
		}
		// Measured only after all are added, using the caller's specs: natural height from
		// onMeasure, the exact item height from onDraw.
		for (int i = 0; i < itemsLayout.getChildCount(); i++) {
			itemsLayout.getChildAt(i).measure(widthSpec, itemHeightSpec);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Items may be no wider than the offered width unless that width is unspecified; heights
		// are measured unconstrained, so the tallest natural item sets the row height.
		int widthSpec = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? widthMeasureSpec
				: MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.AT_MOST);
		buildItems(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		int width = 0, height = 0;
		for (int i = 0; i < itemsLayout.getChildCount(); i++) {
			width = Math.max(width, itemsLayout.getChildAt(i).getMeasuredWidth());
			height = Math.max(height, itemsLayout.getChildAt(i).getMeasuredHeight());
		}
		// For example, a tallest item of 40 px with 5 visible items asks for 200 px, which
		// resolveSize trims to an AT_MOST limit or replaces with an EXACTLY height.
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height * visibleItems, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// From here on the item height comes from the view's actual height, not from the items'
		// own measurements.
		int itemHeight = itemHeight();
		buildItems(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
		itemsLayout.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(itemHeight * itemsLayout.getChildCount(), MeasureSpec.EXACTLY));
		// itemsLayout is never attached, so it is laid out by hand at the top left, one item
		// height per child.
		itemsLayout.layout(0, 0, getWidth(), itemHeight * itemsLayout.getChildCount());
		for (int i = 0; i < itemsLayout.getChildCount(); i++) {
			View child = itemsLayout.getChildAt(i);
			// Each child is measured and placed again so it sits exactly at i * itemHeight,
			// whatever LinearLayout did.
			child.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
			child.layout(0, i * itemHeight, getWidth(), (i + 1) * itemHeight);
		}

		int center = getHeight() / 2;
		canvas.save();
		// Centres child visibleItems/2 + 1, which is the current item. With height 500 and 5
		// items, itemHeight is 100 and the shift is 250 - 50 - 300 = -100, so that child lands at
		// 200..300; scrollingOffset then moves everything by the drag.
		canvas.translate(0, center - itemHeight / 2 - (currentItem - firstItem()) * itemHeight + scrollingOffset);
		itemsLayout.draw(canvas);
		canvas.restore();
		// The two lines frame the middle item height, where the current item rests.
		canvas.drawLine(0, center - itemHeight / 2, getWidth(), center - itemHeight / 2, linePaint);
		canvas.drawLine(0, center + itemHeight / 2, getWidth(), center + itemHeight / 2, linePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returns true even when disabled or without an adapter, so the touch is consumed and
		// never passed on to parents.
		if (!isEnabled() || viewAdapter == null) {
			return true;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastTouchY = event.getY();
			scrolling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			int dy = (int) (event.getY() - lastTouchY);
			// Moves under the slop are ignored and lastTouchY is kept, so small movements add up
			// until they pass the slop.
			if (!scrolling && Math.abs(dy) < touchSlop) {
				break;
			}
			if (!scrolling) {
				scrolling = true;
				for (OnWheelScrollListener listener : scrollingListeners) {
					listener.onScrollingStarted(this);
				}
			}
			lastTouchY = event.getY();
			scroll(dy);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (scrolling) {
				// Dropping the offset snaps the current item back to the middle, without
				// animation.
				scrollingOffset = 0;
				invalidate();
				for (OnWheelScrollListener listener : scrollingListeners) {
					listener.onScrollingFinished(this);
				}
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				// Rows are counted from the centre: at y 420 on a 500 px view with 100 px items,
				// (420 - 250) / 100 = 1.7 rounds to 2, so the tap picks currentItem + 2.
				int tapped = currentItem + Math.round((event.getY() - getHeight() / 2f) / itemHeight());
				// Taps on blank places before the first item or after the last are ignored.
				if (tapped >= 0 && tapped < viewAdapter.getItemsCount()) {
					for (OnWheelClickedListener listener : clickingListeners) {
						listener.onItemClicked(this, tapped);
					}
				}
			}
			break;
		}
		return true;
	}

	/** Drags the items by dy px; every half item height passed moves the current item by one. */
	private void scroll(int dy) {
		int itemHeight = itemHeight();
		scrollingOffset += dy;
		// Rounds the offset to the nearest whole item, with halves going away from zero. With
		// itemHeight 100, an offset of 60 gives (60 + 50) / 100 = 1 step, 49 gives 0, and -60
		// gives (-60 - 50) / 100 = -1.
		int steps = (scrollingOffset > 0 ? scrollingOffset + itemHeight / 2 : scrollingOffset - itemHeight / 2) / itemHeight;
		// A positive offset (dragging down) moves towards lower indexes; the target is clamped to
		// the adapter's range.
		int target = Math.max(0, Math.min(viewAdapter.getItemsCount() - 1, currentItem - steps));
		// Takes back only the pixels of the steps actually made: from item 3 with offset 60,
		// target 2 leaves 60 - 100 = -40, so the drawing does not jump.
		scrollingOffset -= (currentItem - target) * itemHeight;
		// Listeners hear each change during the drag, not only on release.
		setCurrentItem(target);
		// At the first and the last item the wheel does not turn further.
		if ((currentItem == 0 && scrollingOffset > 0)
				|| (currentItem == viewAdapter.getItemsCount() - 1 && scrollingOffset < 0)) {
			scrollingOffset = 0;
		}
		invalidate();
	}
}
