package cyrarex.android.activities.extenders;

/**
 * Tells a render what kind of rendering is asked for (e.g. pull refresh, next page).
 */
public interface IRenderTypeInfo
{
}
