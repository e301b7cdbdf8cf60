/*
 * Extends ExtendedImageView so that its measured size follows either a fixed ratio from XML
 * attributes or the aspect ratio of an ImageInfo. The setters record the image and whether width
 * or height drives the size, start a remote load through setImageRemoteUrl, and then request a
 * layout so that onMeasure runs again. In onMeasure, forceHeightByWidth takes priority, then
 * forceWidthByHeight, and only then the stored image's dimensions.
 */
package android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.pelretor.homeLife.R;
import com.pelretor.homeLife.data.ImageInfo;

import cyrarex.android.utilities.dispose.IAutoDisposeHost;

public class ScaledImageView extends ExtendedImageView
{
    private float forceHeightByWidth;
    private float forceWidthByHeight;
    private boolean forceRetrieve;
    private boolean imageByWidth;
    private ImageInfo image;

    public ScaledImageView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public ScaledImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public ScaledImageView(Context context)
    {
        super(context);
    }

    @Override
    protected void extractAttrs(Context context, AttributeSet attrs, int defStyle)
    {
        super.extractAttrs(context, attrs, defStyle);

        // Indexes 0, 1 and 2 follow the order of the entries in Widget_ScaledImageView. A default
        // of -1 leaves a ratio off, because onMeasure only uses positive values.
        TypedArray a = context.obtainStyledAttributes(attrs,
            R.styleable.Widget_ScaledImageView,
            defStyle,
            defStyle
        );

        try
        {
            this.forceHeightByWidth = a.getFloat(0, -1);
            this.forceWidthByHeight = a.getFloat(1, -1);
            this.forceRetrieve = a.getBoolean(2, false);
        }
        finally
        {
            a.recycle();
        }
    }

    public void setImageByWidth(ImageInfo image, IAutoDisposeHost autoDisposeHost)
    {
        setImageInfo(image, true, autoDisposeHost);
    }

    public void setImageByHeight(ImageInfo image, IAutoDisposeHost autoDisposeHost)
    {
        setImageInfo(image, false, autoDisposeHost);
    }

    public void setImage(String image, IAutoDisposeHost autoDisposeHost)
    {
        // A plain URL clears the stored ImageInfo. Unless a fixed ratio is set, the size measured
        // by the superclass then stands.
        this.image = null;
        this.imageByWidth = false;
        setImageRemoteUrl(image, null, autoDisposeHost, null, null, forceRetrieve);
        this.requestLayout();
    }

    private void setImageInfo(ImageInfo image, boolean byWidth, IAutoDisposeHost autoDisposeHost)
    {
        this.image = image;
        this.imageByWidth = byWidth;
        setImageRemoteUrl(image == null ? null : image.getUri(), null, autoDisposeHost, null, null, forceRetrieve);
        this.requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (forceHeightByWidth > 0)
        {
            // Height comes from width divided by the ratio. For example, a width of 300 and a
            // ratio of 1.5 give a height of 200.
            this.setMeasuredDimension(this.getMeasuredWidth(), Math.round(this.getMeasuredWidth() / forceHeightByWidth));
        }
        else if (forceWidthByHeight > 0)
        {
            // Width comes from height multiplied by the ratio. For example, a height of 200 and a
            // ratio of 1.5 give a width of 300.
            this.setMeasuredDimension(Math.round(this.getMeasuredHeight() * forceWidthByHeight), this.getMeasuredHeight());
        }
        else if (image != null)
        {
            if (imageByWidth)
            {
                // A zero width would divide by zero, so in that case the superclass measurement is
                // kept.
                if (image.getWidth() > 0)
                {
                    int currentWidth = this.getMeasuredWidth();
                    // Integer math multiplies before dividing so that less is lost to truncation.
                    // For example, a width of 300 and an 800×600 image give 300 * 600 / 800 = 225.
                    int currentHeight = currentWidth * image.getHeight() / image.getWidth();
                    this.setMeasuredDimension(currentWidth, currentHeight);
                }
            }
            else
            {
                if (image.getHeight() > 0)
                {
                    int currentHeight = this.getMeasuredHeight();
                    // This is the same method with the axes swapped. For example, a height of 225
                    // and an 800×600 image give a width of 300.
                    int currentWidth = currentHeight * image.getWidth() / image.getHeight();
                    this.setMeasuredDimension(currentWidth, currentHeight);
                }
            }
        }
    }
}
