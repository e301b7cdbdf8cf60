/*
 * Holds the pattern layout the bridge uses in fireCreating: it sets the target activity, then asks
 * for a layout filler whose applyLayoutPattern result becomes the content view.
 */
package cyrarex.android.activities.extenders;

import cyrarex.android.activities.process.ActivityLayoutFillerBase;

/**
 * The pattern (header, navigation, title) an activity's own layout is placed in.
 */
public interface IPatternLayoutInfo
{
    IActivityExtender getTargetActivity();

    void setTargetActivity(IActivityExtender targetActivity);

    /** Returns the filler that builds the pattern with the specific layout inside it. */
    ActivityLayoutFillerBase createLayoutFiller(Integer specificLayoutResId, IPatternLayoutInfo layoutInfo);
}
