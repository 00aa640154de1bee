/*
 * Decodes the frame images whose paths arrive in the "image_paths" extra, plays them in a loop as
 * a preview, and on request encodes them into a GIF in the public Pictures folder. It then either
 * shows a saved message or passes the file to a share helper. onCreate loads the bitmaps and calls
 * initialize, which sets the preview and GIF sizes in StaticVariables and starts a timer that
 * restarts itself. Share buttons store a target code in SHARE_INTENT and start NewCreateGif, whose
 * onPostExecute reads that code once the file exists. Later taps reuse gifPath until onBackPressed
 * clears photoSaved.
 */
package com.dramevo.sticker.gif.template;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.dramevo.sticker.gif.template.customComponents.ProgressDialog;
import com.dramevo.sticker.gif.template.helpers.Helper;
import com.dramevo.sticker.gif.template.helpers.StaticVariables;
import com.dramevo.sticker.gif.template.helpers.ThaliaAdManager;
import com.waynejo.androidndkgif.GifEncoder;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

public class ShareActivity extends Activity implements View.OnClickListener, ThaliaAdManager.BannerListenerInterface,
        ThaliaAdManager.OnInterstitialClosed {

    ImageView facebookBtn, messengerBtn, tumblrBtn, twitterBtn, saveBtn, homeBtn, backBtn, viberBtn;
    ImageView gifPreviewImg;
    public String gifPath;
    /**
     * Frames in the order of the intent extra, read both by the preview timer (indexed by
     * imageCounter) and by the encoder.
     */
    ArrayList<Bitmap> bitmapPreview;
    private CountDownTimer imageChangeTimer;
    /**
     * Index of the frame currently shown; it runs from 0 to size - 1 and then wraps back to 0.
     */
    int imageCounter = 0;
    /**
     * Target read in onPostExecute: 0 only shows a toast, 1 Twitter, 2 Messenger, 3 Tumblr, 4
     * Facebook, 5 Viber.
     */
    public int SHARE_INTENT = 0;
    /**
     * Static, so it outlives this instance; onResume resets the value 1000 to 0.
     */
    public static int REQUEST_CODE = 0;
    /**
     * interstitialClosed finishes the activity only while this is 0.
     */
    int closeIntent = 0;
    /**
     * True once an encode has left a file at gifPath; share taps then skip encoding.
     */
    private boolean photoSaved;
    private RelativeLayout BannerLayout;
    ProgressDialog progressDialog;
    AdView Banner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        BannerLayout = findViewById(R.id.BannerHolder);
        ArrayList<String> gifImages=getIntent().getStringArrayListExtra("image_paths");
        System.gc();
        bitmapPreview = new ArrayList<>();
        if (gifImages!=null){
            for (String imageGif:gifImages){
                // BitmapFactory.decodeFile returns null for a file it cannot decode, and that null
                // goes into the list; initialize catches a null first frame.
                bitmapPreview.add(BitmapFactory.decodeFile(imageGif));
            }
        }
        else {
            // The return keeps initialize from running without frames; finish only schedules the
            // close.
            finish();
            Toast.makeText(getApplicationContext(),"An error has occured, please try again.",Toast.LENGTH_SHORT).show();
            return;
        }
        initialize();
        // The banner is created here, but it is attached to BannerLayout only later in
        // bannerLoaded.
        Banner = ThaliaAdManager.getInstance().createBanner(this, this);
    }

    private void initialize() {
        photoSaved = false;
        int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
        try {
            // A null first bitmap throws here and is caught below.
            StaticVariables.IMAGE_WIDTH = bitmapPreview.get(0).getWidth();
            StaticVariables.IMAGE_HEIGHT = bitmapPreview.get(0).getHeight();
        } catch (NullPointerException e) {
            Toast.makeText(getApplicationContext(),"An error has occured, please try again.",Toast.LENGTH_SHORT).show();
            finish();
        }
        // Shrinks the preview to the screen width and keeps the aspect ratio: a 2160x1600 frame on
        // a 1080-pixel screen gives multiply 2.0 and a 1080x800 preview.
        if (StaticVariables.IMAGE_WIDTH > screenWidth) {
            float multiply = (float) StaticVariables.IMAGE_WIDTH / screenWidth;
            StaticVariables.IMAGE_WIDTH = screenWidth;
            StaticVariables.IMAGE_HEIGHT = (int) Math.floor(StaticVariables.IMAGE_HEIGHT / multiply);
        }
        // Portrait frames set GIF_WIDTH to GIF_SIZE and derive GIF_HEIGHT, other frames set
        // GIF_HEIGHT to GIF_SIZE and derive GIF_WIDTH. For example, a 600x900 preview with GIF_SIZE
        // 400 gives a multiplier of 1.5 and GIF_HEIGHT 600. The encoder below uses the first
        // bitmap's own size instead.
        if (StaticVariables.IMAGE_WIDTH < StaticVariables.IMAGE_HEIGHT) {
            float multiply = (float) StaticVariables.IMAGE_HEIGHT / StaticVariables.IMAGE_WIDTH;
            StaticVariables.GIF_WIDTH = StaticVariables.GIF_SIZE;
            StaticVariables.GIF_HEIGHT = (int) Math.floor(StaticVariables.GIF_WIDTH * multiply);
        } else {
            float multiply = (float) StaticVariables.IMAGE_WIDTH / StaticVariables.IMAGE_HEIGHT;
            StaticVariables.GIF_HEIGHT = StaticVariables.GIF_SIZE;
            StaticVariables.GIF_WIDTH = (int) Math.floor(StaticVariables.GIF_HEIGHT * multiply);
        }
        gifPreviewImg = findViewById(R.id.image_for_gif);
        // The preview view takes the scaled IMAGE sizes, not the GIF sizes, and is centered in its
        // parent.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(StaticVariables.IMAGE_WIDTH, StaticVariables.IMAGE_HEIGHT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        gifPreviewImg.setLayoutParams(layoutParams);
        backBtn = findViewById(R.id.back_button);
        backBtn.setOnClickListener(this);
        homeBtn = findViewById(R.id.home_button);
        homeBtn.setOnClickListener(this);
        saveBtn = findViewById(R.id.save_btn);
        saveBtn.setOnClickListener(this);
        twitterBtn = findViewById(R.id.twitter_btn);
        twitterBtn.setOnClickListener(this);
        messengerBtn = findViewById(R.id.messenger_btn);
        messengerBtn.setOnClickListener(this);
        tumblrBtn = findViewById(R.id.tumblr_btn);
        tumblrBtn.setOnClickListener(this);
        facebookBtn = findViewById(R.id.facebook_btn);
        facebookBtn.setOnClickListener(this);
        viberBtn=findViewById(R.id.viber_button);
        viberBtn.setOnClickListener(this);
        startGifTimer();
    }

    /**
     * Shows frame imageCounter, then waits TIME_BETWEEN_IMAGES; onFinish moves the index on and
     * calls this again, so a new timer is made for every frame. With 3 frames the order is 0, 1,
     * 2, 0. imageChangeTimer keeps only the newest timer, which onDestroy cancels. Nothing is
     * shown if the list is empty.
     */
    public void startGifTimer() {
        if (bitmapPreview.size() > 0) {
            gifPreviewImg.setImageBitmap(bitmapPreview.get(imageCounter));
            imageChangeTimer = new CountDownTimer(StaticVariables.TIME_BETWEEN_IMAGES, 100) {
                @Override
                public void onTick(long l) {
                    // Ticks every 100 ms only log; frame changes happen only in onFinish.
                    Log.v("TIMER_TEST", "SS time left: " + l);
                }

                @Override
                public void onFinish() {
                    Log.v("TIMER_TEST", "timer finished");
                    if (imageCounter < bitmapPreview.size() - 1) {
                        imageCounter++;
                    } else {
                        imageCounter = 0;
                    }
                    startGifTimer();
                }
            }.start();
        }
    }
    private void saveGif(){
        // Once a file exists, saving again does nothing until photoSaved is cleared.
        if (!photoSaved)
            new NewCreateGif().execute();
    }


    @Override
    protected void onResume() {
        if (REQUEST_CODE==1000){
            REQUEST_CODE=0;
        }
        if(Banner!=null)
            Banner.resume();
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // Clearing the flag makes the next share encode a new file with a new name.
        photoSaved = false;
        closeIntent = 0;
        // showInterstitial returning false means no ad is shown, so the activity finishes at once;
        // otherwise interstitialClosed handles the close.
        if (!ThaliaAdManager.getInstance().showInterstitial(getResources().getInteger(R.integer.Back), this)) {
            finish();
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        // Each share button encodes on its first tap, with its own SHARE_INTENT code, and shares
        // the existing gifPath after that. The save button sets no code, so onPostExecute acts on
        // whatever SHARE_INTENT already holds.
        switch (view.getId()) {
            case R.id.back_button:
                onBackPressed();
                break;
            case R.id.facebook_btn:
                if (!photoSaved) {
                    SHARE_INTENT = 4;
                    saveGif();
                } else {
                    Helper.shareViaFacebook(gifPath,this);
                }
                break;
            case R.id.home_button:
                Intent intent = new Intent(this, MainActivity.class);
                // CLEAR_TOP returns to an existing MainActivity and removes the activities above
                // it.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            case R.id.messenger_btn:
                if (!photoSaved) {
                    SHARE_INTENT = 2;
                    saveGif();
                } else {
                    Helper.shareViaFbMessenger(gifPath,this);
                }
                break;
            case R.id.save_btn:
                saveGif();
                break;
            case R.id.tumblr_btn:
                if (!photoSaved) {
                    SHARE_INTENT = 3;
                    saveGif();
                } else {
                    Helper.shareViaTumblr(gifPath,this);
                }
                break;
            case R.id.twitter_btn:
                if (!photoSaved) {
                    SHARE_INTENT = 1;
                    saveGif();
                } else {
                    Helper.shareViaTwitter(gifPath,this);
                }
                break;
            case R.id.viber_button:
                if(!photoSaved){
                    SHARE_INTENT=5;
                    saveGif();
                }
                else {
                    Helper.shareViaViber(gifPath,this);
                }
                break;
        }
    }

    @Override
    public void onPause() {
        if (Banner != null)
            Banner.pause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (Banner != null)
            Banner.destroy();
        // Cancelling stops the preview loop, because each onFinish would otherwise start a new
        // timer.
        if (imageChangeTimer != null)
            imageChangeTimer.cancel();
        super.onDestroy();
    }

    @Override
    public void bannerLoaded(boolean success) {
        // The holder's contents are replaced only when the ad loaded; on failure the holder is
        // left as it was.
        if (success) {
            if (Banner != null && BannerLayout != null) {
                BannerLayout.removeAllViews();
                BannerLayout.addView(Banner);
                BannerLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void interstitialClosed(int interstitialType) {
        // Only the back interstitial closes this screen; other interstitial types leave it open.
        if (interstitialType == getResources().getInteger(R.integer.Back) && closeIntent == 0)
            finish();
    }

    /**
     * onPreExecute shows a dialog that cannot be cancelled, on the UI thread; doInBackground
     * writes the file off the UI thread; onPostExecute dismisses the dialog and routes the file by
     * SHARE_INTENT.
     */
    class NewCreateGif extends AsyncTask<Void, Void, Void> {
        GifEncoder gifEncoder;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(ShareActivity.this);
            progressDialog.setCancelable(false);
            progressDialog.setTitle("Saving GIF");
            progressDialog.setMessage("Please wait...");
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // From now on, share taps use gifPath directly instead of encoding again.
            // onBackPressed clears this flag. doInBackground clears gifPath when the file failed.
            photoSaved = gifPath != null;
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                progressDialog = null;
            }
            if (!photoSaved) {
                Toast.makeText(getApplicationContext(), "An error has occured, please try again.", Toast.LENGTH_SHORT).show();
                return;
            }
            // SHARE_INTENT is read when the task ends, so the value it holds at that moment picks
            // the target.
            switch (SHARE_INTENT) {
                case 0:
                    Log.v("REKLAME_TEST","fake save");
                    Toast.makeText(getApplicationContext(), getString(R.string.imageSaved), Toast.LENGTH_LONG).show();
                    break;
                case 1:
                    Helper.shareViaTwitter(gifPath,ShareActivity.this);
                    break;
                case 2:
                    Helper.shareViaFbMessenger(gifPath,ShareActivity.this);
                    break;
                case 3:
                    Helper.shareViaTumblr(gifPath,ShareActivity.this);
                    break;
                case 4:
                    Helper.shareViaFacebook(gifPath,ShareActivity.this);
                    break;
                case 5:
                    Helper.shareViaViber(gifPath,ShareActivity.this);
                    break;

            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            // The file goes to Pictures/<app name>/<Helper.createGifName()>; the folder is created
            // below if it is missing.
            gifPath = file.getAbsolutePath() + File.separator + getString(R.string.app_name)
                    + File.separator + Helper.createGifName();
            String path = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES) + File.separator + getString(R.string.app_name);
            File folder = new File(path);
            if (!folder.exists()) {
                Log.v("GIF_TEST", "dir not exist");
                folder.mkdirs();
            } else {
                Log.v("GIF_TEST", "dir exists");
            }
            gifEncoder = new GifEncoder();
            try {
                // Every frame is written with the TIME_BETWEEN_IMAGES delay, the same pause the
                // preview uses between frames.
                gifEncoder.init(bitmapPreview.get(0).getWidth(), bitmapPreview.get(0).getHeight(), gifPath, GifEncoder.EncodingType.ENCODING_TYPE_FAST);
                for (Bitmap bitmap : bitmapPreview) {
                    gifEncoder.encodeFrame(bitmap, StaticVariables.TIME_BETWEEN_IMAGES);
                }
                // close finishes the file before the media scan reads it.
                gifEncoder.close();
                // Scanning adds the finished GIF to the media store so gallery apps can list it;
                // the callback only logs.
                MediaScannerConnection.scanFile(ShareActivity.this, new String[]{gifPath}, null, new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        Log.e("ExternalStorage", "Scanned " + path + ":");
                        Log.e("ExternalStorage", "-> uri=" + uri);
                    }
                });
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                // A null path makes onPostExecute show the error toast and leave photoSaved false.
                gifPath = null;
            }
            return null;
        }
    }

}
