/*
 * Scroller that replaces the duration of every startScroll call with its own mDuration.
 */
package android.widget;

import android.content.Context;
import android.view.animation.Interpolator;

/**
 * A scroller whose scrolls all last the same time, whatever duration the caller asks for. Put
 * into a ViewPager, it sets how long a page change of the banner takes.
 */
public class FixedSpeedScroller extends Scroller
{
    /**
     * In milliseconds, as Scroller durations are; 250 until setmDuration changes it.
     */
    private int mDuration = 250;

    public FixedSpeedScroller(Context context, Interpolator interpolator)
    {
        super(context, interpolator);
    }

    /**
     * Affects only scrolls started after the call; a scroll already running keeps its duration.
     */
    public void setmDuration(int duration)
    {
        mDuration = duration;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration)
    {
        // The duration argument is ignored.
        super.startScroll(startX, startY, dx, dy, mDuration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy)
    {
        super.startScroll(startX, startY, dx, dy, mDuration);
    }
}
