/*
 * Gives out a context's LayoutInflater through LayoutInflater.from.
 */
package cyrarex.android.app;

import android.content.Context;
import android.view.LayoutInflater;

public class SystemServiceCenter
{
    public LayoutInflater getLayoutInflater(Context context)
    {
        return LayoutInflater.from(context);
    }
}
