/*
 * Builds the app's set of centers. It registers an AppDataCenter beside the framework's own
 * centers and supplies AppPreferenceCenter as the preference center. After initialisation it adds
 * OverallBehaviorsRegister to the global operation center, so every activity gets those
 * behaviours.
 */
package com.pelretor.homeLife.app;

import cyrarex.android.app.ApplicationWithCenters;
import cyrarex.android.app.extend.ExtendedApplicationCenterManager;

public class AppCenterManager extends ExtendedApplicationCenterManager
{
    public AppCenterManager( ApplicationWithCenters app)
    {
        super(app);
    }

    @Override
    protected void registerCenters()
    {
        super.registerCenters();

        // The data center is registered under its class, which is the same key getDataCenter
        // passes to retrieveCenter.
        registerCenter(AppDataCenter.class, createDataCenter());
    }

    @Override
    public void initializeCenters()
    {
        super.initializeCenters();

		// Each activity extender is later handed to this register, which adds the portrait lock
		// and the splash redirect.
		getGlobalOperationCenter().addActivityPredefinedProcessRegister(new OverallBehaviorsRegister());
    }

    @Override
    protected AppPreferenceCenter createPreferenceCenter()
    {
        return new AppPreferenceCenter(this);
    }

    @Override
    public AppPreferenceCenter getPreferenceCenter()
    {
        return (AppPreferenceCenter) super.getPreferenceCenter();
    }

    protected AppDataCenter createDataCenter()
    {
        return new AppDataCenter(this);
    }

    public AppDataCenter getDataCenter()
    {
        return retrieveCenter(AppDataCenter.class);
    }
}
