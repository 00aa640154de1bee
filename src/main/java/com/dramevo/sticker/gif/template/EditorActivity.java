/*
 * Lets the user place animated stickers over a chosen photo and turn the result into a sequence of
 * GIF frames. initialize fits the photo into the screen area left between the top arrow bar and
 * the bottom menu, writes the GIF size into StaticVariables and sets up the sticker grid. Picking
 * a sticker adds a StickerImage both to the holder layout and to the static _ViewsArray, whose
 * indexes identify stickers for flip and delete. A self-restarting CountDownTimer advances the
 * sticker frames until pause or generation cancels it. CreateGif has captureFrames render six
 * frames on the UI thread while its worker waits, saves them, and opens ShareActivity with their
 * paths.
 */
package com.dramevo.sticker.gif.template;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.dramevo.sticker.gif.template.adapters.StickerAdapter;
import com.dramevo.sticker.gif.template.customComponents.CustomDialog;
import com.dramevo.sticker.gif.template.customComponents.ProgressDialog;
import com.dramevo.sticker.gif.template.customComponents.StickerImage;
import com.dramevo.sticker.gif.template.helpers.Helper;
import com.dramevo.sticker.gif.template.helpers.StaticVariables;
import com.dramevo.sticker.gif.template.helpers.ThaliaAdManager;

import java.util.ArrayList;

/**
 * Serves as its own click listener for the toolbar buttons, as its sticker adapter's item
 * listener, and as the ad manager's target for interstitial-closed and banner-loaded callbacks.
 */
