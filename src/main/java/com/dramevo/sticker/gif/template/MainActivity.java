/*
 * Runs a splash overlay for at least three seconds while a start interstitial ad loads. It then
 * lets the user take or pick a photo, crop and rotate it, and scale it to the screen. The result
 * is saved and its path and size go to EditorActivity. Storage permissions gate both pickers; when
 * they are missing, the tapped mode is kept in MODE_SELECTED so the grant callback can open it.
 * The countdown ticks, interstitialLoaded and interstitialClosed each may hide the splash, and
 * they coordinate through minTimePassed, startIsLoaded and showAppStart. Each native ad the ad
 * manager delivers replaces and destroys the previous one in NativeHolder.
 */
package com.dramevo.sticker.gif.template;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.dramevo.sticker.gif.template.customComponents.CountDownTimer;
import com.dramevo.sticker.gif.template.helpers.Helper;
import com.dramevo.sticker.gif.template.helpers.ThaliaAdManager;
import com.dramevo.sticker.gif.template.promotion.PromoWall;
import com.theartofdev.edmodo.cropper.CropImageView;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the ad manager's context and as its listener for interstitial closing, interstitial
 * loading and native ads; onCreate registers it through setContext.
 */
public class MainActivity extends Activity implements View.OnClickListener, ThaliaAdManager.OnInterstitialClosed, ThaliaAdManager.OnInterstitialLoaded, ThaliaAdManager.NativeListenerInterface {

	/**
	 * The two modes double as request codes for startActivityForResult, so onActivityResult can
	 * switch on them directly.
	 */
	private static final int MODE_CAMERA = 0;
	private static final int MODE_GALLERY = 1;
	/**
	 * Holds the picker tapped while permissions were missing; onRequestPermissionsResult opens it
	 * after both are granted. Starts as camera.
	 */
	private int MODE_SELECTED = 0;

	/**
	 * onRequestPermissionsResult reads the results by index and expects exactly these two entries
	 * in this order.
	 */
	private static String[] PERMISSION_LIST = {
		Manifest.permission.READ_EXTERNAL_STORAGE,
		Manifest.permission.WRITE_EXTERNAL_STORAGE
	};

	private static int PERMISSION_REQUEST = 0;
	/**
	 * True when both storage permissions are held, or always below Android M; while false, the
	 * camera and gallery buttons request permissions instead of opening a picker.
	 */
	private boolean appIsUsable;
	ImageView
		galleryButton,
		cameraButton,
		moreAppsButton,
		cropButton,
		cropRotateLeft,
		cropRotateRight;

	/**
	 * Static screen size set by getMetrics; it bounds the decoded image in doCrop and the scaled
	 * crop result.
	 */
	public static int
		screenWidth,
		screenHeight;

	CropImageView cropImageView;

	private Uri chosenImageUri;
	private String selectedImagePath;

	RelativeLayout
		cropHolder,
		NativeHolder,
		Banner,
		loadingHolder;

	CountDownTimer mCountDownTimer;
	AVLoadingIndicatorView avi;

	/**
	 * showAppStart stays true while the splash is up and the start ad may still be shown;
	 * cropOpened tells onBackPressed to close the crop overlay first; resumeCounter marks that
	 * onPause paused the timer.
	 */
	boolean
		showAppStart = true,
		cropOpened,
		resumeCounter = false,
		inFocus = true;

	ImageLoader imageLoader;
	UnifiedNativeAd mUnifiedNativeAd = null;

	ArrayList<Bitmap> bmForGif;

	/**
	 * minTimePassed becomes true once three seconds of the splash have elapsed. startIsLoaded is 0
	 * while no interstitial result has arrived, 1 when it loaded and 2 when it failed.
	 * interstitialLoaded writes it and the timer ticks read it.
	 */
	boolean minTimePassed = false;
	int startIsLoaded = 0;

