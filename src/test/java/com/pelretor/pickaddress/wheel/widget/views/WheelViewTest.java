/*
 * Tests WheelView with four text items, 0号楼 to 3号楼, and five visible places, recording every
 * change the wheel reports as "old>new" in changes. setCurrentItem is checked against repeats and
 * out-of-range indexes. Drags sent to onTouchEvent are checked against the item height, and a
 * drawn wheel against where it places its first item.
 */
package com.pelretor.pickaddress.wheel.widget.views;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.pelretor.pickaddress.wheel.widget.adapters.AbstractWheelTextAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WheelViewTest {
    private WheelView wheel;
    private final List<String> changes = new ArrayList<>();
    /**
     * The last view the adapter built for index 0, read after drawing to find where the wheel
     * placed it.
     */
    private View firstItem;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        wheel = new WheelView(context);
        wheel.setViewAdapter(new AbstractWheelTextAdapter(context, android.R.layout.simple_list_item_1) {
            @Override
            public int getItemsCount() {
                return 4;
            }

            @Override
            protected CharSequence getItemText(int index) {
                return index + "号楼";
            }

            @Override
            public View getItem(int index, View convertView, ViewGroup parent) {
                View item = super.getItem(index, convertView, parent);
                if (index == 0) {
                    firstItem = item;
                }
                return item;
            }
        });
        wheel.setVisibleItems(5);
        wheel.addChangingListener((w, oldValue, newValue) -> changes.add(oldValue + ">" + newValue));
    }

    @Test
    public void setCurrentItemTellsListenersAndIgnoresIndexesOutsideTheItems() {
        wheel.setCurrentItem(2);
        wheel.setCurrentItem(2);
        // 4 equals the item count and -1 is below 0, so neither changes the item; the repeated 2
        // reports nothing either.
        wheel.setCurrentItem(4);
        wheel.setCurrentItem(-1);
        assertEquals(2, wheel.getCurrentItem());
        assertEquals("[0>2]", changes.toString());
    }

    @Test
    public void draggingTurnsOneItemPerItemHeightAndStopsAtTheFirstItem() {
        wheel.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        wheel.layout(0, 0, 200, 500); // 5 visible items: 100 px each
        touch(MotionEvent.ACTION_DOWN, 250);
        // The finger moves up 120 px, from 250 to 130, passing one 100 px item height: 0>1. At 10
        // it has moved 240 px, two items: 1>2.
        touch(MotionEvent.ACTION_MOVE, 130);
        touch(MotionEvent.ACTION_MOVE, 10);
        assertEquals(2, wheel.getCurrentItem());
        // Dragging down to 1000 would pass about nine items, but the wheel stops at item 0 and
        // reports it as one change, 2>0.
        touch(MotionEvent.ACTION_MOVE, 1000);
        touch(MotionEvent.ACTION_UP, 1000);
        assertEquals(0, wheel.getCurrentItem());
        assertEquals("[0>1, 1>2, 2>0]", changes.toString());
    }

    @Test
    public void theEmptyPlacesAboveTheFirstItemTakeAnItemHeightEach() {
        wheel.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        wheel.layout(0, 0, 200, 500);
        // Drawing lets the wheel build its visible item views, which sets firstItem.
        wheel.draw(new Canvas(Bitmap.createBitmap(200, 500, Bitmap.Config.ARGB_8888)));
        assertEquals(300, firstItem.getTop()); // below 3 empty places of 100 px: in the middle of the wheel
    }

    /**
     * Down, move and up share the same time; only y changes, and x stays at 100.
     */
    private void touch(int action, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, 100, y, 0);
        wheel.onTouchEvent(event);
        event.recycle();
    }
}
