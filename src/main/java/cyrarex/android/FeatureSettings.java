/*
 * Holds one process-wide instance with public mutable fields. Every caller of value() gets the
 * same object, so values set at startup are seen by all readers. No field is validated, and both
 * image cache fields start as null.
 */
package cyrarex.android;

import android.net.Uri;

/**
 * Process-wide settings of the framework, assigned by the application before its centers are built.
 */
public final class FeatureSettings
{
    private static final FeatureSettings s_value = new FeatureSettings();

    /** Tag of the log entries. */
    public String Log_DefaultCaterogy = "cyrarex";
    /** Entries below this level are not written. */
    public int Log_LevelLimit = 500;
    /** Content uri under which cached images are offered. */
    public Uri ImageCache_ProviderContentUri;
    /** Folder of the image cache, relative to the external storage. */
    public String ImageCache_PhysicalStorage;

    public static FeatureSettings value()
    {
        return s_value;
    }
}
