/*
 * Exercises ShareActivity on six one-colour 100x80 PNG frames passed as the image_paths extra: the
 * looping preview, a start with no frames, saving an animated GIF into the app's Pictures folder,
 * sharing it to an installed app, and the home and back buttons. setUp prepares device-like
 * storage, points the shared interstitial manager at the application and loads its interstitials,
 * then writes the frames. Saving and sharing finish on the main looper after background work, so
 * those tests poll with waitFor. The saved GIF is read back with ImageIO to check frames, delays
 * and looping.
 */
package com.dramevo.sticker.gif.template;

import static com.dramevo.sticker.gif.template.TestSupport.idle;
import static com.dramevo.sticker.gif.template.TestSupport.waitFor;
import static com.dramevo.sticker.gif.template.TestSupport.writePng;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dramevo.sticker.gif.template.helpers.StaticVariables;
import com.dramevo.sticker.gif.template.helpers.ThaliaAdManager;
import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.w3c.dom.Node;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageInputStream;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {
    /**
     * Six distinct opaque colours, one per frame, so one pixel tells frames apart in both the
     * preview and the decoded GIF.
     */
    private static final int[] COLORS = {0xFFFF0000, 0xFF00FF00, 0xFF0000FF, 0xFFFFFF00, 0xFF00FFFF, 0xFFFF00FF};
    private Intent intent;
    private ActivityController<ShareActivity> controller;

    @Before
    public void setUp() throws Exception {
        TestSupport.deviceStorage();
        // The ad manager is a singleton shared across tests, so each test resets its context and
        // reloads interstitials before the activity starts.
        ThaliaAdManager.getInstance().setContext(RuntimeEnvironment.getApplication(), null, null);
        ThaliaAdManager.getInstance().loadAllInterstitials();
        ArrayList<String> paths = new ArrayList<>();
        for (int i = 0; i < COLORS.length; i++) {
            File frame = new File(RuntimeEnvironment.getApplication().getFilesDir(), "frame" + i + ".png");
            // Frames are written as frame0.png to frame5.png in COLORS order, the order the GIF is
            // expected to keep.
            paths.add(writePng(frame, 100, 80, COLORS[i]).getAbsolutePath());
        }
        intent = new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class).putStringArrayListExtra("image_paths", paths);
    }

    private ShareActivity start() {
        controller = Robolectric.buildActivity(ShareActivity.class, intent).setup();
        // Runs the callbacks that startup posted to the main looper, so tests see the state after
        // them.
        idle(1);
        return controller.get();
    }

    private static void installApp(String packageName) throws Exception {
        // Registers an activity named after the package that accepts ACTION_SEND of image/gif in
        // the default category, so intent resolution treats that app as installed.
        ComponentName component = new ComponentName(packageName, packageName + ".Share");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND, "image/gif");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    @Test
    public void previewLoopsOverTheFrames() {
        ShareActivity share = start();
        ImageView preview = share.findViewById(R.id.image_for_gif);
        // Runs one step past the last frame: i = 6 gives frame 6 % 6 = 0, so the preview must wrap
        // back to the first bitmap.
        for (int i = 0; i <= COLORS.length; i++) {
            int frame = i % COLORS.length;
            // assertSame requires the very bitmap held in bitmapPreview, not an equal one.
            assertSame(share.bitmapPreview.get(frame), ((BitmapDrawable) preview.getDrawable()).getBitmap());
            assertEquals(COLORS[frame], ((BitmapDrawable) preview.getDrawable()).getBitmap().getPixel(5, 5));
            idle(StaticVariables.TIME_BETWEEN_IMAGES);
        }
        controller.pause().stop().destroy();
        // After destroy, a further interval must leave imageCounter unchanged, so the preview's
        // timer stops with the screen.
        int shown = share.imageCounter;
        idle(StaticVariables.TIME_BETWEEN_IMAGES);
        assertEquals("stops with the screen", shown, share.imageCounter);
    }

    @Test
    public void aStartWithoutFramesSaysSoAndCloses() {
        // Built with no intent, so there is no image_paths list; the activity must toast the error
        // and finish.
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class).setup().get();
        assertTrue(share.isFinishing());
        assertEquals("An error has occured, please try again.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void saveWritesALoopingAnimatedGifToPictures() throws Exception {
        ShareActivity share = start();
        share.findViewById(R.id.save_btn).performClick();
        // The save completes off the main thread and its toast is posted back, hence the polling.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(share.getString(R.string.imageSaved), ShadowToast.getTextOfLatestToast());

        File gif = new File(share.gifPath);
        // The GIF must land in a folder named after the app inside public Pictures.
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), share.getString(R.string.app_name));
        assertEquals(folder, gif.getParentFile());
        assertTrue(gif.getName().endsWith(".gif"));
        try (ImageInputStream in = ImageIO.createImageInputStream(gif)) {
            ImageReader reader = ImageIO.getImageReaders(in).next();
            reader.setInput(in);
            // getNumImages(true) scans the whole stream, so it counts every frame written; six are
            // expected.
            assertEquals(COLORS.length, reader.getNumImages(true));
            for (int i = 0; i < COLORS.length; i++) {
                assertEquals(100, reader.read(i).getWidth());
                assertEquals(80, reader.read(i).getHeight());
                // Pixel (5,5) of frame i must match COLORS[i], so order and colour survive
                // encoding.
                assertEquals(COLORS[i], reader.read(i).getRGB(5, 5));
                IIOMetadataNode root = (IIOMetadataNode) reader.getImageMetadata(i).getAsTree("javax_imageio_gif_image_1.0");
                Node control = root.getElementsByTagName("GraphicControlExtension").item(0);
                // GIF delays are stored in hundredths of a second, so the millisecond
                // TIME_BETWEEN_IMAGES is divided by 10; 100 ms would appear as 10.
                assertEquals(String.valueOf(StaticVariables.TIME_BETWEEN_IMAGES / 10),
                        control.getAttributes().getNamedItem("delayTime").getNodeValue());
            }
            IIOMetadataNode root = (IIOMetadataNode) reader.getImageMetadata(0).getAsTree("javax_imageio_gif_image_1.0");
            Node loop = root.getElementsByTagName("ApplicationExtension").item(0);
            // A NETSCAPE application extension on the first frame is what makes viewers loop the
            // animation.
            assertEquals("NETSCAPE", loop.getAttributes().getNamedItem("applicationID").getNodeValue());
        }
    }

    @Test
    public void aGifThatCannotBeWrittenIsNotReportedSaved() throws Exception {
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                RuntimeEnvironment.getApplication().getString(R.string.app_name));
        folder.getParentFile().mkdirs();
        // A plain file sitting at the folder's path makes creating the folder, and so writing the
        // GIF, fail.
        assertTrue("a file where the folder goes", folder.createNewFile());
        ShareActivity share = start();
        share.findViewById(R.id.save_btn).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("An error has occured, please try again.", ShadowToast.getTextOfLatestToast());

        // Once the blocking file is removed, the same button must succeed, so a failed save leaves
        // nothing that blocks a retry.
        assertTrue(folder.delete());
        share.findViewById(R.id.save_btn).performClick();
        waitFor(() -> share.getString(R.string.imageSaved).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(new File(share.gifPath).isFile());
    }

    @Test
    public void shareSavesOnceThenHandsTheGifToTheAppOrSaysItIsMissing() throws Exception {
        // With activity checking on, intents to apps that are not registered fail, so only
        // installApp's package can receive the share.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        installApp("com.twitter.android");
        ShareActivity share = start();
        // The first share has to save the GIF before sending, hence the wait.
        share.findViewById(R.id.twitter_btn).performClick();
        waitFor(() -> shadowOf(share).peekNextStartedActivity() != null);

        Intent send = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.twitter.android", send.getPackage());
        assertEquals("image/gif", send.getType());
        // The receiving app needs the read grant to open the content Uri.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        try (InputStream in = share.getContentResolver().openInputStream(uri)) {
            // The stream behind EXTRA_STREAM must hold exactly the saved file's bytes.
            assertArrayEquals(Files.readAllBytes(new File(share.gifPath).toPath()), in.readAllBytes());
        }

        String saved = share.gifPath;
        // With the GIF already saved, a second share starts the send at once without polling.
        share.findViewById(R.id.twitter_btn).performClick();
        assertEquals("shared at once", Intent.ACTION_SEND, shadowOf(share).getNextStartedActivity().getAction());
        // Sharing to an app that is not installed keeps the saved path, starts nothing and toasts
        // app_not_installed.
        share.findViewById(R.id.viber_button).performClick();
        assertEquals(saved, share.gifPath);
        assertNull(shadowOf(share).getNextStartedActivity());
        assertEquals(share.getString(R.string.app_not_installed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void homeReturnsToTheMainScreenAndBackLeavesThroughTheBackAd() {
        ShareActivity share = start();
        share.findViewById(R.id.home_button).performClick();
        Intent home = shadowOf(share).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // CLEAR_TOP returns to an existing MainActivity instead of stacking a new one.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        ViewGroup banner = share.findViewById(R.id.BannerHolder);
        assertTrue(banner.getChildAt(0) instanceof AdView);

        // The back button must finish the screen; this is checked right after the click, with no
        // idle.
        share.findViewById(R.id.back_button).performClick();
        assertTrue(share.isFinishing());
    }
}
