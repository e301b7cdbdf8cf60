/*
 * Binds a remote image URL to an ImageView through Picasso, using drawables read from XML
 * attributes. Every constructor calls extractAttrs, which fills the default drawable, the waiting
 * drawable and the defaultOnly flag. setImageRemoteUrl then uses them either to show the default
 * at once or to start a load with those drawables as placeholder and error image.
 */
package android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import cyrarex.android.utilities.dispose.IAutoDisposeHost;

/**
 * An image view that shows a remote image by URL. While the image loads it shows the waiting
 * drawable, and when there is no URL or the load fails it shows the default drawable.
 */
public class ExtendedImageView extends ImageView
{
    /**
     * Null when the attribute is absent; then a missing URL clears the image instead of showing
     * one.
     */
    private Drawable mDefaultDrawable;
    private Drawable mWaitingDrawable;
    /**
     * When true, every setImageRemoteUrl call shows the default drawable and never starts a load.
     */
    private boolean mDefaultOnly;

    public ExtendedImageView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        extractAttrs(context, attrs, defStyle);
    }

    public ExtendedImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        extractAttrs(context, attrs, 0);
    }

    public ExtendedImageView(Context context)
    {
        super(context);
        extractAttrs(context, null, 0);
    }

    /**
     * Reads the attributes of Widget_ExtendedImageView. Subclasses read their own after calling
     * this; it runs from every constructor.
     */
    protected void extractAttrs(Context context, AttributeSet attrs, int defStyle)
    {
        // Called from the constructors before any subclass field initializer runs, so an override
        // that stores into a subclass field that has an initializer sees that value overwritten
        // afterwards. With attrs null, as from the one-argument constructor, only theme and style
        // values apply, so absent entries read as null drawables and false.
        TypedArray a = context.obtainStyledAttributes(attrs,
            cyrarex.android.R.styleable.Widget_ExtendedImageView,
            defStyle,
            defStyle
        );

        try
        {
            mDefaultDrawable = a.getDrawable(cyrarex.android.R.styleable.Widget_ExtendedImageView_defaultDrawable);
            mWaitingDrawable = a.getDrawable(cyrarex.android.R.styleable.Widget_ExtendedImageView_waitingDrawable);
            mDefaultOnly = a.getBoolean(cyrarex.android.R.styleable.Widget_ExtendedImageView_defaultOnly, false);
        }
        finally
        {
            // A TypedArray must be recycled; finally does it even when reading a drawable throws.
            a.recycle();
        }
    }

    /**
     * Loads the image at url into this view. A null url, or defaultOnly, shows the default
     * drawable. forceRetrieve reads the image from the network, not from the caches. Loads are
     * tagged with the host (Picasso.cancelTag(host) drops them), and Picasso drops a load whose view
     * is gone.
     */
    protected void setImageRemoteUrl(String url, Object options, IAutoDisposeHost host, Object listener,
        Object extra, boolean forceRetrieve)
    {
        Picasso picasso = Picasso.with(getContext());
        // Cancelling first, also on the default-only path, stops an earlier load for this view
        // from finishing later and replacing the image set here.
        picasso.cancelRequest(this);
        // An empty string is handled like null.
        if (url == null || url.length() == 0 || mDefaultOnly)
        {
            setImageDrawable(mDefaultDrawable);
            return;
        }

        RequestCreator request = picasso.load(url);
        // Each drawable is handed to the request only when the attribute supplied one.
        if (mWaitingDrawable != null)
        {
            request.placeholder(mWaitingDrawable);
        }
        if (mDefaultDrawable != null)
        {
            request.error(mDefaultDrawable);
        }
        if (forceRetrieve)
        {
            request.memoryPolicy(MemoryPolicy.NO_CACHE).networkPolicy(NetworkPolicy.NO_CACHE);
        }
        if (host != null)
        {
            request.tag(host);
        }
        request.into(this);
    }
}
