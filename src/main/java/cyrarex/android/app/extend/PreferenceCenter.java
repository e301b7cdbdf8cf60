/*
 * Gives subclasses access to the application's default SharedPreferences. The preferences are
 * looked up again through the manager's application on every getPreferences() call.
 */
package cyrarex.android.app.extend;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The application's settings, kept in its default SharedPreferences (they outlive the process).
 */
public class PreferenceCenter
{
    private final ExtendedApplicationCenterManager m_manager;

    public PreferenceCenter(ExtendedApplicationCenterManager manager)
    {
        m_manager = manager;
    }

    protected SharedPreferences getPreferences()
    {
        return PreferenceManager.getDefaultSharedPreferences(m_manager.getApplication());
    }
}
