/*
 * Drives MainActivity under Robolectric along each of its user paths: the timed loading screen,
 * the native ad, storage permission requests, picking or capturing a picture, cropping it into the
 * editor, leaving through the exit ad, and the policy and more-apps screens. Each test starts the
 * activity with start(), which may grant storage first, and keeps the ActivityController so
 * lifecycle steps can be replayed. The main looper's clock only moves when idle() or waitFor() is
 * called, so delays and posted callbacks run exactly when a test asks. pickFromGallery() is the
 * shared route into the crop screen.
 */
package com.dramevo.sticker.gif.template;

import static com.dramevo.sticker.gif.template.TestSupport.idle;
import static com.dramevo.sticker.gif.template.TestSupport.waitFor;
import static com.dramevo.sticker.gif.template.TestSupport.writePng;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dramevo.sticker.gif.template.promotion.PromoWall;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.theartofdev.edmodo.cropper.CropImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Both storage permissions; the grant arrays passed to onRequestPermissionsResult below line
     * up with this array entry by entry.
     */
    private static final String[] STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Set by start() and used for lifecycle steps such as pause, stop, resume and recreate.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() throws Exception {
        // Runs before each test so that Pictures lies in the storage root FileProvider uses;
        // FileProvider's cached roots from an earlier test would otherwise point at another
        // folder.
        TestSupport.deviceStorage();
    }

    private MainActivity start(boolean storageGranted) {
        // Permissions are granted before setup(), so the activity holds them from its first
        // onCreate; with false the test goes through the request path instead.
        if (storageGranted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        }
        // setup() takes the activity through create, start and resume until it is visible and laid
        // out.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    /** Picks a 1400x2000 picture from the gallery; the crop screen opens with it. */
    private CropImageView pickFromGallery(MainActivity activity) throws Exception {
        // The picture goes in the activity's cache folder; at 1400x2000 it is large enough that
        // the crop screen samples it down.
        File picture = writePng(new File(activity.getCacheDir(), "pick.png"), 1400, 2000, Color.BLUE);
        activity.findViewById(R.id.button_gallery).performClick();
        ShadowActivity shadow = shadowOf(activity);
        Intent pick = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Answers the same pick intent with RESULT_OK and the file's Uri as data, which is how the
        // activity receives the chosen picture.
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.crop_holder).getVisibility());
        return activity.findViewById(R.id.cropImageView);
    }

    @Test
    public void loadingScreenStaysThreeSecondsOfShownTimeThenTheStartAdClosesIt() {
        MainActivity activity = start(true);
        View loading = activity.findViewById(R.id.loading_holder);
        idle(1000);
        // Pausing after 1000 ms checks that time spent stopped is not counted: the 5000 ms idled
        // next would end any plain three-second timer.
        controller.pause().stop();
        idle(5000);
        controller.start().resume();
        idle(1500);
        // 1000 + 1500 = 2500 ms of shown time, still under three seconds.
        assertEquals(View.VISIBLE, loading.getVisibility());
        idle(1000);
        // 3500 ms of shown time: past three seconds, and the start ad has been shown and closed,
        // which hides the loading screen.
        assertEquals(View.GONE, loading.getVisibility());
    }

    @Test
    public void nativeAdIsPlacedInItsHolder() {
        MainActivity activity = start(true);
        RelativeLayout holder = activity.findViewById(R.id.native_holder);
        assertEquals(View.VISIBLE, holder.getVisibility());
        // The holder's first child must be the inflated native ad view, with its title filled from
        // the ad.
        assertTrue(holder.getChildAt(0) instanceof UnifiedNativeAdView);
        assertFalse(((TextView) holder.findViewById(R.id.txtTittle)).getText().toString().isEmpty());
    }

    @Test
    public void galleryTapAsksForStorageAndAGrantOpensThePicker() {
        MainActivity activity = start(false);
        activity.findViewById(R.id.button_gallery).performClick();
        ShadowActivity shadow = shadowOf(activity);
        // Without a grant the click requests both permissions; Robolectric records the request as
        // a started activity with ACTION_REQUEST_PERMISSIONS.
        assertEquals(STORAGE.length, shadow.getLastRequestedPermission().requestedPermissions.length);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadow.getNextStartedActivity().getAction());
        // The picker must not open before the permission result arrives.
        assertNull(shadow.getNextStartedActivity());

        // Request code 0 with both entries granted; the activity must then open the picker it held
        // back.
        activity.onRequestPermissionsResult(0, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(Intent.ACTION_PICK, shadow.getNextStartedActivity().getAction());
    }

    @Test
    public void permanentDenialOffersTheAppSettings() {
        MainActivity activity = start(false);
        // The camera button also goes through the storage request first.
        activity.findViewById(R.id.button_camera).performClick();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivity().getAction());
        // A denial in the first entry blocks the action: nothing starts and a dialog appears
        // instead.
        activity.onRequestPermissionsResult(0, STORAGE, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        assertNull(shadowOf(activity).getNextStartedActivity());

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The negative button is the one that leads to settings; idle(1) runs the work the click
        // posts before the started intent is read.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(1);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The data must be this app's package Uri, so the settings screen opens this app's
        // details.
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());
    }

    @Test
    public void galleryPictureOpensTheCropScreenSampledToTheScreen() throws Exception {
        MainActivity activity = start(true);
        CropImageView crop = pickFromGallery(activity);
        // 1400x2000 halves while both sides stay at least the screen's 320x470
        assertEquals(350, crop.getCropRect().width());
        // Traced: 1400x2000 halves to 700x1000 and then 350x500; one more halving, 175x250, would
        // be under 320x470, so sampling stops there and the full crop rectangle is 350x500.
        assertEquals(500, crop.getCropRect().height());
    }

    @Test
    public void cameraPhotoOpensTheCropScreen() throws Exception {
        MainActivity activity = start(true);
        ShadowActivity shadow = shadowOf(activity);
        activity.findViewById(R.id.button_camera).performClick();
        assertNull("no camera, no capture", shadow.getNextStartedActivityForResult());

        // Once the device reports a camera, the same click starts the capture intent.
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        activity.findViewById(R.id.button_camera).performClick();
        Intent capture = shadow.getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The system may recreate the screen while the camera app is open.
        activity = controller.recreate().get();
        // The shadow must come from the recreated activity, since the result is delivered there;
        // the activity has to keep its capture target across recreation.
        shadow = shadowOf(activity);
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output Uri's authority must be the one named by app_id_string.
        assertEquals(activity.getString(R.string.app_id_string), output.getAuthority());
        Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        // The test writes the photo to the output Uri itself, as a camera app would, before
        // reporting success.
        try (OutputStream out = activity.getContentResolver().openOutputStream(output)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Null result data: the activity must read the photo from the output Uri it chose.
        shadow.receiveResult(capture, Activity.RESULT_OK, null);

        assertEquals(View.VISIBLE, activity.findViewById(R.id.crop_holder).getVisibility());
        // Its height of 300 is already under the screen's 470, so no halving takes place and the
        // crop keeps the full 400 width.
        assertEquals(400, ((CropImageView) activity.findViewById(R.id.cropImageView)).getCropRect().width());
    }

    @Test
    public void cropRotatesAndOpensTheEditorWithThePictureScaledToTheScreen() throws Exception {
        MainActivity activity = start(true);
        CropImageView crop = pickFromGallery(activity);
        // A quarter turn to the right swaps the crop's sides: 350x500 becomes 500x350.
        activity.findViewById(R.id.rotate_right).performClick();
        assertEquals(500, crop.getCropRect().width());
        assertEquals(350, crop.getCropRect().height());

        activity.findViewById(R.id.crop_button).performClick();
        ShadowActivity shadow = shadowOf(activity);
        // The cropped picture is saved on a background thread, so the test polls until the editor
        // intent appears.
        waitFor(() -> shadow.peekNextStartedActivity() != null);
        Intent editor = shadow.getNextStartedActivity();
        assertEquals(EditorActivity.class.getName(), editor.getComponent().getClassName());
        // Landscape: the screen's width, the height by the crop's ratio
        int width = MainActivity.screenWidth;
        int height = (int) Math.floor(width / (500 / 350f));
        // The saved file's path and its height come as extras; both the decoded size and croppedH
        // are checked.
        Bitmap saved = BitmapFactory.decodeFile(editor.getStringExtra("selectedImagePath"));
        assertEquals(width, saved.getWidth());
        assertEquals(height, saved.getHeight());
        assertEquals(height, editor.getIntExtra("croppedH", 0));
        // The crop screen is hidden with INVISIBLE, not GONE, once the editor starts.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.crop_holder).getVisibility());
    }

    @Test
    public void backClosesTheCropScreenThenLeavesThroughTheExitAd() throws Exception {
        MainActivity activity = start(true);
        // Idles past the three-second loading screen before the crop screen is opened.
        idle(4000);
        pickFromGallery(activity);
        // The first back only hides the crop screen and leaves the activity running.
        activity.onBackPressed();
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.crop_holder).getVisibility());
        assertFalse(activity.isFinishing());

        // The second back shows the exit ad; finishing waits for its close, which reaches the main
        // looper only after idle(100).
        activity.onBackPressed();
        assertFalse("waits for the exit ad to close", activity.isFinishing());
        idle(100);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void privacyPolicyTextShowsThePolicy() {
        MainActivity activity = start(true);
        activity.findViewById(R.id.privacy_policy_text).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PrivacyPolicyActivity.class.getName(), intent.getComponent().getClassName());

        PrivacyPolicyActivity policy = Robolectric.buildActivity(PrivacyPolicyActivity.class, intent).setup().get();
        // The policy screen's content view holds a scroll container whose first child is the text
        // view holding the privacy_policy string.
        ViewGroup scroll = (ViewGroup) ((ViewGroup) policy.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(policy.getString(R.string.privacy_policy), ((TextView) scroll.getChildAt(0)).getText().toString());
    }

    @Test
    public void moreAppsOpensTheStoreLinkAndReturns() {
        MainActivity activity = start(true);
        activity.findViewById(R.id.more_apps_button).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PromoWall.class.getName(), intent.getComponent().getClassName());

        // Only create() runs: PromoWall must start the store link and finish within onCreate.
        PromoWall promo = Robolectric.buildActivity(PromoWall.class, intent).create().get();
        Intent store = shadowOf(promo).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(promo.getString(R.string.more_apps_link), store.getDataString());
        assertTrue(promo.isFinishing());

        // With activity checking on, an intent that no activity can handle fails to start, so
        // PromoWall must show the no_store toast and still finish.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        promo = Robolectric.buildActivity(PromoWall.class, intent).create().get();
        assertEquals(promo.getString(R.string.no_store), ShadowToast.getTextOfLatestToast());
        assertTrue(promo.isFinishing());
    }
}