	/**
	 * Starts a 10 s timer ticking each second. A tick that finds at least 3 s elapsed acts on the
	 * stored ad result: loaded means try to show the start interstitial, failed means fade the
	 * splash. With no result yet it keeps waiting for interstitialLoaded or for onFinish at 10 s.
	 */
	private void initLoading() {
		showAppStart = true;
		loadingHolder = findViewById(R.id.loading_holder);
		avi = findViewById(R.id.avi);
		mCountDownTimer = new CountDownTimer(10000, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
				Log.v("TIMER_TEST", "onTick: " + millisUntilFinished);
				// Elapsed time in ms; for example, a tick with 7000 ms left gives 3000, which
				// meets the minimum.
				long diff = 10000 - millisUntilFinished;
				// The start screen is shown for at least 3 seconds
				if (diff >= 3000) {
					minTimePassed = true;
					if (startIsLoaded == 1) {
						avi.hide();
						showAppStart = false;
						// A false return means no ad was shown, so the splash fades here; when an
						// ad is shown, the splash stays until interstitialClosed hides it.
						if (!ThaliaAdManager.getInstance().showStartInterstitial(MainActivity.this)) {
							// Fades over 500 ms, then removes the overlay from layout so the main
							// screen underneath becomes usable.
							loadingHolder.animate().alpha(0).setDuration(500).setListener(new AnimatorListenerAdapter() {
								@Override
								public void onAnimationEnd(Animator animation) {
									super.onAnimationEnd(animation);
									loadingHolder.setVisibility(View.GONE);
								}
							});
							// Cancelling stops later ticks from running the hide again; nulling
							// lets onPause and onResume skip the timer.
							if (mCountDownTimer != null) {
								mCountDownTimer.cancel();
								mCountDownTimer = null;
							}
						}
					} else if (startIsLoaded == 2) {
						Log.v("TIMER_TEST", "onTick: not loaded > 3 sec");
						showAppStart = false;
						loadingHolder.animate().alpha(0).setDuration(500).setListener(new AnimatorListenerAdapter() {
							@Override
							public void onAnimationEnd(Animator animation) {
								super.onAnimationEnd(animation);
								loadingHolder.setVisibility(View.GONE);
							}
						});
						if (mCountDownTimer != null) {
							mCountDownTimer.cancel();
							mCountDownTimer = null;
						}
					}
				}
			}

			@Override
			public void onFinish() {
				Log.v("TIMER_TEST", "counter finished");
				avi.hide();
				showAppStart = false;
				if (!ThaliaAdManager.getInstance().showStartInterstitial(MainActivity.this)) {
					loadingHolder.animate().alpha(0).setDuration(500).setListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {
							super.onAnimationEnd(animation);
							loadingHolder.setVisibility(View.GONE);
						}
					});
					if (mCountDownTimer != null) {
						mCountDownTimer = null;
					}
				}
			}
		}.start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		inFocus = false;
		if (mCountDownTimer != null) {
			mCountDownTimer.pause();
			resumeCounter = true;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		inFocus = true;
		if (mCountDownTimer != null && resumeCounter) {
			mCountDownTimer.resume();
		}
	}


	/**
	 * If the system says a rationale is due for either permission, a dialog explains it and its Ok
	 * button makes the request; otherwise the request goes out at once. Both paths use
	 * PERMISSION_REQUEST, so the result arrives in onRequestPermissionsResult.
	 */
	private void requestPermissions() {
		if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) ||
			ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {

			AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
			builder.setTitle(getString(R.string.permission_have_to));
			builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					ActivityCompat.requestPermissions(MainActivity.this, PERMISSION_LIST, PERMISSION_REQUEST);
				}
			});
			builder.create().show();
		} else {

			ActivityCompat.requestPermissions(MainActivity.this, PERMISSION_LIST, PERMISSION_REQUEST);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == PERMISSION_REQUEST) {
			if (grantResults.length == 2 && (grantResults[0] == PackageManager.PERMISSION_DENIED || grantResults[1] == PackageManager.PERMISSION_DENIED)) {
				appIsUsable = false;

				// Permissions permanently denied: offer to open the app settings
				if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0]) &&
					!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[1])) {
					AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
					builder.setTitle(getString(R.string.permission_have_to));
					builder.setNegativeButton("Settings", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Opens this app's details page in settings as a new task, kept out of
							// history and recents.
							Intent i = new Intent();
							i.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
							i.addCategory(Intent.CATEGORY_DEFAULT);
							i.setData(Uri.parse("package:" + getPackageName()));
							i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
							i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
							startActivity(i);
						}
					});
					builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});
					builder.create().show();
				}
			} else if (grantResults.length == 2 && (grantResults[0] == PackageManager.PERMISSION_GRANTED ||
				grantResults[1] == PackageManager.PERMISSION_GRANTED)) {

				Log.v("PERMISSION_TEST", "wams instantiate 1");
				appIsUsable = true;

				// Resumes the action the user originally tapped, so one tap leads to the picker
				// once access is granted.
				if (MODE_SELECTED == MODE_CAMERA) {
					openCamera();
				} else {
					openGallery();
				}

			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		if (savedInstanceState != null) {
			selectedImagePath = savedInstanceState.getString("selectedImagePath");
		}
		ThaliaAdManager.getInstance().setContext(this, this, this);
		ThaliaAdManager.getInstance().setLogOnOff(true);
		ThaliaAdManager.getInstance().loadNativeAd(this);
		ThaliaAdManager.getInstance().loadAllInterstitials();

		ThaliaAdManager.getInstance().setTestDevice("YOUR_TEST_DEVICE_ID");

		// Runtime permissions only exist from Android M; below it they are granted at install.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
				ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				appIsUsable = false;
			} else {
				appIsUsable = true;
			}
		} else {
			appIsUsable = true;
		}
		initLoading();
		getMetrics();
		initialize();
		initImageLoader();
	}

	/**
	 * RGB_565 stores 2 bytes per pixel instead of 4, and WeakMemoryCache lets cached bitmaps be
	 * collected under memory pressure; the shared loader singleton is initialised with this
	 * config.
	 */
	private void initImageLoader() {
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
			.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();

		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
			.defaultDisplayImageOptions(defaultOptions)
			.memoryCache(new WeakMemoryCache())
			.build();

		imageLoader = ImageLoader.getInstance();
		imageLoader.init(config);
	}

	private void initialize() {
		NativeHolder = findViewById(R.id.native_holder);
		Banner = findViewById(R.id.BannerHolder);
		galleryButton = findViewById(R.id.button_gallery);
		cameraButton = findViewById(R.id.button_camera);
		moreAppsButton = findViewById(R.id.more_apps_button);

		TextView privacyPolicy = findViewById(R.id.privacy_policy_text);

		privacyPolicy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, PrivacyPolicyActivity.class));
			}
		});

		galleryButton.setOnClickListener(this);
		cameraButton.setOnClickListener(this);
		moreAppsButton.setOnClickListener(this);

		cropImageView = findViewById(R.id.cropImageView);
		// Runs after the async crop started from the crop button. Every result path re-enables that
		// button.
		cropImageView.setOnCropImageCompleteListener(new CropImageView.OnCropImageCompleteListener() {
			@Override
			public void onCropImageComplete(CropImageView view, CropImageView.CropResult result) {
				if (result != null) {
					try {
						Bitmap tempBitmap = result.getBitmap();

						int tempWidth = result.getCropRect().width();
						int tempHeight = result.getCropRect().height();
						int tempNewWidth;
						int tempNewHeight;

						// Scale the cropped image to fit the screen, keeping its aspect ratio
						if (tempHeight > tempWidth) {
							tempNewHeight = screenHeight;
							tempNewWidth = (int) Math.floor(screenHeight/((float) tempHeight/tempWidth));
						} else if (tempWidth > tempHeight) {
							tempNewWidth = screenWidth;
							tempNewHeight = (int) Math.floor(screenWidth/((float) tempWidth/tempHeight));
						} else {
							tempNewWidth = screenWidth;
							tempNewHeight = screenWidth;
						}

						// Filtering is off, so scaling picks nearest pixels rather than blending
						// them.
						tempBitmap = Bitmap.createScaledBitmap(tempBitmap, tempNewWidth, tempNewHeight, false);
						String filePath = Helper.saveBitmapToInternalMemory(MainActivity.this, tempBitmap);

						Log.v("CROP_SCALE_TEST", tempBitmap.getWidth() + "x" + tempBitmap.getHeight());

						Intent intent = new Intent(MainActivity.this, EditorActivity.class);

						// The editor receives the saved file's path plus the scaled width and
						// height.
						intent.putExtra("selectedImagePath", filePath);

						intent.putExtra("croppedW", tempNewWidth);
						intent.putExtra("croppedH", tempNewHeight);

						// Closing the overlay before starting the editor means returning to this
						// screen shows the pickers, not the old crop.
						cropHolder.setVisibility(View.INVISIBLE);
						cropOpened = false;
						cropButton.setClickable(true);
						startActivity(intent);

					} catch (Exception exception) {
						cropButton.setClickable(true);
						Toast.makeText(getApplicationContext(), "An error has occured, please try again.", Toast.LENGTH_SHORT).show();
					}
				} else {
					cropHolder.setVisibility(View.INVISIBLE);
					cropOpened = false;
					cropButton.setClickable(true);
					Toast.makeText(getApplicationContext(), "An error has occured. Please try again.", Toast.LENGTH_SHORT).show();
				}
			}
		});
		cropRotateLeft = findViewById(R.id.rotate_left);
		cropRotateLeft.setOnClickListener(this);
		cropRotateRight = findViewById(R.id.rotate_right);
		cropRotateRight.setOnClickListener(this);

		cropHolder = findViewById(R.id.crop_holder);
		cropHolder.setVisibility(View.GONE);
		cropButton = findViewById(R.id.crop_button);
		cropButton.setOnClickListener(this);
		cropOpened = false;
	}

	/**
	 * The values are stored in the static fields so every later crop and decode uses the same
	 * bounds.
	 */
	private void getMetrics()
	{
		DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();

		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
	}

	/**
	 * Decodes the image with the screen size as bounds, allows a free aspect ratio, then shows the
	 * overlay and sets cropOpened for back handling. An IOException leaves the overlay closed and
	 * is only logged.
	 */
	private void doCrop(Uri chosenImageUri) {
		try {
			Bitmap bitmap = Helper.decodeSampledBitmap(MainActivity.this, chosenImageUri, screenWidth, screenHeight);
			cropImageView.setFixedAspectRatio(false);
			cropImageView.getCropRect();
			cropImageView.setImageBitmap(bitmap);

			cropHolder.setVisibility(View.VISIBLE);
			cropOpened = true;
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Does nothing on a device without a camera. The photo's absolute path is kept in
	 * selectedImagePath because onActivityResult rebuilds the URI from it. From Android N a
	 * FileProvider content URI is used, since passing file URIs to other apps is not allowed
	 * there. Any exception is only logged, so no camera opens.
	 */
	private void openCamera() {
		if (Helper.deviceHasCamera(getApplicationContext())) {
			Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			Uri tempChosenImageUri;

			try {
				File photoFile = Helper.createImageFile();

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
					tempChosenImageUri = FileProvider.getUriForFile(MainActivity.this, getString(R.string.app_id_string), photoFile);
				} else {
					tempChosenImageUri = Uri.fromFile(photoFile);
				}
				selectedImagePath = photoFile.getAbsolutePath();
				takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, tempChosenImageUri);
				startActivityForResult(takePictureIntent, MODE_CAMERA);

			} catch (Exception exception) {
				exception.printStackTrace();
			}
		}
	}

	/**
	 * If starting the pick intent throws, for example when no app handles it, it falls back to a
	 * chooser with the same intent.
	 */
	private void openGallery() {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");

		try {
			startActivityForResult(intent, MODE_GALLERY);
		} catch (Exception exception) {
			startActivityForResult(Intent.createChooser(intent, "Select Photo"), MODE_GALLERY);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case MODE_CAMERA:
					try {
						// The media scan broadcast makes the new photo visible to other apps
						// before it is cropped from the same URI.
						Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);

						// If selectedImagePath is null, for example when it was never restored,
						// this constructor throws and the catch finishes the activity.
						File file = new File(selectedImagePath);

						Uri outputFileUri;
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
							outputFileUri = FileProvider.getUriForFile(MainActivity.this, getString(R.string.app_id_string), file);
						} else {
							outputFileUri = Uri.fromFile(file);
						}

						intent.setData(outputFileUri);
						sendBroadcast(intent);

						doCrop(outputFileUri);
					} catch (Exception exception) {
						finish();
					}
					break;
				case MODE_GALLERY:
					// The gallery result is used only when both the intent and its data URI are
					// present.
					if (data != null) {
						chosenImageUri = data.getData();
						if (chosenImageUri != null) {
							doCrop(chosenImageUri);
						}
					}
					break;
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The camera may outlive this activity; onActivityResult needs the photo's path.
		outState.putString("selectedImagePath", selectedImagePath);
	}

	@Override
	public void onBackPressed() {
		if (cropOpened) {
			cropHolder.setVisibility(View.INVISIBLE);
			cropOpened = false;
			cropButton.setClickable(true);
		} else {
			if (!ThaliaAdManager.getInstance().showExitInterstitial(Integer.parseInt(getString(R.string.Exit)), this)) {
				finish();
			}
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.button_camera:
				if (appIsUsable) {
					openCamera();
				} else {
					MODE_SELECTED = MODE_CAMERA;
					requestPermissions();
				}
				break;
			case R.id.button_gallery:
				if (appIsUsable) {
					openGallery();
				} else {
					MODE_SELECTED = MODE_GALLERY;
					requestPermissions();
				}
				break;
			case R.id.crop_button:
				cropImageView.getCroppedImageAsync();
				cropButton.setClickable(false);
				break;
			case R.id.more_apps_button:
				startActivity(new Intent(this, PromoWall.class));
				break;
			case R.id.rotate_left:
				cropImageView.rotateImage(-90);
				break;
			case R.id.rotate_right:
				cropImageView.rotateImage(90);
				break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mUnifiedNativeAd != null) {
			mUnifiedNativeAd.destroy();
		}
	}

	@Override
	public void interstitialClosed(int inter) {
		if (inter == getResources().getInteger(R.integer.Exit)) {
			finish();
		} else {
			avi.hide();
			showAppStart = false;
			loadingHolder.setVisibility(View.GONE);
			if (mCountDownTimer != null) {
				mCountDownTimer.cancel();
				mCountDownTimer = null;
			}
		}
	}

	@Override
	public void nativeLoaded(UnifiedNativeAd nativeAd) {
		if (mUnifiedNativeAd != null) {
			mUnifiedNativeAd.destroy();
		}
		UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.native_ad_app_install, null);
		mUnifiedNativeAd = nativeAd;
		Log.e("Native", "ID: " + mUnifiedNativeAd.toString());
		try {
			populateUnifiedNativeAdView(mUnifiedNativeAd, adView);
			if (NativeHolder != null) {
				// Clearing the holder first means it contains only the newest ad view.
				NativeHolder.removeAllViews();
				NativeHolder.addView(adView);
				NativeHolder.setVisibility(View.VISIBLE);
				Log.e("NATIVE", "ADDED!");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Video ads use the media view and hide the image view; other ads show their first image and
	 * hide the media view. If there is no image, the exception is caught and the image stays
	 * empty. setNativeAd comes last, after the headline, body and call-to-action views are
	 * assigned and filled.
	 */
	private void populateUnifiedNativeAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
		VideoController vc = nativeAd.getVideoController();
		vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
			@Override
			public void onVideoEnd() {
				super.onVideoEnd();
			}
		});

		MediaView mediaView = adView.findViewById(R.id.mediaView);
		ImageView mainImageView = adView.findViewById(R.id.imgMainImage);

		if (vc.hasVideoContent()) {
			adView.setMediaView(mediaView);
			mainImageView.setVisibility(View.GONE);
		} else {
			adView.setImageView(mainImageView);
			mediaView.setVisibility(View.GONE);
			try {
				List<NativeAd.Image> images = nativeAd.getImages();
				mainImageView.setImageDrawable(images.get(0).getDrawable());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		adView.setHeadlineView(adView.findViewById(R.id.txtTittle));
		adView.setBodyView(adView.findViewById(R.id.txtBody));
		adView.setCallToActionView(adView.findViewById(R.id.btnCTA));

		((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
		((TextView) adView.getBodyView()).setText(nativeAd.getBody());
		((Button)adView.getCallToActionView()).setText(nativeAd.getCallToAction());
		adView.setNativeAd(nativeAd);
	}

	@Override
	public void interstitialLoaded(boolean isLoaded) {
		Log.v("TIMER_TEST", "interstitialLoaded " + isLoaded);
		if (minTimePassed) {
			if (isLoaded && showAppStart ) {
				Log.v("TIMER_TEST", "interstitialLoaded 3sec show ad");
				ThaliaAdManager.getInstance().showStartInterstitial(this);
			} else {
				Log.v("TIMER_TEST", "interstitialLoaded 3sec don't show ad");
				showAppStart = false;
				loadingHolder.animate().alpha(0).setDuration(500).setListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						super.onAnimationEnd(animation);
						loadingHolder.setVisibility(View.GONE);
					}
				});
				if (mCountDownTimer != null) {
					mCountDownTimer.cancel();
					mCountDownTimer = null;
				}
			}
		} else {
			Log.v("TIMER_TEST", "interstitialLoaded < 3sec");
			if (isLoaded) {
				startIsLoaded = 1;
			} else {
				startIsLoaded = 2;
			}
		}
	}
}
