/*
 * Robolectric tests that drive EditorActivity through its buttons, touch events and Back key. They
 * check the picture layout, the sticker gallery and animation, selecting, dragging, flipping and
 * deleting stickers, GIF frame rendering and the exit flow. setUp readies the ad singleton with
 * its interstitials loading and writes a 640x448 blue PNG, whose path the editor receives as
 * selectedImagePath. Each test builds a fresh activity with start(); addSticker and touch stand in
 * for the user. The expected sizes follow from a sticker holder 320 pixels wide and a screen 470
 * pixels high.
 */
package com.dramevo.sticker.gif.template;

import static com.dramevo.sticker.gif.template.TestSupport.idle;
import static com.dramevo.sticker.gif.template.TestSupport.waitFor;
import static com.dramevo.sticker.gif.template.TestSupport.writePng;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.dramevo.sticker.gif.template.customComponents.CustomDialog;
import com.dramevo.sticker.gif.template.customComponents.StickerImage;
import com.dramevo.sticker.gif.template.helpers.StaticVariables;
import com.dramevo.sticker.gif.template.helpers.ThaliaAdManager;
import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class EditorActivityTest {
    /**
     * Built in setUp; one test swaps its picture path to open a tall image.
     */
    private Intent intent;

    @Before
    public void setUp() throws Exception {
        // The interstitials load at app start, as MainActivity does it.
        ThaliaAdManager.getInstance().setContext(RuntimeEnvironment.getApplication(), null, null);
        // Without this call the Back ad would not be in the manager's map, and showInterstitial
        // would return false.
        ThaliaAdManager.getInstance().loadAllInterstitials();
        // A 640x448 picture has a 10:7 landscape ratio, which a 320-wide area shows at 320x224.
        File picture = writePng(new File(RuntimeEnvironment.getApplication().getFilesDir(), "picked.png"), 640, 448, Color.BLUE);
        intent = new Intent(RuntimeEnvironment.getApplication(), EditorActivity.class)
                .putExtra("selectedImagePath", picture.getAbsolutePath());
    }

    private EditorActivity start() {
        // setup() runs create, start and resume and makes the activity visible. idle(10) then
        // gives work posted during startup time to run before the test reads any views.
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class, intent).setup().get();
        idle(10);
        return editor;
    }

    private ViewGroup stickers(EditorActivity editor) {
        return editor.findViewById(R.id.sticker_holder_layout);
    }

    /** Opens the sticker gallery and taps sticker row number position. */
    private StickerImage addSticker(EditorActivity editor, int position) {
        editor.findViewById(R.id.sticker_add_button).performClick();
        idle(10);
        RecyclerView gallery = editor.findViewById(R.id.sticker_recycler);
        // findViewHolderForAdapterPosition returns null for rows that are not laid out, so
        // position must be a visible row.
        gallery.findViewHolderForAdapterPosition(position).itemView.performClick();
        ViewGroup holder = stickers(editor);
        // The newest sticker is taken to be the holder's last child.
        return (StickerImage) holder.getChildAt(holder.getChildCount() - 1);
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same; the event goes straight to the given view, not
        // through the window.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void eachPictureIsScaledBetweenTheBarsAndSetsItsOwnGifSize() throws Exception {
        EditorActivity wide = start();
        View picture = wide.findViewById(R.id.image_for_gif);
        // The 640x448 picture, fitted to a width of 320, scales by one half to 320x224.
        assertEquals(320, picture.getWidth());
        assertEquals(224, picture.getHeight());

        File tall = writePng(new File(RuntimeEnvironment.getApplication().getFilesDir(), "tall.png"), 200, 600, Color.BLUE);
        intent.putExtra("selectedImagePath", tall.getAbsolutePath());
        EditorActivity editor = start();
        picture = editor.findViewById(R.id.image_for_gif);
        // The screen is 470 pixels high.
        int available = 470 - editor.findViewById(R.id.arrow_holder).getHeight() - editor.findViewById(R.id.menu_holder).getHeight();
        assertEquals(available, picture.getHeight());
        // Width follows the ratio and is floored. For example, with 400 pixels available, 600/400
        // = 1.5 and 200/1.5 gives 133.
        assertEquals((int) Math.floor(200 / (600f / available)), picture.getWidth());
        assertEquals(StaticVariables.GIF_SIZE, StaticVariables.GIF_WIDTH);
        // For a portrait picture GIF_WIDTH stays at GIF_SIZE and the height follows the shown
        // ratio. A 133x400 picture would give floor(400*400/133) = 1203.
        assertEquals((int) Math.floor(StaticVariables.GIF_SIZE * ((float) picture.getHeight() / picture.getWidth())), StaticVariables.GIF_HEIGHT);
    }

    @Test
    public void addButtonTogglesTheStickerGallery() {
        EditorActivity editor = start();
        RecyclerView gallery = editor.findViewById(R.id.sticker_recycler);
        // The gallery starts hidden; the add button shows it with one row per number_of_stickers.
        assertEquals(View.INVISIBLE, gallery.getVisibility());
        editor.findViewById(R.id.sticker_add_button).performClick();
        idle(10);
        assertEquals(View.VISIBLE, gallery.getVisibility());
        assertEquals(editor.getResources().getInteger(R.integer.number_of_stickers), gallery.getAdapter().getItemCount());
        assertNotNull(gallery.findViewHolderForAdapterPosition(0));

        // Back with the gallery open only hides the gallery: the activity stays, and no exit
        // CustomDialog appears.
        editor.onBackPressed();
        assertEquals(View.INVISIBLE, gallery.getVisibility());
        assertFalse(editor.isFinishing());
        assertFalse("no exit dialog", ShadowDialog.getLatestDialog() instanceof CustomDialog);
    }

    @Test
    public void aTappedStickerIsAddedAndAnimates() {
        EditorActivity editor = start();
        assertEquals(View.GONE, editor.findViewById(R.id.next_button).getVisibility());
        StickerImage sticker = addSticker(editor, 1);
        assertEquals(1, stickers(editor).getChildCount());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.next_button).getVisibility());
        // Picking a sticker closes the gallery and reveals Next, which stays GONE while there are
        // no stickers.
        assertEquals(View.INVISIBLE, editor.findViewById(R.id.sticker_recycler).getVisibility());

        Set<Drawable> shown = new HashSet<>();
        // Twelve waits, each just over TIME_BETWEEN_IMAGES. Every wait must change the drawable,
        // and six distinct drawables across them prove the frames make a full cycle.
        for (int i = 0; i < 12; i++) {
            Drawable before = sticker.getDrawable();
            idle(StaticVariables.TIME_BETWEEN_IMAGES + 10);
            assertNotSame(before, sticker.getDrawable());
            shown.add(sticker.getDrawable());
        }
        assertEquals("its six frames cycle", 6, shown.size());
    }

    @Test
    public void touchSelectsAStickerDragMovesItAndFlipMirrorsTheSelectedOne() {
        EditorActivity editor = start();
        StickerImage first = addSticker(editor, 0);
        StickerImage second = addSticker(editor, 1);

        touch(first, MotionEvent.ACTION_DOWN, 10, 10);
        touch(first, MotionEvent.ACTION_MOVE, 40, 30);
        // At DOWN the offset is the sticker's position minus (10,10). A MOVE to (40,30) shifts it
        // by (30,20), so the asserted (30,20) means it started at the holder's corner.
        assertEquals(30f, first.getX(), 0.01f);
        assertEquals(20f, first.getY(), 0.01f);
        touch(first, MotionEvent.ACTION_MOVE, 1000, 1000);
        // (1000,1000) is far outside the holder, so x clamps to 320 minus the sticker width.
        assertEquals("stays in the holder", 320f - first.getWidth(), first.getX(), 0.01f);

        // Flip acts on the sticker selected by the last touch, first, and leaves the newer second
        // unchanged.
        editor.findViewById(R.id.sticker_flip_button).performClick();
        assertTrue(first.getFlipped());
        assertFalse(second.getFlipped());
        editor.findViewById(R.id.sticker_flip_button).performClick();
        assertFalse(first.getFlipped());
    }

    @Test
    public void deleteRemovesTheSelectedStickerAndEmptyOrUnselectedSaySo() {
        EditorActivity editor = start();
        // With no stickers, both flip and delete only show the no_stickers toast.
        editor.findViewById(R.id.sticker_flip_button).performClick();
        assertEquals(editor.getString(R.string.no_stickers), ShadowToast.getTextOfLatestToast());
        editor.findViewById(R.id.sticker_can_button).performClick();
        assertEquals(editor.getString(R.string.no_stickers), ShadowToast.getTextOfLatestToast());

        StickerImage first = addSticker(editor, 0);
        addSticker(editor, 2);
        // Delete removes the selected sticker. The sticker added last is the selected one, so
        // first remains.
        editor.findViewById(R.id.sticker_can_button).performClick();
        assertEquals(1, stickers(editor).getChildCount());
        assertSame(first, stickers(editor).getChildAt(0));
        assertEquals(View.VISIBLE, editor.findViewById(R.id.next_button).getVisibility());

        // After that deletion no sticker is selected, so flip shows sticker_not_selected_for_flip
        // instead.
        editor.findViewById(R.id.sticker_flip_button).performClick();
        assertEquals(editor.getString(R.string.sticker_not_selected_for_flip), ShadowToast.getTextOfLatestToast());

        // Touching first selects it; deleting it empties the holder and hides Next again.
        touch(first, MotionEvent.ACTION_DOWN, 5, 5);
        editor.findViewById(R.id.sticker_can_button).performClick();
        assertEquals(0, stickers(editor).getChildCount());
        assertEquals(View.GONE, editor.findViewById(R.id.next_button).getVisibility());
    }

    @Test
    public void aSecondEditorStartsWithNoStickers() {
        // Stickers from one editor must not carry over to the next, even though EditorActivity
        // keeps a static _ViewsArray.
        addSticker(start(), 0);
        EditorActivity second = start();
        second.findViewById(R.id.sticker_flip_button).performClick();
        assertEquals(second.getString(R.string.no_stickers), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void nextRendersSixFramesOfTheGifSizeAndOpensTheShareScreen() throws Exception {
        EditorActivity editor = start();
        addSticker(editor, 0);
        editor.findViewById(R.id.next_button).performClick();
        // The test polls with waitFor until an activity start has been recorded.
        waitFor(() -> shadowOf(editor).peekNextStartedActivity() != null);

        Intent share = shadowOf(editor).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        ArrayList<String> paths = share.getStringArrayListExtra("image_paths");
        assertEquals(6, paths.size());
        // The picture is landscape: the GIF keeps its height and takes the picture's ratio.
        assertEquals((int) Math.floor(StaticVariables.GIF_HEIGHT * (320 / 224f)), StaticVariables.GIF_WIDTH);
        // A point 40 pixels into the 320x224 picture, scaled to GIF pixels, must fall on the
        // sticker in every frame.
        int stickerX = 40 * StaticVariables.GIF_WIDTH / 320;
        int stickerY = 40 * StaticVariables.GIF_HEIGHT / 224;
        int previous = 0;
        for (String path : paths) {
            Bitmap frame = BitmapFactory.decodeFile(path);
            assertEquals(StaticVariables.GIF_WIDTH, frame.getWidth());
            assertEquals(StaticVariables.GIF_HEIGHT, frame.getHeight());
            // The bottom-right corner, away from the sticker, keeps the picture's blue.
            assertEquals("the picture", Color.BLUE, frame.getPixel(StaticVariables.GIF_WIDTH - 2, StaticVariables.GIF_HEIGHT - 2));
            int sticker = frame.getPixel(stickerX, stickerY);
            assertNotEquals("the sticker", Color.BLUE, sticker);
            // Neighbouring frames must differ at that point, which shows each frame captured the
            // sticker's next drawable.
            assertNotEquals("the sticker's next frame", previous, sticker);
            previous = sticker;
        }
    }

    @Test
    public void backOffersTheExitDialogNoStaysYesLeavesThroughTheBackAd() {
        EditorActivity editor = start();
        // A CustomDialog built with only a context shows exit_editor_text by default.
        CustomDialog plain = new CustomDialog((Context) editor);
        plain.show();
        assertEquals(editor.getString(R.string.exit_editor_text), plain.dialogText.getText().toString());
        plain.dismiss();

        editor.findViewById(R.id.back_button).performClick();
        CustomDialog dialog = (CustomDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(editor.getString(R.string.exit_editor_text), dialog.dialogText.getText().toString());
        // The dialog text must use a custom typeface, not the default one.
        assertNotSame(android.graphics.Typeface.DEFAULT, dialog.dialogText.getTypeface());
        dialog.no.performClick();
        idle(10);
        assertFalse(dialog.isShowing());
        assertFalse(editor.isFinishing());

        editor.onBackPressed();
        dialog = (CustomDialog) ShadowDialog.getLatestDialog();
        dialog.yes.performClick();
        // runOneTask runs one queued task only. Yes must not finish the activity at once; it
        // finishes after the Back interstitial closes, which the later idle allows.
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertFalse("waits for the Back ad to close", editor.isFinishing());
        idle(10);
        assertTrue(editor.isFinishing());
    }

    @Test
    public void bannerIsShownInItsHolder() {
        EditorActivity editor = start();
        ViewGroup banner = editor.findViewById(R.id.BannerHolder);
        // The banner from createBanner must be the holder's first child, and the holder must be
        // visible.
        assertTrue(banner.getChildAt(0) instanceof AdView);
        assertEquals(View.VISIBLE, banner.getVisibility());
    }
}
