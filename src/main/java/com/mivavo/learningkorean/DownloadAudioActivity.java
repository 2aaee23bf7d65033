/*
 * Downloads a category's audio archive from the entry's audio URL into a cache file, unpacks it
 * into a storage folder, then deletes the archive and returns a result code to the caller.
 * onCreate checks the URL and the cache file, then starts DownloadFile: doInBackground streams
 * bytes and reports percentages, onProgressUpdate shows them, and onPostExecute either sets
 * RST_CODE_OK or shows an error dialog that ends with RST_CODE_FAIL. The fields total and
 * fileLength are written on the worker thread and read on the UI thread for the size text.
 */
package com.mivavo.learningkorean;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.awabe.turkishvocabulary.R;
import com.mivavo.learningkorean.common.Def;
import com.mivavo.learningkorean.entry.GeneralEntry;

import mivavo.lib.common.UnZipTask;
import mivavo.lib.common.UtilFunction;
import mivavo.lib.common.UtilLanguage;
import mivavo.lib.common.UtilStorage;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class DownloadAudioActivity extends Activity {

	GeneralEntry	categoryEntry	= new GeneralEntry();
	
	ProgressBar		progressBar;
	TextView		txtDownloadStatus;
	String			des;
	DownloadFile	download;
	/**
	 * Bytes copied so far; it starts at 0 and is only ever added to, so it counts one download per
	 * instance.
	 */
	long			total			= 0;
	/**
	 * Length the server declares, used as the percentage divisor and as the "all bytes arrived"
	 * mark in onProgressUpdate.
	 */
	int				fileLength;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		UtilLanguage.updateLanguage(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		setContentView(R.layout.activity_download_audio);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		int width = UtilFunction.getSreenWidth(this, 0.9);
		getWindow().setLayout(width, LayoutParams.WRAP_CONTENT);

		setFinishOnTouchOutside(false);

		categoryEntry = (GeneralEntry) getIntent().getSerializableExtra("EXTRA_CATEFORY_ENTRY");

		// Without a URL there is nothing to fetch, so failure is reported before any file or task
		// is created.
		if (categoryEntry.getUrlAudio() == null || categoryEntry.getUrlAudio().equals(""))
		{
			setResult(Def.RST_CODE_FAIL);
			finish();
			return;
		}

		File f = UtilStorage.createCacheFile(this, 3145728L, ".awabe.learnlanguages",
				categoryEntry.getSdcardAudioFolder(this),
				"audio", false);

		// No cache file could be made, so the screen closes without setting a result code, unlike
		// the empty-URL case.
		if (f == null)
		{
			finish();
			return;
		}
		else
		{
			des = f.getAbsolutePath();
		}

		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		txtDownloadStatus = (TextView) findViewById(R.id.txtDownloadStatus);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) setFinishOnTouchOutside(false);

		// user click "NOT NOW" BUTTON
		findViewById(R.id.tv_not_now).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v)
					{
						// cancel(true) interrupts the worker and the read loop also checks
						// isCancelled; a cancelled AsyncTask skips onPostExecute, so this finish()
						// is what closes the screen.
						download.cancel(true);
						finish();
					}
				});

		download = new DownloadFile();
		download.execute();
	}

	private class DownloadFile extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... sUrl)
		{
			File f = new File(des);
			if (!f.getParentFile().exists())
			{
				f.getParentFile().mkdirs();
			}
			String error = null;
			InputStream input = null;
			try
			{
				// One connection is opened only to read the content length; url.openStream() then
				// opens a second one for the bytes.
				URL url = new URL(categoryEntry.getUrlAudio());
				URLConnection connection = url.openConnection();
				connection.connect();

				fileLength = connection.getContentLength();

				input = new BufferedInputStream(url.openStream());

			}
			catch (Exception e)
			{
				// A connect failure leaves input null, so the copy step is skipped and this
				// message goes to onPostExecute.
				error = getString(R.string.error_downloading);
			}

			if (input != null)
			{
				try
				{
					OutputStream output = new FileOutputStream(des);
					byte data[] = new byte[8192];
					int count = 0;
					while ((count = input.read(data)) != -1 &&
							!isCancelled())
					{
						total += count;
						// Percent of the declared length, e.g. 4096000 of 8192000 bytes gives 50.
						publishProgress((int) ((total * 100) / fileLength));
						output.write(data, 0, count);
					}
					output.flush();
					output.close();
					input.close();
					// "Not now" stops the loop early: the partial archive is deleted, not unpacked.
					if (isCancelled()) {
						f.delete();
						return error;
					}
					// The unzip target is a folder under the same sub-path, picked by UtilStorage
					// with 5242880 as its free-space figure.
					File cacheFolder = UtilStorage.getStorageDirByMinFreeSpace(
							DownloadAudioActivity.this,
							".awabe.learnlanguages" + File.separator + categoryEntry.getSdcardAudioFolder(DownloadAudioActivity.this), 
							5242880L, true);

					UnZipTask unzipTask = new UnZipTask(DownloadAudioActivity.this, des, cacheFolder.getAbsolutePath());
					unzipTask.doUnzip();
					// Only the extracted files stay once the archive is unpacked.
					f.delete();
				}
				catch (Exception e)
				{
					error = getString(R.string.error_downloading);
				}
			}

			// Also covers failures after the output file was opened, so a partial archive is not
			// left on disk.
			if (error != null || isCancelled()) f.delete();
			return error;
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
		}

		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);

			// A non-null result is an error message; the dialog is not cancelable, so only OK
			// closes it and reports failure.
			if (result != null)
			{
				AlertDialog.Builder builder = Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? new AlertDialog.Builder(DownloadAudioActivity.this) :
					new AlertDialog.Builder(DownloadAudioActivity.this, AlertDialog.THEME_HOLO_LIGHT);
				builder.setTitle(R.string.error_title)
						.setMessage(result)
						.setPositiveButton(getString(R.string.btn_ok),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which)
									{
										dialog.dismiss();
										setResult(Def.RST_CODE_FAIL);
										finish();
									}
								}).setCancelable(false).show();
			}
			else
			{
				setResult(Def.RST_CODE_OK);
				finish();
			}
		}

		@Override
		protected void onProgressUpdate(Integer... progress)
		{
			super.onProgressUpdate(progress);

			progressBar.setProgress(progress[0]);
			// Bytes shown as MB with two decimals, e.g. 2621440 of 10485760 bytes reads "2.50MB /
			// 10.00MB".
			String string = String.format("%.2f", ((float) total) / 1048576f) +
					"MB / " + String.format("%.2f", ((float) fileLength) / 1048576f) + "MB";
			// Once every byte has arrived the worker moves on to unzipping, so the text switches
			// to "extracting" and the Not now button is hidden.
			if (total == fileLength
					&&
					txtDownloadStatus != null)
			{
				txtDownloadStatus.setText(R.string.extracting);
				findViewById(R.id.tv_not_now).setVisibility(View.INVISIBLE);
			}
			else if (string != null &&
					txtDownloadStatus != null)
			{
				txtDownloadStatus.setText(string);
			}
		}
	}

	/**
	 * Empty body: the back key does nothing, so only Not now or the end of the task closes this
	 * screen.
	 */
	@Override
	public void onBackPressed()
	{
	}
}
