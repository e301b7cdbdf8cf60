/*
 * Empty checks for strings. Null and zero length always count as empty. A blank such as " \t "
 * counts as empty only when trim is true.
 */
package cyrarex.android.utilities;

public final class EmptyUtil
{
    public static boolean isEmpty(String s)
    {
        return isEmpty(s, false);
    }

    /**
     * With trim, a text of white space only counts as empty too.
     */
    public static boolean isEmpty(String s, boolean trim)
    {
        return s == null || (trim ? s.trim() : s).length() == 0;
    }
}
