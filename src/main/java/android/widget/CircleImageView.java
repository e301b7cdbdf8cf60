/*
 * Draws whatever ScaledImageView draws, clipped to a circle centred in the view with a radius of
 * half the shorter side; for a 200 by 100 view the circle is centred at (100, 50) with radius 50.
 */
package android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

/**
 * An image view that shows its image clipped to the largest circle that fits in it (avatars).
 */
public class CircleImageView extends ScaledImageView
{
    private final Path mClip = new Path();

    public CircleImageView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public CircleImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public CircleImageView(Context context)
    {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        // addCircle appends to the path, so without reset each draw would add one more circle to
        // the reused path.
        mClip.reset();
        mClip.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(mClip);
        super.onDraw(canvas);
        canvas.restore();
    }
}
