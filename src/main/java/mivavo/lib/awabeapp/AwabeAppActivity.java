/*
 * Screen listing promoted apps. onCreate starts an AwabeAppController task with message id 0 on
 * the thread-pool executor. The task copies and reads the app database off the main thread and
 * posts a WebserviceMess back to the handler, which wraps its data list in an AwabeAppAdapter. The
 * static imageloader set here is read by that adapter to fetch icons. Because the handler runs on
 * the main thread, the reply is only handled after onCreate returns. By then initImageLoader has
 * already run, even though getData is called first.
 */
package mivavo.lib.awabeapp;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import com.mivavo.library.R;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import mivavo.lib.common.UtilFunction;
import mivavo.lib.common.UtilLanguage;
import mivavo.lib.common.WebserviceMess;

import java.util.ArrayList;

public class AwabeAppActivity extends Activity {

	ListView list;
	AwabeAppAdapter adapter;
	ArrayList<AppEntry> lstapp;
	AppEntry entry = new AppEntry();
	public static ImageLoader imageloader;

	/**
	 * Created during activity construction on the main thread, so replies are delivered to the UI
	 * thread where the ListView may be touched.
	 */
	Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message ms) {
			WebserviceMess ws = (WebserviceMess) ms.obj;
			// A null payload leaves the list empty. The data is cast unchecked to an AppEntry
			// list, which AwabeAppController produces for id 0.
			if (ws != null) {
				lstapp = (ArrayList<AppEntry>) ws.getData();
				adapter = new AwabeAppAdapter(AwabeAppActivity.this,
						lstapp);
				list.setAdapter(adapter);
			}
			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UtilFunction.changeSystemStatusBarColorId(R.color.main_awabe_status_bar, this);
		UtilLanguage.updateLanguage(this);
		setContentView(R.layout.activity_appawabe);
		list = (ListView) findViewById(R.id.list_app);
		getData();
		findViewById(R.id.img_back).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
		// get image loader
		initImageLoader(this);
	}

	private void getData() {
		WebserviceMess reqMessage = new WebserviceMess();
		// Id 0 selects the list query in the controller's doInBackground. The same id comes back
		// as the reply message's what.
		reqMessage.setMessId(0);
		AwabeAppController controller = new AwabeAppController(
				this, handler, reqMessage);
		// Runs on the shared thread pool rather than the default serial executor, so other
		// AsyncTasks do not delay it.
		controller.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Public and static so any caller can configure the shared loader. It stores it in the static
	 * field AwabeAppAdapter checks before loading icons.
	 */
	public static void initImageLoader(Context context) {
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
