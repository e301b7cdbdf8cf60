// Stand-in for the UnionPay mobile plugin's payment screen com.unionpay.uppay.PayActivity. No money moves
// here: the payment answers unpaid (pay_result "fail") unless a test has called payNext(), which makes the
// next payment succeed (pay_result "success"). Nothing in the app calls payNext().
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PayActivity extends Activity {

    private static boolean s_payNext;

    /** For tests only: the next payment succeeds. */
    public static void payNext() {
        s_payNext = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK, new Intent().putExtra("pay_result", s_payNext ? "success" : "fail"));
        s_payNext = false;
        finish();
    }
}
