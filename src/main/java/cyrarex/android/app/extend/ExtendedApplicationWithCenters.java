/*
 * Adds to the application base the building of its center manager in onCreate, and offers it
 * through a typed getInstance(). getCenters() returns null until onCreate has run.
 */
package cyrarex.android.app.extend;

import cyrarex.android.app.ApplicationWithCenters;

public abstract class ExtendedApplicationWithCenters extends ApplicationWithCenters
{
    private ExtendedApplicationCenterManager m_centers;

    public static ExtendedApplicationWithCenters getInstance()
    {
        // Throws ClassCastException when the running application is not of this type, and returns
        // null before any ApplicationWithCenters was constructed.
        return (ExtendedApplicationWithCenters) ApplicationWithCenters.getInstance();
    }

    protected abstract ExtendedApplicationCenterManager createCenterManager();

    public ExtendedApplicationCenterManager getCenters()
    {
        return m_centers;
    }

    /**
     * Builds the centers: preInitialized(), then the center manager registers and initializes them.
     */
    @Override
    public void onCreate()
    {
        super.onCreate();

        preInitialized();
        // Created after preInitialized(), so anything set up there is in place before the manager
        // exists.
        m_centers = createCenterManager();
        m_centers.registerCenters();
        m_centers.initializeCenters();
    }

    /**
     * Runs before the centers are built.
     */
    protected void preInitialized()
    {
    }
}
