/*
 * Keeps the application's centers in a map keyed by class, in registration order, and hands them
 * out with a checked cast. ExtendedApplicationWithCenters creates it, then calls registerCenters
 * and initializeCenters in that order; subclasses override either step or createPreferenceCenter
 * to add or replace centers.
 */
package cyrarex.android.app.extend;

import java.util.LinkedHashMap;
import java.util.Map;

import cyrarex.android.app.ApplicationWithCenters;
import cyrarex.android.app.GlobalOperationCenter;
import cyrarex.android.app.SystemServiceCenter;

/**
 * Holds the centers of the application, each under its class.
 */
public class ExtendedApplicationCenterManager
{
    private final ApplicationWithCenters m_application;
    /**
     * A second registration under the same key replaces the center but keeps its place in the
     * order.
     */
    private final Map<Class<?>, Object> m_centers = new LinkedHashMap<Class<?>, Object>();

    public ExtendedApplicationCenterManager(ApplicationWithCenters app)
    {
        m_application = app;
    }

    public ApplicationWithCenters getApplication()
    {
        return m_application;
    }

    protected void registerCenters()
    {
        // The preference center is built first and gets this manager while the other two centers
        // are not yet in the map.
        registerCenter(PreferenceCenter.class, createPreferenceCenter());
        registerCenter(SystemServiceCenter.class, new SystemServiceCenter());
        registerCenter(GlobalOperationCenter.class, new GlobalOperationCenter());
    }

    protected <C> void registerCenter(Class<C> key, C center)
    {
        m_centers.put(key, center);
    }

    public <C> C retrieveCenter(Class<C> key)
    {
        // Returns null when nothing is registered under the key, since Map.get gives null and
        // Class.cast passes null through.
        return key.cast(m_centers.get(key));
    }

    /**
     * Runs once all centers are registered. The framework's own centers need nothing more;
     * subclasses set up theirs here.
     */
    public void initializeCenters()
    {
    }

    protected PreferenceCenter createPreferenceCenter()
    {
        return new PreferenceCenter(this);
    }

    public PreferenceCenter getPreferenceCenter()
    {
        return retrieveCenter(PreferenceCenter.class);
    }

    public SystemServiceCenter getSystemServiceCenter()
    {
        return retrieveCenter(SystemServiceCenter.class);
    }

    public GlobalOperationCenter getGlobalOperationCenter()
    {
        return retrieveCenter(GlobalOperationCenter.class);
    }
}
