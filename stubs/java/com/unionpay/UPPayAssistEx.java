// Stand-in for the UnionPay mobile plugin's com.unionpay.UPPayAssistEx. There is no UnionPay app here, so
// startPay() answers -1 and startPayByJAR() starts the given plugin activity (the stand-in
// com.unionpay.uppay.PayActivity) for a result, with the trade number and mode.
package com.unionpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class UPPayAssistEx {

    public static final int REQUEST_CODE = 10;

    public static int startPay(Activity activity, String spId, String sysProvider, String tn, String mode) {
        return -1;
    }

    public static void startPayByJAR(final Activity activity, Class<?> payActivity, String spId,
            String sysProvider, String tn, String mode) {
        final Intent intent = new Intent(activity, payActivity).putExtra("tn", tn).putExtra("mode", mode);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                activity.startActivityForResult(intent, REQUEST_CODE);
            }
        });
    }
}
