/*
 * Background task that runs one request chosen by the message id of a WebserviceMess and posts the
 * resulting WebserviceMess to a handler. Id 0 makes sure the bundled app database is copied to
 * storage, then reads the app list from it. Id 1 only performs the copy. Any other id returns an
 * empty message. The reply's what equals the request id, and nothing is posted if the task was
 * cancelled. An optional progress dialog is shown when setProgressBar is called before execute.
 */
package mivavo.lib.awabeapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.mivavo.library.R;

import mivavo.lib.common.UtilFunction;
import mivavo.lib.common.UtilStorage;
import mivavo.lib.common.WebserviceMess;

import java.io.File;

public class AwabeAppController extends AsyncTask<Void, Void, Object> {
	protected static final String TAG = "ServerDataController";
	private final Context context;
	private final Handler handler;
	private final WebserviceMess reqMessage;
	private ProgressDialog progress = null;
	/**
	 * Read in onPreExecute, so setProgressBar must be called before the task is executed to have
	 * any effect.
	 */
	private Boolean showProgressBar = false;
	private String progressTitle;
	private String progressContent;

	public AwabeAppController(final Context context,
			final Handler responseHandler, final WebserviceMess requestMessage) {
		this.context = context;
		this.handler = responseHandler;
		this.reqMessage = requestMessage;
		showProgressBar = false;
		System.gc();
	}

	public void setProgressBar(final String progressTile,
			final String progressContent) {
		this.showProgressBar = true;
		this.progressTitle = progressTile;
		this.progressContent = progressContent;
	}

	/**
	 * Same as the String overload, but resolves the message from a string resource id through the
	 * context.
	 */
	public void setProgressBar(final String progressTile,
			final int progressContent) {
		this.showProgressBar = true;
		this.progressTitle = progressTile;
		this.progressContent = context.getString(progressContent);
	}

	@Override
	protected void onPreExecute() {
		// If a dialog cannot be built for this context, the method returns early and progress
		// stays null. dismissDialog then does nothing.
		try {
			progress = new ProgressDialog(context);
		} catch (final Exception e) {

			return;
		}

		if (showProgressBar) {
			progress.setTitle(progressTitle);
			progress.setMessage(progressContent);
			progress.show();
			// Because the dialog is not cancelable, the listener below only fires on a
			// programmatic cancel. It then cancels the task and dismisses the dialog.
			progress.setCancelable(false);
			progress.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(final DialogInterface dialog) {
					AwabeAppController.this.cancel(true);
					dismissDialog();
				}
			});
		}
		super.onPreExecute();
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	@Override
	protected void onPostExecute(final Object result) {
		super.onPostExecute(result);
		// A cancelled task posts no reply and leaves the dialog alone.
		if (!isCancelled()) {
			if (handler != null) {
				// The request id becomes the message's what, e.g. id 0 arrives as what 0, and the
				// result rides in obj.
				final Message lResponseMess = handler.obtainMessage(reqMessage
						.getMessId());
				lResponseMess.obj = result;
				lResponseMess.sendToTarget();
			}
			dismissDialog();
		}
	}

	/**
	 * Skips dismissal while the owning activity is finishing. Any exception from dismiss is
	 * swallowed.
	 */
	private void dismissDialog() {
		if (progress != null) {
			if (context != null && context instanceof Activity) {
				final Activity act = (Activity) context;
				if (act.isFinishing()) {
					return;
				}
			}
			try {
				progress.dismiss();
			} catch (final Exception e) {
			}
		}
	}

	@Override
	protected Object doInBackground(final Void... params) {
		// Unknown ids fall through and return this empty message.
		WebserviceMess resMessage = new WebserviceMess();
		switch (reqMessage.getMessId()) {
		case 0:
			resMessage = getListApp();
			break;
		case 1:
			resMessage = homeCopyDB();
			break;
		default:
			break;
		}
		return resMessage;
	}

	private WebserviceMess getListApp() {
		// The copy runs first so AwabeAppDB can find the file. The copy's error code is not
		// carried into the list reply.
		homeCopyDB();
		final WebserviceMess res = new WebserviceMess();
		res.setMessId(reqMessage.getMessId());
		AwabeAppDB Db = new AwabeAppDB(context);
		res.setData(Db.getListApp());
		return res;
	}

	private WebserviceMess homeCopyDB() {
		final WebserviceMess res = new WebserviceMess();
		res.setMessId(reqMessage.getMessId());
		// 200 means a storage folder with at least 2 MB (2097152 bytes) free was found. It is
		// switched to 300 when none was.
		res.setErrorCode(200);

		File cacheFolder = UtilStorage.getStorageDirByMinFreeSpace(context,
				"com.awabe", 2097152L, true);
		// get path
		if (cacheFolder == null) {
			res.setErrorCode(300);
		} else {

			String dataFolder = cacheFolder.getAbsolutePath();
			File dbawabeNew = new File(dataFolder,
					context.getString(R.string.sdcard_awabe_db_new));
			// copy the bundled database from assets on first use
			if (!dbawabeNew.exists()) {
				UtilFunction.sleep(100);
				UtilStorage.copyFileOrDir(context.getAssets(), context,
						context.getString(R.string.sdcard_awabe_db_new),
						cacheFolder.getAbsolutePath());
			}
		}

		return res;
	}
}
