/*
 * Shows a row of five star images. Touching a star selects it and every star before it, and
 * records a 1-based rating. init inflates each star from the iv_star layout and stores its
 * ImageView by position. onTouch rebuilds the selection from that stored position, and getRating
 * returns the last value set.
 */
package android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import com.pelretor.homeLife.R;

public class RatingView extends LinearLayout implements View.OnTouchListener
{
    private Context mContext;
    /**
     * Maps each position, from 0 to mStarsCount - 1, to the ImageView inside that star's inflated
     * layout.
     */
    private SparseArray<ImageView> mStars;

    private final int DEFAULT_STARS_COUNT = 5;

    private int mStarsCount = DEFAULT_STARS_COUNT;
    private boolean mCanBeTouch = true;
    private int mRating = 0;

    public RatingView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        mContext = context;

        init();
    }

    public RatingView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public RatingView(Context context)
    {
        this(context, null);
    }

    private void init()
    {
        mStars = new SparseArray<ImageView>();

        ImageView ivStar;
        for (int i = 0; i < mStarsCount; i++)
        {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            // Each star's inflated root is what gets added to this row. The inner ImageView is
            // what gets stored and receives touches.
            View view = inflater.inflate(R.layout.iv_star, null);
            ivStar = (ImageView) view.findViewById(R.id.iv);
            if (mCanBeTouch)
            {
                ivStar.setOnTouchListener(this);
            }
            ivStar.setImageResource(R.drawable.background_selector);
            mStars.put(i, ivStar);
            addView(view);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        ImageView star = (ImageView) v;
        // Keys are added in order from 0, so the array index found here equals the star's
        // position.
        int index = mStars.indexOfValue(star);

        // For example, touching the third star gives index 2, so the rating is 3 and stars 0 to 2
        // are selected.
        mRating = index + 1;

        for (int i = 0; i < mStarsCount; i++)
        {
            mStars.get(i).setSelected(false);
        }

        for (int i = 0; i <= index; i++)
        {
            mStars.get(i).setSelected(true);
        }

        // Every touch event is consumed, including moves and releases, and each one reapplies the
        // selection for the touched star.
        return true;
    }

    public int getRating()
    {
        return mRating;
    }
}
