/*
 * Immutable arguments of the pre-render and render-completed events: whether the render is a
 * refresh, and which render type it serves, both fixed at construction.
 */
package cyrarex.android.activities.extenders;

import cyrarex.android.utilities.event.EventArgs;

public class ActivityRenderEventArgs extends EventArgs
{
    private final boolean refresh;
    /**
     * Stored as given, null included.
     */
    private final IRenderTypeInfo renderTypeInfo;

    public ActivityRenderEventArgs(boolean refresh, IRenderTypeInfo renderTypeInfo)
    {
        this.refresh = refresh;
        this.renderTypeInfo = renderTypeInfo;
    }

    /** false for the first render after the layout is applied. */
    public boolean isRefresh()
    {
        return refresh;
    }

    public IRenderTypeInfo getRenderTypeInfo()
    {
        return renderTypeInfo;
    }
}