public class EditorActivity extends Activity
        implements View.OnClickListener,
        StickerAdapter.StickerClickListener,
        ThaliaAdManager.OnInterstitialClosed,
        ThaliaAdManager.BannerListenerInterface {

    /**
     * Its height and menuHolder's are subtracted from the screen height to get the space the photo
     * may fill.
     */
    RelativeLayout arrowHolder;
    RelativeLayout menuHolder;

    //the image for which we are creating our gif
    private String selectedImagePath;
    /**
     * These fields are static, so every instance of this activity shares them; each editor starts
     * them with no stickers in initialize().
     */
    public static ArrayList<View> _ViewsArray = new ArrayList<>();
    /**
     * Raised on each added sticker and lowered on each delete, so it follows _ViewsArray's size;
     * it is also handed to a new StickerImage as its index.
     */
    private static int _ViewsCount = 0;
    public static int _IdOfSelectedView;
    /**
     * Index into _ViewsArray of the selected sticker; -1 means none is selected, which flip and
     * delete check before using it.
     */
    private static int _CurrentView;
    /**
     * Handed to each new StickerImage as its editor reference.
     */
    private EditorActivity _EditorActivity;
    //the view holding the sticker and photo stuff
    RelativeLayout stickerHolder;
    //the view holding the image we want to make gif from
    ImageView gifImageView;
    //contains parent container that will be bitmap-ed
    RelativeLayout viewForSavingBitmap;
    //default canvas sizes
    public int canvasWidth, canvasHeight;
    /**
     * Holds the add, flip and delete buttons wired up in initialize.
     */
    View stickerSubmenu;

    /**
     * Tracks the grid's visibility, so openStickerGallery can toggle it and onBackPressed closes
     * it before offering to exit.
     */
    private boolean _GalleryStickersOn = false;
    private RecyclerView _StickersGallery;
    StickerAdapter stickerAdapter;
    ProgressDialog pd;

    AdView Banner;
    /**
     * True while the frame timer runs; onResume starts a new timer only when this is false.
     */
    public boolean timerOn;
    public CountDownTimer imageChangeTimer;

    /**
     * Filled on the UI thread by captureFrames and read by the CreateGif worker after it is woken.
     * onPostExecute sets it to null, and captureFrames recreates it in that case, so a second
     * generation still works.
     */
    ArrayList<Bitmap> bmForGif = new ArrayList<>();

    ArrayList<String> imagePaths;

    ImageView nextButton;
    ImageView backBtn;
    ProgressDialog progressDialog;

    private RelativeLayout BannerLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editor);

        initialize();
        // Created after initialize; the banner is attached to BannerLayout only when bannerLoaded
        // reports success.
        Banner = ThaliaAdManager.getInstance().createBanner(this, this);
    }

    private int arrowHolderHeight;
    private int menuHolderHeight;


    /**
     * Sizes and wires the whole screen; it runs before any layout pass, so it depends on the
     * manual measurements taken at its start.
     */
    private void initialize() {
        arrowHolder = findViewById(R.id.arrow_holder);
        menuHolder = findViewById(R.id.menu_holder);
        // Measured here, as the layout listeners below report only after the sizing that follows.
        arrowHolder.measure(0, 0);
        menuHolder.measure(0, 0);
        arrowHolderHeight = arrowHolder.getMeasuredHeight();
        menuHolderHeight = menuHolder.getMeasuredHeight();

        // Shows a loading dialog and registers layout listeners that update the two heights on
        // later layout passes; the sizing below has already used the measured values by then.
        MeasureTask measureTask = new MeasureTask();
        measureTask.execute();


        BannerLayout = findViewById(R.id.BannerHolder);
        _EditorActivity = this;
        // The sticker list and count are static, so they are reset here to drop stickers left by
        // an earlier editor.
        _ViewsArray = new ArrayList<>();
        _ViewsCount = 0;

        timerOn = false;

        // Full display size from the system resources; the available height excludes the two bars.
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels - arrowHolderHeight - menuHolderHeight;

        selectedImagePath = getIntent().getStringExtra("selectedImagePath");
        Bitmap bm = BitmapFactory.decodeFile(selectedImagePath);
        StaticVariables.IMAGE_WIDTH = bm.getWidth();
        StaticVariables.IMAGE_HEIGHT = bm.getHeight();

        //scale the image to fit the available space
        if (StaticVariables.IMAGE_WIDTH > screenWidth) {
            float ratio = (float)StaticVariables.IMAGE_WIDTH / screenWidth;
            StaticVariables.IMAGE_WIDTH = screenWidth;
            StaticVariables.IMAGE_HEIGHT = (int) Math.floor(StaticVariables.IMAGE_HEIGHT / ratio);
        }

        // Applied after the width fit, for photos that are still too tall. A 1080x2400 photo with
        // 1600 pixels available gives ratio 1.5, so it becomes 720x1600.
        if (StaticVariables.IMAGE_HEIGHT > screenHeight) {
            float ratio = (float)StaticVariables.IMAGE_HEIGHT / screenHeight;
            StaticVariables.IMAGE_HEIGHT = screenHeight;
            StaticVariables.IMAGE_WIDTH = (int) Math.floor(StaticVariables.IMAGE_WIDTH / ratio);
        }

        // The shorter GIF side is GIF_SIZE and the other follows the image's ratio. For a
        // 600x900 image with GIF_SIZE 400, the ratio is 1.5 and GIF_HEIGHT becomes 600.
        if (StaticVariables.IMAGE_WIDTH < StaticVariables.IMAGE_HEIGHT) {
            float ratio = (float)StaticVariables.IMAGE_HEIGHT / StaticVariables.IMAGE_WIDTH;
            StaticVariables.GIF_WIDTH = StaticVariables.GIF_SIZE;
            StaticVariables.GIF_HEIGHT = (int) Math.floor(StaticVariables.GIF_WIDTH * ratio);
        } else {
            float ratio = (float)StaticVariables.IMAGE_WIDTH / StaticVariables.IMAGE_HEIGHT;
            StaticVariables.GIF_HEIGHT = StaticVariables.GIF_SIZE;
            StaticVariables.GIF_WIDTH = (int) Math.floor(StaticVariables.GIF_HEIGHT * ratio);
        }

        Log.v("SCALE_TEST",  StaticVariables.IMAGE_WIDTH + ", " + StaticVariables.IMAGE_HEIGHT);

        // The canvas matches the fitted photo size, not the GIF size.
        canvasWidth = StaticVariables.IMAGE_WIDTH;
        canvasHeight = StaticVariables.IMAGE_HEIGHT;

        nextButton = findViewById(R.id.next_button);
        nextButton.setOnClickListener(this);
        nextButton.setVisibility(View.GONE);

        //this holds our image
        gifImageView = findViewById(R.id.image_for_gif);
        // The same layout params are used for the photo and the sticker holder, so the stickers
        // overlay exactly the photo's centred area.
        RelativeLayout.LayoutParams gifImgParams = new RelativeLayout.LayoutParams(StaticVariables.IMAGE_WIDTH, StaticVariables.IMAGE_HEIGHT);
        gifImgParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        gifImageView.setLayoutParams(gifImgParams);
        gifImageView.setImageBitmap(bm);


        // holds the stickers
        stickerHolder = findViewById(R.id.sticker_holder_layout);
        stickerHolder.setLayoutParams(gifImgParams);

        // This container is what captureFrames renders into each frame bitmap.
        viewForSavingBitmap = findViewById(R.id.view_for_saving);

        //// ON TOP OF SCREEN (NOT STICKER SCREEN)
        //back button
        backBtn = findViewById(R.id.back_button);
        backBtn.setOnClickListener(this);

        //// ON THE BOTTOM OF SCREEN
        stickerSubmenu = findViewById(R.id.sticker_submenu);
        //add sticker
        ImageView button = stickerSubmenu.findViewById(R.id.sticker_add_button);
        button.setOnClickListener(this);
        //flip
        button = stickerSubmenu.findViewById(R.id.sticker_flip_button);
        button.setOnClickListener(this);
        //delete sticker
        button = stickerSubmenu.findViewById(R.id.sticker_can_button);
        button.setOnClickListener(this);

        // STICKER RECYCLER
        _StickersGallery = findViewById(R.id.sticker_recycler);
        stickerAdapter = new StickerAdapter(this, this);
        _StickersGallery.setAdapter(stickerAdapter);
        _StickersGallery.setItemAnimator(new DefaultItemAnimator());
        _StickersGallery.setHasFixedSize(true);

        // Two-column vertical grid of stickers.
        RecyclerView.LayoutManager lm = new GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false);
        _StickersGallery.setLayoutManager(lm);

        // Starts the sticker animation as soon as the screen is built.
        startGifTimer();
    }

    //restarts itself on finish to cycle the sticker frames
    public void startGifTimer() {
        timerOn = true;
        imageChangeTimer = new CountDownTimer(StaticVariables.TIME_BETWEEN_IMAGES, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                Log.v("TIMER_TEST", "PSA time left: " + millisUntilFinished);
            }

            @Override
            public void onFinish() {
                Log.v("TIMER_TEST", "timer finished");
                for (View view : _ViewsArray) {
                    ((StickerImage) view).iterateDrawablePosition();
                }
                startGifTimer();
            }
        };
        imageChangeTimer.start();
    }

    /**
     * Stores the index that flip and delete act on.
     */
    public void setCurrentView(int currentView) {
        _CurrentView = currentView;
    }

    /**
     * Removes the selected sticker from the layout and the list, renumbers the stickers after it,
     * and clears the selection. The next button is hidden once no sticker remains.
     */
    public void deleteSticker() {
        if (_ViewsArray.size() > 0) {
            if (_CurrentView != -1) {
                Log.i("DELETE", "Should remove this view");
                stickerHolder.removeView(_ViewsArray.get(_CurrentView));
                _ViewsArray.remove(_CurrentView);
                // Later stickers slide down one place after the removal. Deleting index 1 from
                // three stickers moves the old index 2 to 1, and it is then told its number is 1.
                shiftAllElements(_CurrentView);
                _ViewsCount -= 1;
                _CurrentView = -1;
            }

            if (_ViewsArray.size() <= 0) {
                nextButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Writes each sticker's list index back into it, starting at indexChanged, so stored numbers
     * keep matching positions.
     */
    public void shiftAllElements(int indexChanged) {
        for (int i = indexChanged; i < _ViewsArray.size(); i++) {
            if (_ViewsArray.get(i) instanceof StickerImage)
                ((StickerImage) _ViewsArray.get(i)).set_NumberView(i);
        }
    }

    /**
     * Deselects and redraws only the stickers whose indexes are below selectedSticker; entries at
     * or above it are left as they are.
     */
    public static void invalidateOtherStickers(int selectedSticker) {
        for (int i = selectedSticker - 1; i >= 0; i--) {
            if (_ViewsArray.get(i) instanceof StickerImage) {
                ((StickerImage) _ViewsArray.get(i)).set_Selected(false);
                _ViewsArray.get(i).invalidate();
            }
        }
    }

    /**
     * Toggles the sticker grid between visible and invisible.
     */
    public void openStickerGallery() {
        if (!_GalleryStickersOn) {
            _StickersGallery.setVisibility(View.VISIBLE);
            _GalleryStickersOn = true;
        } else {
            _StickersGallery.setVisibility(View.INVISIBLE);
            _GalleryStickersOn = false;
        }
    }

    /**
     * Cancels the frame timer if one has been created.
     */
    private void saveGif() {
        if (imageChangeTimer != null) {
            imageChangeTimer.cancel();
        }
    }

    /**
     * Code 1 reports that there are no stickers, code 2 that none is selected; any other code
     * shows nothing.
     */
    void Info(int code) {
        if (code == 1) {
            Toast.makeText(getApplicationContext(), getString(R.string.no_stickers), Toast.LENGTH_SHORT).show();
        } else if (code == 2) {
            Toast.makeText(getApplicationContext(), getString(R.string.sticker_not_selected_for_flip), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sticker_add_button:
                openStickerGallery();
                break;
            case R.id.sticker_flip_button:
                // Flip and delete both check first for stickers at all, then for a selection, so
                // each case gets its own message.
                if (_ViewsCount == 0) {
                    Info(1);
                } else if (_CurrentView == -1) {
                    Info(2);
                } else {
                    if (_CurrentView != -1 && (_ViewsArray.get(_CurrentView) instanceof StickerImage)) {
                        // Toggles the flip state, then invalidates so the sticker redraws with it.
                        if (((StickerImage) _ViewsArray.get(_CurrentView)).getFlipped()) {
                            ((StickerImage) _ViewsArray.get(_CurrentView)).setFlipped(false);
                        } else {
                            ((StickerImage) _ViewsArray.get(_CurrentView)).setFlipped(true);
                        }
                        _ViewsArray.get(_CurrentView).invalidate();
                    }
                }
                break;
            case R.id.sticker_can_button:
                if (_ViewsCount == 0) {
                    Info(1);
                } else if (_CurrentView == -1) {
                    Info(2);
                } else {
                    deleteSticker();
                }
                break;
            case R.id.next_button:
                // A new task is created per click, since an AsyncTask can run only once.
                new CreateGif().execute();
                break;
            case R.id.back_button:
                exitDialogShow();
                break;
        }
    }

    CustomDialog exitDialog;

    /**
     * The dialog cannot be cancelled, so it closes only through its own buttons. After a yes, if
     * showInterstitial returns false the activity finishes at once; otherwise interstitialClosed
     * finishes it when that ad closes.
     */
    private void exitDialogShow() {
        exitDialog = new CustomDialog(this);
        exitDialog.setCancelable(false);
        exitDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (exitDialog.yesClicked) {
                    System.gc();
                    if (!ThaliaAdManager.getInstance().showInterstitial(getResources().getInteger(R.integer.Back), EditorActivity.this)) {
                        finish();
                    }
                }
            }
        });
        exitDialog.show();
    }

    @Override
    protected void onDestroy() {
        if (Banner != null) Banner.destroy();
        super.onDestroy();
    }


    /**
     * Cancels the timer and clears timerOn so onResume starts a fresh one; without that, frames
     * would keep advancing in the background.
     */
    @Override
    protected void onPause() {
        if (imageChangeTimer != null) {
            imageChangeTimer.cancel();
        }
        if (timerOn) {
            timerOn = false;
        }

        if (Banner != null) Banner.pause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!timerOn) startGifTimer();
        if (Banner != null) Banner.resume();
    }

    /**
     * The position is zero-based, so the first grid item builds the name prefix "sticker_1_". The
     * current count becomes the new sticker's index, matching its position in _ViewsArray. If the
     * constructor throws, nothing is added and the grid stays open.
     */
    @Override
    public void stickerClickListener(View view, int position) {
        System.gc();
        try {
            StickerImage stickerImage = new StickerImage(this, "sticker_" + String.valueOf(position + 1)+ "_", _ViewsCount, _EditorActivity, 0, 0);
            stickerHolder.addView(stickerImage);
            _ViewsArray.add(stickerImage);
            _ViewsCount++;
            stickerImage.invalidate();
            _StickersGallery.setVisibility(View.INVISIBLE);
            _GalleryStickersOn = false;
            nextButton.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Back closes an open sticker grid first; only with the grid closed does it ask whether to
     * leave.
     */
    @Override
    public void onBackPressed() {
        if (_GalleryStickersOn) {
            _GalleryStickersOn = false;
            _StickersGallery.setVisibility(View.INVISIBLE);
        } else {
            exitDialogShow();
        }
    }

    /**
     * Only the interstitial shown for the back action finishes the activity.
     */
    @Override
    public void interstitialClosed(int id) {
        if (id == getResources().getInteger(R.integer.Back)) {
            System.gc();
            finish();
        }
    }

    /**
     * Replaces whatever BannerLayout held with the loaded banner and makes the layout visible.
     */
    @Override
    public void bannerLoaded(boolean loaded) {
        if (loaded && Banner != null && BannerLayout != null) {
            BannerLayout.removeAllViews();
            BannerLayout.addView(Banner);
            BannerLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Touches views, so it must run on the UI thread. For frames 0 to 5 it sets every sticker to
     * that frame and removes its border, so selection outlines stay out of the image. It then
     * renders the container and scales it to the GIF size without filtering. A frame whose capture
     * throws is skipped, so fewer than six may be produced.
     */
    final Runnable captureFrames = new Runnable() {
        @Override
        public void run() {
            if (bmForGif != null)
                bmForGif.clear();
            else
                bmForGif = new ArrayList<>();

            System.gc();
            Bitmap bmWithOverlap = null;

            for (int i = 0; i < 6; i++) {
                for (View tmpView : _ViewsArray) {
                    Log.v("STICKER_TEST", "doInBg, setSticker " + i);
                    StickerImage stImg = (StickerImage) tmpView;
                    stImg.setStickerDrawable(i);
                    stImg.removeBorderParams();
                }

                Log.v("GIF_TEST", StaticVariables.GIF_WIDTH + "x" + StaticVariables.GIF_HEIGHT);

                try {
                    bmWithOverlap = Helper.getViewBitmap(viewForSavingBitmap);
                    //downsize frames
                    bmForGif.add(Bitmap.createScaledBitmap(bmWithOverlap, StaticVariables.GIF_WIDTH, StaticVariables.GIF_HEIGHT, false));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Wakes the CreateGif worker waiting on this same object once all frames are in
            // bmForGif.
            synchronized (this) {
                this.notify();
            }
        }
    };

    /**
     * Shows a blocking progress dialog, produces and saves the frames on a worker thread, then
     * starts ShareActivity and frees the frames.
     */
    private class CreateGif extends AsyncTask<Void, Integer, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new ProgressDialog(EditorActivity.this);
            progressDialog.setCancelable(false);
            progressDialog.setTitle("Generating GIF");
            progressDialog.setMessage("Please wait...");
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            bmForGif.clear();
            bmForGif = null;
            System.gc();

            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                progressDialog = null;
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            if (imageChangeTimer != null) {
                imageChangeTimer.cancel();
                timerOn = false;
            }

            imagePaths = new ArrayList<>();
            // The lock is taken before posting, so the UI thread blocks at the runnable's
            // synchronized block until wait() releases it. The notify can therefore never fire
            // before this thread is waiting. Inside the runnable, "this" is captureFrames, so both
            // sides use the same monitor.
            synchronized (captureFrames) {
                runOnUiThread(captureFrames);
                try {
                    captureFrames.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            String photoPath = "";
            // The loop index is passed as the file index, so frames are saved in capture order.
            for (int i = 0; i < bmForGif.size(); i++) {
                photoPath = Helper.saveBitmapsForGifToInternalMemory(getApplicationContext(), bmForGif.get(i), i);
                imagePaths.add(photoPath);
                Log.v("SAVE_TEST", "photo saved: " + photoPath);
                Log.v("SAVE_TEST", "len: " + imagePaths.size());
            }

            Log.v("SAVE_TEST", "DONE SAVING!");

            Intent intent = new Intent(EditorActivity.this, ShareActivity.class);
            Log.v("TEST_PATH", "1. array length: " + imagePaths.size());
            intent.putExtra("image_paths", imagePaths);
            // The share screen is started from the worker thread once all files are written.
            startActivity(intent);

            return null;
        }
    }

    /**
     * Its background step only registers layout listeners and returns, so the loading dialog
     * closes almost at once. The listeners keep updating the two heights on later layout passes.
     */
    private class MeasureTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(EditorActivity.this);
            pd.setCancelable(false);
            pd.setMessage("Loading");
            pd.show();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (pd != null) {
                if (pd.isShowing()) {
                    pd.cancel();
                }
                pd = null;
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            ViewTreeObserver viewTreeObserver = arrowHolder.getViewTreeObserver();
            if (viewTreeObserver.isAlive()) {
                viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Stores the laid-out height; initialize has already used the measured
                        // value by the time this runs.
                        arrowHolderHeight = arrowHolder.getHeight();
                    }
                });
            }

            ViewTreeObserver menuViewTreeObserver = menuHolder.getViewTreeObserver();
            if (menuViewTreeObserver.isAlive()) {
                menuViewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        menuHolderHeight = menuHolder.getHeight();
                    }
                });
            }

            return null;
        }
    }
}
