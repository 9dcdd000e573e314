/*
 * Trampoline activity that relaunches MainActivity with CLEAR_TOP, removing any activities stacked
 * above it. It then finishes itself with no transition animation, so it never stays on screen.
 */
package com.gallevia.elmercurio.com;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class ReloadWebview extends Activity {

    /**
     * Called when the activity is first created
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        overridePendingTransition(0, 0);

        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setClass(this, MainActivity.class);
        startActivity(intent);

        finish();
    }
}
