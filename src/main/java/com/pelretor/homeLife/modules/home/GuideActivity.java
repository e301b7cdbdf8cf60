/*
 * Shows a full-screen introduction page. Tapping its start button clears the stored first-start
 * flag, opens MainActivity and closes itself. Both steps are listeners that the constructor
 * registers with the base class's lifecycle hooks. The window flag is set in the pre-create hook
 * and the button is wired once the layout has been applied.
 */
package com.pelretor.homeLife.modules.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.pelretor.homeLife.R;
import com.pelretor.homeLife.app.AppApplication;
import com.pelretor.homeLife.cyrarex.AppPatternLayoutInfo;

import cyrarex.android.activities.baseclasses.NormalActivityBase;
import cyrarex.android.activities.extenders.ActivityBundleEventListenerBase;
import cyrarex.android.activities.extenders.IActivityExtender;
import cyrarex.android.utilities.ExceptionUtil;
import cyrarex.android.utilities.event.StateEventArgs;

/**
 * 引导页: 仅首次启动时显示, 进入后不再显示
 */
public class GuideActivity extends NormalActivityBase<AppPatternLayoutInfo> {

    /**
     * Starts the guide with a plain intent and requests no result, so callers get nothing back. A
     * null context fails the assertion before any intent is built.
     */
    public static void comeToMe(Context context) {
        ExceptionUtil.assertArgumentNotNull(context, "context");
        context.startActivity(new Intent(context, GuideActivity.class));
    }

    public GuideActivity() {
        // Registered for the pre-create stage so the full-screen flag is already on the window
        // before the layout is shown, which avoids a visible status bar flicker.
        forPreCreate().add(this, new ActivityBundleEventListenerBase() {
            @Override
            public void onEvent(IActivityExtender sender, StateEventArgs<Bundle> args) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        });

        forPostApplyLayout().add(this, new ActivityBundleEventListenerBase() {
            @Override
            public void onEvent(IActivityExtender sender, StateEventArgs<Bundle> args) {
                // This listener has to run after the layout is applied, because before that
                // findViewById cannot find the start button.
                findViewById(R.id.btn_guide_start).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clears the first-start preference so the guide is not shown on later
                        // launches. It is cleared before navigating, so it stays cleared even if
                        // MainActivity fails to open.
                        AppApplication.getInstance().getCenters().getPreferenceCenter().setIsFirstStartToSharePre(false);
                        MainActivity.comeToMe(GuideActivity.this);
                        // Finishing takes the guide off the back stack, so pressing back in
                        // MainActivity does not return here.
                        finish();
                    }
                });
            }
        });
    }

    @Override
    public Integer getLayoutResId() {
        return R.layout.activity_guide;
    }

    @Override
    public AppPatternLayoutInfo createPatternLayoutInfo() {
        return null;
    }
}
