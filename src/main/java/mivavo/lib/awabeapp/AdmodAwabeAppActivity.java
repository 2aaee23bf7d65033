/*
 * Dialog-style activity that promotes one app, passed in as an AppEntry extra. Before drawing
 * anything, onCreate bumps two stored counters: one keyed by the entry's package and one total ad
 * count. A tap on the icon, name, description or install button opens the market for that package
 * and closes the dialog. Cancel only closes it. Back presses and touches outside the window are
 * ignored. The icon is loaded through the shared ImageLoader singleton, which this activity
 * initializes with the same settings AwabeAppActivity uses.
 */
package mivavo.lib.awabeapp;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivavo.library.R;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import mivavo.lib.common.UtilFunction;
import mivavo.lib.controler.ReferenceControl;

public class AdmodAwabeAppActivity extends Activity {
	public final static int NUM_ADS_APP = 1;
	private AppEntry entry = new AppEntry();
	/**
	 * Key under which callers put the serializable AppEntry that onCreate reads back.
	 */
	public static final String EXTRA_APP_ENTRY = "EXTRA_APP_ENTRY";

	ImageView imgIconApp;
	TextView tvAppName;
	TextView tvAppDes;
	ImageLoader imageloader;
	DisplayImageOptions optionsImage = new DisplayImageOptions.Builder()
			.showImageOnFail(R.drawable.ic_android_app)
			.showImageOnLoading(R.drawable.ic_android_app).cacheOnDisk(true)
			.cacheInMemory(true).considerExifParams(true).build();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		entry = (AppEntry) getIntent().getSerializableExtra(
				EXTRA_APP_ENTRY);
		// With no entry there is nothing to show, so the activity closes. The return is needed
		// because finish() does not stop onCreate, and every later line dereferences entry.
		if(entry == null){
			finish();
			return;
		}
		// Per-package view count stored under the package name itself: reads the current value and
		// writes it plus one, e.g. 2 becomes 3.
		ReferenceControl.putIntValue(this, entry.getStrpackage(),
				ReferenceControl.getIntValue(this,
						entry.getStrpackage()) + 1);
		// Window features must be requested before setContentView, so this order is required.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_admod_appawabe);
		// Width comes from getSreenWidth with the fraction 0.9; height wraps the content.
		getWindow().setLayout(
				UtilFunction.getSreenWidth(this, 0.9),
				WindowManager.LayoutParams.WRAP_CONTENT);
		// Together with the empty onBackPressed, this leaves the buttons and taps on the app as
		// the only ways to close the dialog.
		setFinishOnTouchOutside(false);
		imgIconApp = (ImageView) findViewById(R.id.img_icon_app);
		tvAppName = (TextView) findViewById(R.id.tv_title);
		tvAppDes = (TextView) findViewById(R.id.tv_des);

		tvAppName.setText(entry.getName());
		tvAppDes.setText(entry.getDes());
		findViewById(R.id.tv_cancel).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
		findViewById(R.id.tv_install).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						UtilFunction.gotoAppMarket(
								AdmodAwabeAppActivity.this,
								entry.getStrpackage());
						finish();
					}
				});
		tvAppName.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UtilFunction.gotoAppMarket(
						AdmodAwabeAppActivity.this,
						entry.getStrpackage());
				finish();
			}
		});
		tvAppDes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UtilFunction.gotoAppMarket(
						AdmodAwabeAppActivity.this,
						entry.getStrpackage());
				finish();
			}
		});
		imgIconApp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UtilFunction.gotoAppMarket(
						AdmodAwabeAppActivity.this,
						entry.getStrpackage());
				finish();
			}
		});
		// get image loader
		initImageLoader(this);
		// imageloader was set by initImageLoader just above. optionsImage shows the bundled app
		// icon while loading and if loading fails.
		if (imageloader != null) {
			imageloader.displayImage(entry.getLinkIcon(),
					imgIconApp, optionsImage);
		}
		// Total ad counter, raised once per shown dialog regardless of package.
		ReferenceControl
				.setNumAdsApp(
						this,
						ReferenceControl.getNumAdsApp(this) + 1);
	}

	/**
	 * Empty body swallows the back key so the dialog cannot be dismissed that way.
	 */
	@Override
	public void onBackPressed() {
	}

	@Override
	public void finish() {
		super.finish();
	}

	/**
	 * Configures the process-wide ImageLoader singleton: two download threads in FIFO order, a 1
	 * MB (1024 * 1024) LRU memory cache, and fade-in display with no disk cache by default. The
	 * library ignores a second init on an already configured instance, so whichever screen
	 * initializes first decides the settings.
	 */
	private void initImageLoader(Context context) {
		DisplayImageOptions display_options = new DisplayImageOptions.Builder()
				.resetViewBeforeLoading(true)
				.displayer(new FadeInBitmapDisplayer(500))
				.delayBeforeLoading(50).cacheInMemory(true).cacheOnDisk(false)
				.considerExifParams(false).bitmapConfig(Bitmap.Config.ARGB_8888)
				.handler(new Handler()).build();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				.threadPoolSize(2)
				.threadPriority(Thread.NORM_PRIORITY - 1)
				.tasksProcessingOrder(QueueProcessingType.FIFO)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new LruMemoryCache(1024 * 1024))
				.memoryCacheSize(1024 * 1024).memoryCacheSizePercentage(13)
				.imageDownloader(new BaseImageDownloader(context))
				.defaultDisplayImageOptions(display_options).build();
		ImageLoader.getInstance().init(config);
		imageloader = ImageLoader.getInstance();
	}
}
