/*
 * Keeps the most recently constructed instance in a static field; getInstance() returns null
 * before any construction.
 */
package cyrarex.android.app;

import android.app.Application;

/**
 * An application that offers its services as centers; there is one instance per process.
 */
public abstract class ApplicationWithCenters extends Application
{
    private static ApplicationWithCenters s_instance;

    protected ApplicationWithCenters()
    {
        s_instance = this;
    }

    public static ApplicationWithCenters getInstance()
    {
        return s_instance;
    }
}
