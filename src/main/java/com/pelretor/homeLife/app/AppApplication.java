/*
 * Hooks the app's own center manager into the ExtendedApplicationWithCenters framework and keeps
 * itself in a static context once created. It sets logging and image cache options before the
 * centers are initialised, and installs MultiDex when the base context is attached.
 */
package com.pelretor.homeLife.app;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.support.multidex.MultiDex;

import com.pelretor.homeLife.BuildConfig;

import cyrarex.android.FeatureSettings;
import cyrarex.android.app.extend.ExtendedApplicationWithCenters;

public class AppApplication extends ExtendedApplicationWithCenters
{

    private static final String TAG = "MainApp";
    public static Context appContext;
    public static boolean firstEnter=true;
    public static boolean isLoaded;

    /**
     * In respect of using {@link AppApplication} singleton, get self singleton instance quickly.
     */
    public static AppApplication getInstance()
    {
        return (AppApplication) ExtendedApplicationWithCenters.getInstance();
    }


    @Override
    protected AppCenterManager createCenterManager()
    {
        return new AppCenterManager(this);
    }

    @Override
    public AppCenterManager getCenters()
    {
    	   // The cast relies on createCenterManager returning an AppCenterManager.
    	   return (AppCenterManager) super.getCenters();
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

        // appContext is assigned only after super.onCreate returns, so code that reads it during
        // the superclass start-up still sees null.
        appContext=this;
    }

    @Override
    protected void preInitialized()
    {
        super.preInitialized();

        assignFeatureSettings();

    }

	private void assignFeatureSettings()
	{
		FeatureSettings.value().Log_DefaultCaterogy=                "homelife";
		// Debug builds use a log level limit of 100 and release builds use 500.
		FeatureSettings.value().Log_LevelLimit=                     BuildConfig.DEBUG ? 100 : 500;
		FeatureSettings.value().ImageCache_ProviderContentUri=      new Uri.Builder().scheme (ContentResolver.SCHEME_CONTENT).authority ("pelretor.homelife.imagecache").build();
		FeatureSettings.value().ImageCache_PhysicalStorage =        "HomeLife/caches/images";
	}
	
	@Override
	protected void attachBaseContext(Context base)
	{
		super.attachBaseContext(base);
		// MultiDex.install runs here, during attachBaseContext, before any class from a secondary
		// dex file is needed.
		MultiDex.install(this);
	}

}
