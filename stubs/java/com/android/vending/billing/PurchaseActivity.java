// Stand-in for the Play Store's purchase screen, which the stand-in's BUY_INTENT opens. This user
// does not pay: the step ends at once as cancelled (RESPONSE_CODE 1, user cancelled), buying nothing.
package com.android.vending.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PurchaseActivity extends Activity {
    private static final int USER_CANCELED = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", USER_CANCELED));
        finish();
    }
}
