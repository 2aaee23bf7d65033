/*
 * Hosts the app's main screen: a toolbar, a side menu and one fragment area whose content the menu
 * switches. A menu tap toggles the menu through helper, then a one-off Timer waits 300 ms; for a
 * screen change the timer stores a mode in typeChangeFragment and sends an empty message to
 * handerChangeFragment, whose callback builds the matching fragment on the main thread. Other
 * entries share, rate, send feedback or open activities straight from the timer. Public static
 * members hold the image loader and a text-to-speech engine, set up by initImageLoader and
 * initializeTTS and used through speakLanguageLocale and shutdownTTS.
 */
package com.mivavo.learningkorean;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.awabe.turkishvocabulary.R;
import com.mivavo.learningkorean.common.Def;
import com.mivavo.learningkorean.common.Util;
import com.mivavo.learningkorean.controller.ReferenceControl;
import com.mivavo.learningkorean.entry.GeneralEntry;
import com.mivavo.learningkorean.fragment.CommunicateFragment;
import com.mivavo.learningkorean.fragment.FavoriteFragment;
import com.mivavo.learningkorean.fragment.SettingFragment;
import com.mivavo.learningkorean.fragment.TestCommunicateFragment;
import com.mivavo.learningkorean.fragment.TestVocabularyFragment;
import com.mivavo.learningkorean.fragment.VocabularyFragment;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import mivavo.lib.awabeapp.AwabeAppActivity;
import mivavo.lib.base.BaseActionBarActivity;
import mivavo.lib.common.UtilFunction;
import mivavo.lib.common.UtilLanguage;
import mivavo.lib.materialdesign.menu.MaterialMenuDrawable;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import other.extras.toolbar.BaseActivityHelper;
import other.extras.toolbar.MaterialMenuIconToolbar;

public class HomeActivity extends BaseActionBarActivity implements View.OnClickListener {
	
	ListView				list;
	ArrayList<GeneralEntry>	lstcategory;
	GeneralEntry			Entry			= new GeneralEntry();
	LinearLayout			menu_app_awabe, menu_phrase, menu_email, menu_rating, menuSetting, menu_fav;
	Toolbar 				toolbar;
	
	/**
	 * Opens and closes the side menu; it is created in setUpMenu and used by the navigation button
	 * and every menu entry.
	 */
	protected BaseActivityHelper			helper;
	private MaterialMenuIconToolbar			materialMenu;
	
	/**
	 * Set by initImageLoader to the library's shared instance.
	 */
	public static ImageLoader	imageloader;
	
	/**
	 * Only read by the Handler callback, which runs after a menu tap has set the value; the first
	 * screen comes from initFragment instead.
	 */
	int typeChangeFragment = Def.TYPE_CHANGE_FRAGMENT_TEST_COMMUNICATE;// 0 = Communicate fragment; 1 = Test Communicate fragment, 2 = Vocabulary fragment,
								// 3 = Test Vocabulary fragment, 4 = favorite fragment, 5 = setting fragment, 6 = dictionary

