/*
 * Opens the more-apps link from string resources in whichever app handles ACTION_VIEW for it, and
 * shows a toast when no app does. It finishes right after, in both cases, so it is not left on the
 * back stack.
 */
package com.dramevo.sticker.gif.template.promotion;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.dramevo.sticker.gif.template.R;

/**
 * "More apps": opens the app store's page of the maker's apps and returns.
 */
public class PromoWall extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.more_apps_link))));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getApplicationContext(), getString(R.string.no_store), Toast.LENGTH_SHORT).show();
        }
        finish();
    }
}
