/*
 * Adding 0.5 before truncating rounds positive results: 3 dp at density 1.5 gives 4.5 + 0.5, so 5.
 */
package com.pelretor.util;

import android.content.Context;

public class DensityUtils {
	/** dp转px，四舍五入 */
	public static int dp2px(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