	Handler handerChangeFragment = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg)
		{
			// The message carries no data: the mode was stored just before sending. The Handler is
			// built while the activity is constructed, on the main thread, so fragment replacement
			// runs there and not on the Timer thread.
			switch (getTypeChangeFragment())
			{
			case Def.TYPE_CHANGE_FRAGMENT_COMMUNICATE:		// Communicate fragment
				changeFragment(new CommunicateFragment());
				break;
				
			case Def.TYPE_CHANGE_FRAGMENT_TEST_COMMUNICATE:		// Test communicate Fragment
				changeFragment(new TestCommunicateFragment());
				break;
				
			case Def.TYPE_CHANGE_FRAGMENT_VOCABULARY:		// Vocabulary fragment
				changeFragment(new VocabularyFragment());
				break;
				
			case Def.TYPE_CHANGE_FRAGMENT_TEST_VOCABULARY:		// Test Vocabulary Fragment
				changeFragment(new TestVocabularyFragment());
			break;
				
			case Def.TYPE_CHANGE_FRAGMENT_FAVORITE:		// Favorite fragment
				changeFragment(new FavoriteFragment());
			break;
				
			case Def.TYPE_CHANGE_FRAGMENT_SETTING:		// Setting fragment
				changeFragment(new SettingFragment());
			break;
				
			// Opens the dictionary with an empty word.
			case Def.TYPE_OPEN_ENGLISH_DICTIONARY:		// dictionary
				UtilFunction.transEnglishWithDict(HomeActivity.this, "");
				break;
			default:
				break;
			}
			// Returning false lets the Handler's own handleMessage run as well, which does nothing
			// here.
			return false;
		}
	});
	
	
	public int getTypeChangeFragment()
	{
		return typeChangeFragment;
	}

	public void setTypeChangeFragment(int typeChangeFragment)
	{
		this.typeChangeFragment = typeChangeFragment;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		UtilLanguage.updateLanguage(this);
		Util.changeSystemStatusBar(R.color.main_awabe_status_bar, this);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		setContentView(R.layout.activity_home);

		toolbar = (Toolbar) findViewById(R.id.toolbar);
		
		menu_app_awabe = (LinearLayout) findViewById(R.id.menu_app_awabe);
		menu_phrase = (LinearLayout) findViewById(R.id.menu_communicate);
		menu_fav = (LinearLayout) findViewById(R.id.menu_fav);
		menu_rating = (LinearLayout) findViewById(R.id.menu_rating);
		menu_email = (LinearLayout) findViewById(R.id.menu_mail);
		menuSetting = (LinearLayout) findViewById(R.id.menu_setting);
		
		menu_app_awabe.setOnClickListener(this);
		menu_phrase.setOnClickListener(this);
		menu_fav.setOnClickListener(this);
		menu_rating.setOnClickListener(this);
		menu_email.setOnClickListener(this);
		menuSetting.setOnClickListener(this);
		findViewById(R.id.ln_menu_header).setOnClickListener(this);
		findViewById(R.id.menu_test_communicate).setOnClickListener(this);
		findViewById(R.id.menu_share).setOnClickListener(this);
		findViewById(R.id.menu_vocabulary).setOnClickListener(this);
		findViewById(R.id.menu_test_vocabulary).setOnClickListener(this);
		findViewById(R.id.img_search).setOnClickListener(this);
		
		// setUpHeader's navigation listener uses helper, which setUpMenu creates; this holds
		// because the listener only runs on a later tap.
		setUpHeader();
		setUpMenu();
		initFragment();
		Util.setAlarmLearnDaily(this, Def.NUM_DAY_ALARM_LEARN_DAILY);
		Util.setAlarmLearnWordFav(this);
		initAds(true, true, false);
		// Runs on every creation of this screen and replaces the static imageloader reference.
		initImageLoader(this);
		// Any engine left in the static field by an earlier instance is shut down inside
		// initializeTTS.
		initializeTTS(this);
	}

	public void translate(String content) {
		// Starts a screen by action name, passing the word and the target code "vi", with a zoom
		// animation.
		Intent intent = new Intent(
				"com.mivavo.toeic.DictionaryActivity");
		intent.putExtra("EXTRA_WORD_TRANSLATE", content);
		intent.putExtra("EXTRA_TO_TRANSLATE", "vi");
		startActivity(intent);
		overridePendingTransition(R.animator.zoom_enter, R.animator.zoom_exit);
	}

	/**
	 * Khởi tạo fragment show lên lúc đầu tiên
	 */
	private void initFragment()
	{
		// -1 means the extra is absent, which opens Vocabulary; any other value opens Favorite at
		// that position.
		int posReminder = getIntent().getIntExtra("EXTRA_PHRASE_ENTRY_POS", -1);
		if(posReminder == -1){
			changeFragment(new VocabularyFragment());
		} else {
			changeFragment(FavoriteFragment.newInstance(posReminder));
		}
	}

	private void setUpHeader()
	{
		setSupportActionBar(toolbar);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view)
			{
				// Passing the current state toggles the menu: open becomes closed and closed
				// becomes open.
				helper.changeStatus(helper.getState());
			}
		});
		findViewById(R.id.img_translate).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				UtilFunction.startComboTranslate(HomeActivity.this);
			}
		});
	}

	private void setUpMenu()
	{
		// The menu icon is drawn in white and bound to the toolbar by the id that getToolbarViewId
		// returns.
		materialMenu = new MaterialMenuIconToolbar(this, Color.WHITE, MaterialMenuDrawable.Stroke.THIN)
		{
			@Override public int getToolbarViewId()
			{
				return R.id.toolbar;
			}
		};
		materialMenu.setNeverDrawTouch(false);

        helper = new BaseActivityHelper();
        helper.init(getWindow().getDecorView(), materialMenu);

        // Menu width is a share of the screen: 55% in landscape, 66% on a portrait tablet, 77% on
        // a portrait phone; e.g. 1080 px at 0.77 is 831.6, cast down to 831.
        DisplayMetrics dm = getResources().getDisplayMetrics();
		View root = findViewById(R.id.menu);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)root.getLayoutParams();
		layoutParams.height = LayoutParams.MATCH_PARENT;
		if(UtilFunction.isLandScape(this)){
			layoutParams.width = (int) (dm.widthPixels * 0.55);
		} else {
			if(UtilFunction.isTablet(this)){
				layoutParams.width = (int) (dm.widthPixels * 0.66);
			} else {
				layoutParams.width = (int) (dm.widthPixels * 0.77);
			}
		}
		root.setLayoutParams(layoutParams);

		// The dictionary entry is shown and wired only when the learning language code is "en";
		// otherwise it stays hidden with no listener.
		if(Def.getLanguageCodeLearning(this).equals("en")){
			findViewById(R.id.menu_english_dictionary).setVisibility(View.VISIBLE);
			findViewById(R.id.menu_english_dictionary).setOnClickListener(this);
		} else {
			findViewById(R.id.menu_english_dictionary).setVisibility(View.GONE);
		}
	}

	private void changeFragment(Fragment fragmentChange){
		// replace() removes whatever is in main_fragment, and with no addToBackStack the back key
		// does not return to the previous fragment.
		getFragmentManager()
				.beginTransaction()
				.replace(R.id.main_fragment, fragmentChange, "fragment")
				.setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
				.commit();
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.menu_communicate:     // communicate
			// Same for each menu entry: toggle the menu now and act 300 ms later on a Timer
			// thread; view work then goes through handerChangeFragment.
			helper.changeStatus(helper.getState());
			new Timer().schedule(
					new TimerTask() {

						@Override
						public void run()
						{
							setTypeChangeFragment(Def.TYPE_CHANGE_FRAGMENT_COMMUNICATE);
							handerChangeFragment.sendEmptyMessage(0);
						}
					}, 
					300);

			break;
		case R.id.menu_test_communicate:    //	test communicate
			helper.changeStatus(helper.getState());
			new Timer().schedule(
					new TimerTask() {

						@Override
						public void run()
						{
							setTypeChangeFragment(Def.TYPE_CHANGE_FRAGMENT_TEST_COMMUNICATE);
							handerChangeFragment.sendEmptyMessage(0);
						}
					}, 
					300);

			break;
			
		case R.id.menu_vocabulary:		// vocabulary
			helper.changeStatus(helper.getState());
			new Timer().schedule(
					new TimerTask() {

						@Override
						public void run()
						{
							setTypeChangeFragment(Def.TYPE_CHANGE_FRAGMENT_VOCABULARY);
							handerChangeFragment.sendEmptyMessage(0);
						}
					}, 
					300);


			break;
			
		case R.id.menu_test_vocabulary:		// test vocabulary
			helper.changeStatus(helper.getState());
			new Timer().schedule(
					new TimerTask() {

						@Override
						public void run()
						{
							setTypeChangeFragment(Def.TYPE_CHANGE_FRAGMENT_TEST_VOCABULARY);
							handerChangeFragment.sendEmptyMessage(0);
						}
					}, 
					300);
			break;
			
		case R.id.menu_fav: // favorite
			helper.changeStatus(helper.getState());
			new Timer().schedule(
					new TimerTask() {

						@Override
						public void run()
						{
							setTypeChangeFragment(Def.TYPE_CHANGE_FRAGMENT_FAVORITE);
							handerChangeFragment.sendEmptyMessage(0);
						}
					}, 
					300);

			break;
		case R.id.menu_english_dictionary:
			helper.changeStatus(helper.getState());
			new Timer().schedule(
					new TimerTask() {

						@Override
						public void run()
						{
							setTypeChangeFragment(Def.TYPE_OPEN_ENGLISH_DICTIONARY);
							handerChangeFragment.sendEmptyMessage(0);
						}
					}, 
					300);
			break;

		case R.id.menu_share: // share

			helper.changeStatus(helper.getState());
			new Timer().schedule(
					new TimerTask() {

						@Override
						public void run()
						{
							// Share, app list, rating and feedback run directly in the Timer task
							// rather than through the Handler.
							UtilFunction.share(HomeActivity.this, getString(R.string.app_name),
									getString(R.string.app_des));
						}
					}, 
					300);

			break;
		case R.id.menu_app_awabe:// app awabe list
			helper.changeStatus(helper.getState());

			new Timer().schedule(
					new TimerTask() {

						@Override
						public void run()
						{
							Intent intent = new Intent(HomeActivity.this,
									AwabeAppActivity.class);
							startActivity(intent);
						}
					}, 
					300);

			break;
		case R.id.menu_rating:// Rating

			helper.changeStatus(helper.getState());
			new Timer().schedule(
					new TimerTask() {

						@Override
						public void run()
						{
							UtilFunction.gotoAppMarket(HomeActivity.this,
									getPackageName());
						}
					}, 
					300);

			break;
		case R.id.menu_mail: // feedback

			helper.changeStatus(helper.getState());
			new Timer().schedule(
					new TimerTask() {

						@Override
						public void run()
						{
							// Subject is the app name, " - ", and the learning language, sent to
							// the address in email_deverloper.
							String mailtitle = getString(R.string.app_name) + " - " + Util.getLanguageLearning(HomeActivity.this);
							UtilFunction.sendFeedback(HomeActivity.this, mailtitle,
									getString(R.string.email_deverloper));
						}
					}, 
					300);

			break;
			
		case R.id.menu_setting:	// setting
			helper.changeStatus(helper.getState());
			new Timer().schedule(
					new TimerTask() {

						@Override
						public void run()
						{
							setTypeChangeFragment(Def.TYPE_CHANGE_FRAGMENT_SETTING);
							handerChangeFragment.sendEmptyMessage(0);
						}
					}, 
					300);
			break;
		case R.id.img_search:
			// Search opens at once, without toggling the menu or waiting.
			startActivity(new Intent(this, SearchActivity.class));
			break;
		default:
			break;
		}
	}
	
	/**
	 * Images are cached in memory only, never on disk, loaded by two threads in first-in-first-out
	 * order, with a 1 MiB LRU cache and a 500 ms fade-in.
	 */
	@SuppressWarnings("deprecation")
	public static void initImageLoader(Context context)
	{
		// DisplayImageOptions
		DisplayImageOptions display_options = new DisplayImageOptions.Builder()
				.resetViewBeforeLoading(true)
				.displayer(new FadeInBitmapDisplayer(500))
				.delayBeforeLoading(50)
				.cacheInMemory(true)
				.cacheOnDisk(false)
				.considerExifParams(false)
				.bitmapConfig(Bitmap.Config.ARGB_8888)
				.handler(new Handler())
				.build();

		// Init ImageLoaderConfiguration
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				.threadPoolSize(2)
				.threadPriority(4)
				.tasksProcessingOrder(QueueProcessingType.FIFO)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new LruMemoryCache(1 * 1024 * 1024))
				.memoryCacheSize(1 * 1024 * 1024).memoryCacheSizePercentage(13)
				.imageDownloader(new BaseImageDownloader(context))
				.defaultDisplayImageOptions(display_options)
				.build();

		// Initialize ImageLoader with created configuration. Do it once.
		ImageLoader.getInstance().init(config);

			// Kept in a static field so callers can reach the loader without an activity
			// reference.
			imageloader = ImageLoader.getInstance();
	}
	
	/**
	 * Phrase fragment nói từ/câu
	 */
	static TextToSpeech tts = null;
	/**
	 * Set from onInit, which the engine calls asynchronously, so until then speakLanguageLocale
	 * does nothing; shutdownTTS does not reset it, which is why tts is also checked for null.
	 */
	static boolean isTTSInitialized = false;
	
	public void initializeTTS(Context mContext)
	{
		// A recreated screen replaces the engine of the one before, which is shut down first.
		shutdownTTS();
		try
		{
			// A constructor failure is only logged, leaving tts null and speech off.
			tts = new TextToSpeech(mContext,
					new TextToSpeech.OnInitListener() {

						@Override
						public void onInit(int status)
						{
							if (status == TextToSpeech.SUCCESS)
							{
								isTTSInitialized = true;
								Log.d("TTS",
										"isTTSInitialized = true;");
							}
							else
							{
								isTTSInitialized = false;
								Log.d("TTS",
										"isTTSInitialized = false;");
							}
						}
					});
		}
		catch (Exception e)
		{
			Log.e("TTS", "initializeTTS : " + e.toString());
		}
	}

	public static void speakLanguageLocale(Context mContext, String txt)
	{
		// Both checks are needed: the engine may not have finished starting, or may already be
		// shut down.
		if (isTTSInitialized && tts != null)
		{
			try
			{
				// The locale comes from the learning language code held by ReferenceControl.
				Locale currentLocale = new Locale(ReferenceControl.getLanguageCodeLearning(mContext));

				// If that language is unsupported, the engine keeps its current language and still
				// speaks the text.
				if (tts.isLanguageAvailable(currentLocale) >= TextToSpeech.LANG_AVAILABLE)
				{
					tts.setLanguage(currentLocale);
				}

				// Slower than normal speech, and QUEUE_FLUSH drops anything still being spoken so
				// only the newest text is heard.
				tts.setSpeechRate(0.6f);
				tts.speak(txt, TextToSpeech.QUEUE_FLUSH, null);
			}
			catch (Exception e)
			{
				Log.e("TTS", "speakUSLocale: " + e.toString());
			}
		}
	}

	public static void shutdownTTS()
	{
		if (tts != null)
		{
			try
			{
				// Errors while shutting down are ignored; the field is cleared either way.
				tts.shutdown();
			}
			catch (Exception e)
			{
			}
			tts = null;
		}
	}

	
	@Override
	public void finish() {
		// The engine is released before the activity finishes, so a later speakLanguageLocale call
		// does nothing until initializeTTS runs again.
		shutdownTTS();
		super.finish();
	}
}
