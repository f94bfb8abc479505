/*
 * Stand-in for the Play Store's purchase screen, opened by the buy intent of StandInBillingService.
 * It closes at once with RESULT_CANCELED and no purchase data, as the store's screen does when the
 * user leaves it without paying.
 */
package com.android.vending.billing;

import android.app.Activity;
import android.os.Bundle;

public class StandInPurchaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
