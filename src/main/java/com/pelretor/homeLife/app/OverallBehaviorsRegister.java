/*
 * For every activity, adds a pre-create step that locks the screen to portrait. When the data
 * center reports that its data is not loaded, the same step sends the user to SplashActivity with
 * the current intent and finishes the current activity. AppCenterManager.initializeCenters adds
 * this register to the global operation center, which calls registerPredefinedProcess for each
 * activity.
 */
package com.pelretor.homeLife.app;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.pelretor.homeLife.modules.home.SplashActivity;

import cyrarex.android.activities.extenders.ActivityBundleEventListenerBase;
import cyrarex.android.activities.extenders.IActivityExtender;
import cyrarex.android.activities.extenders.IActivityPredefinedProcessRegister;
import cyrarex.android.utilities.event.StateEventArgs;

/**
 * 
 * 所有的全局行为:<br />
 * 1. 锁定竖屏;<br />
 * 2. 数据未加载时进入 SplashActivity.
 */
public class OverallBehaviorsRegister implements IActivityPredefinedProcessRegister
{
	@Override
	public void registerPredefinedProcess(final IActivityExtender activity)
	{
		// Runs in the pre-create phase, so the orientation and the redirect take effect before the
		// activity builds its own content.
		activity.forPreCreate().add(activity, new ActivityBundleEventListenerBase()
		{
			@Override
			public void onEvent(final IActivityExtender sender, final StateEventArgs<Bundle> args)
			{
                activity.getActivity().setRequestedOrientation ( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
				checkEntryPoint(activity);
				
			}
		});

	}

	/**检测 应用的入口 : SplashActivity 作为入口.*/
	private void checkEntryPoint(IActivityExtender act)
	{
		if (!(act.getActivity() instanceof SplashActivity)) // make sure we're not in the first activity of the app (to
															// avoid infinite loop...)
		{
			// Reads isLoaded from the AppDataCenter that AppCenterManager registered, so the
			// centers must already be registered when any activity starts.
			if(!AppApplication.getInstance().getCenters().getDataCenter().isLoaded())
			{
				SplashActivity.comeToMe(act.getActivity(), act.getActivity().getIntent());

                // Finishing the redirected activity removes it from the back stack, so pressing
                // Back from the splash screen does not return to an activity whose data was never
                // loaded.
                act.getActivity().finish();
			}

		}
	}
}
