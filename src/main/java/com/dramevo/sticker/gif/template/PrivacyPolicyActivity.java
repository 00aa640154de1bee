/*
 * Inflates the privacy policy layout as this activity's content when it is created; it keeps no
 * state and handles no input itself.
 */
package com.dramevo.sticker.gif.template;

import android.app.Activity;
import android.os.Bundle;

/**
 * Shows the app's privacy policy; Back returns.
 */
public class PrivacyPolicyActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
    }
}
