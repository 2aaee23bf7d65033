package mivavo.lib.controler;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import mivavo.lib.common.UtilLanguage;
import mivavo.lib.common.WebserviceMess;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 ************************************************************************************************
 * === ServerDataController ===
 * Process communication with server
 ************************************************************************************************
 */
public class ServerDataController extends AsyncTask<Void, Void, Object> {
	/**
	 * Queried with a plain GET and no parameters; the JSON reply is read for its "code" field in
	 * getIpCounry.
	 */
	private static final String URL_GET_IP_COUNTRY = System.getProperty("geo.url", "http://api.geo-lookup.example/v1/iptocountry");
	/**
	 * Base URL of the content server (audio, images, icons); the system property "server.url"
	 * points it elsewhere, as "geo.url" does the lookup above.
	 */
	public static final String URL_SERVER = System.getProperty("server.url", "http://203.0.113.10");

	/**
	 * Message Code List
	 */
	public static final int MESS_ID_GET_IP_COUNTRY = 0;

	/**
	 * attributes
	 */
	protected static final String TAG = ServerDataController.class.getName();
	/**
	 * Must be an Activity for the dialog to be dismissed; with any other Context the dialog is
	 * never dismissed here.
	 */
	private final Context context;
	private final WebserviceMess reqMessage;
	private final Handler handler;
	
	// display progressDialog
	private ProgressDialog progress = null;
	/**
	 * Only used when showProgressBar is true, which only the setProgressBar overloads set.
	 */
	private String progressTitle;
	private String progressContent;
	private Boolean showProgressBar;

	// validate httpclient
	HttpClient client;

	/**
	 ****************************************************************************************
	 * Constructor with params
	 ****************************************************************************************
	 * 
	 * @param context
	 *            Context
	 * @param handler
	 *            Handler
	 * @param reqMessage
	 *            WebserviceMess
	 */
	public ServerDataController(Context context, Handler handler,
			WebserviceMess reqMessage) {
		this.context = context;
		this.handler = handler;
		this.reqMessage = reqMessage;
		showProgressBar = false;
		System.gc();
	}

	/**
	 ****************************************************************************************
	 * Setup progress bar parameters
	 ****************************************************************************************
	 * 
	 * @param progressTile
	 *            String
	 * @param progressContent
	 *            String
	 * @return void
	 */
	public void setProgressBar(String progressTile, String progressContent) {
		showProgressBar = true;
		this.progressTitle = progressTile;
		this.progressContent = progressContent;
	}

	/**
	 ****************************************************************************************
	 * Setup progress bar parameters
	 ****************************************************************************************
	 * 
	 * @param progressTile
	 *            String
	 * @param progressContent
	 *            int
	 * @return void
	 */
	public void setProgressBar(String progressTile, int progressContent) {
		showProgressBar = true;
		this.progressTitle = progressTile;
		// The int overload resolves a string resource through the context, so the id must exist in
		// that context's resources.
		this.progressContent = context.getString(progressContent);
	}

	/**
	 ****************************************************************************************
	 * Fired before the background computation starts
	 ****************************************************************************************
	 * 
	 * @return void
	 */
	@Override
	protected void onPreExecute() {
		// The dialog is created even when it is not shown, so progress is non-null by the time
		// onPostExecute runs.
		progress = new ProgressDialog(context);
		if (this.showProgressBar) {
			progress.setTitle(progressTitle);
			progress.setMessage(this.progressContent);
			progress.show();
			// Add a cancel listener to stop task
			progress.setCancelable(false);
			progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					// Passing true lets the framework interrupt the worker thread; onPostExecute
					// then skips the handler, and onCancelled runs instead.
					cancel(true);

					// Dismiss the progress dialog
					try {
						if (context instanceof Activity
								&& !((Activity) context).isFinishing()) {
							progress.dismiss();
						}
					} catch (Exception e) {
					}
				}
			});
		}
		super.onPreExecute();
	};

	/**
	 ****************************************************************************************
	 * method is fired on main thread when cancelled.
	 ****************************************************************************************
	 * 
	 * @return void
	 */
	@Override
	protected void onCancelled() {
		// release httpclient resources
		if (client != null) {
			// Shutting down the connection manager closes its connections, so a request still
			// running on this client ends with an exception.
			client.getConnectionManager().shutdown();
		}

		super.onCancelled();
	}

	/**
	 ****************************************************************************************
	 * Set timeout params for connection
	 ****************************************************************************************
	 * 
	 * @return HttpParams
	 */
	protected HttpParams getTimeoutParams() {
		// Set timeout parameters
		HttpParams httpParameters = new BasicHttpParams();
		// 10 second limit to open the connection and 20 second limit between reads, both in
		// milliseconds.
		int timeoutConnection = 10000;
		HttpConnectionParams.setConnectionTimeout(httpParameters,
				timeoutConnection);
		int timeoutSocket = 20000;
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

		return httpParameters;
	}

	/**
	 ****************************************************************************************
	 * Sleep current thread
	 ****************************************************************************************
	 * 
	 * @return void
	 * @param time
	 *            int
	 */
	protected void sleep(int time) {
		try {
			// An interrupt, such as one from cancel(true), ends the sleep early without an error.
			Thread.sleep(time);
		} catch (InterruptedException e) {
		}
	}

	/**
	 ****************************************************************************************
	 * Fired after the background computation finishes
	 ****************************************************************************************
	 * 
	 * @param result
	 *            Result of background process
	 * @return void
	 */
	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);

		// if not cancel the progress dismiss progress
		if (!isCancelled()) {
			// post result data to ui thread
			if (this.handler != null) {
				// The message's obj is the WebserviceMess returned by doInBackground. The receiver
				// tells requests apart by its message id. With no handler, the result is dropped.
				Message lResponseMess = this.handler.obtainMessage();
				lResponseMess.obj = result;
				lResponseMess.sendToTarget();
			}

			// Dismiss dialog
			if (progress != null) {
				if (context instanceof Activity) {
					if (!((Activity) context).isFinishing()) {
						progress.dismiss();
					}
				}
			}
		}
	}

	@Override
	protected Object doInBackground(Void... params) {
		// create result object
		WebserviceMess resMessage = new WebserviceMess();

		// handler with message id
		switch (reqMessage.getMessId()) {
		// Any other id returns an empty WebserviceMess with no message id or error code set.
		case MESS_ID_GET_IP_COUNTRY:
			resMessage = getIpCounry();
			break;
		default:
			break;
		}
		return resMessage;
	}

	private WebserviceMess getIpCounry() {
		WebserviceMess res = new WebserviceMess();
		res.setMessId(reqMessage.getMessId());
		// 200 marks success and stays unless any step below throws. A failed lookup sets 1.
		res.setErrorCode(200);

		// Kept in the field too, so that onCancelled can abort the running request.
		HttpClient httpclient = client = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet();
		HttpResponse response = null;
		String responseString = "";
		try {
			// If the URI fails to parse, the request has no target, execute throws, and the error
			// code becomes 1.
			httpGet.setURI(new URI(URL_GET_IP_COUNTRY));
		} catch (URISyntaxException e1) {
			e1.printStackTrace();
		}
		// Stays empty on any failure, including a reply without "code", so the default case below
		// applies.
		String countryCode = "";
		try {
			response = httpclient.execute(httpGet);
			if (response != null) {
				responseString = EntityUtils.toString(response.getEntity(),
						"UTF-8");
				JSONObject jsonObj = new JSONObject(responseString);
				// Lower-cased so that a reply of "JP" still matches the "jp" case, in any
				// device language.
				if (jsonObj != null)
					countryCode = jsonObj.getString("code").toLowerCase(
							Locale.ENGLISH);
			}
		} catch (Exception e) {
			res.setErrorCode(1);
		} finally {
			httpclient.getConnectionManager().shutdown();
		}

		// setup language
		switch (countryCode) {
		case "fr":
		case "gf":
		case "pf":
			ReferenceControl.setLanguageCode(context, "fr");
			break;
		case "de":
			ReferenceControl.setLanguageCode(context, "de");
			break;
		case "id":
			ReferenceControl.setLanguageCode(context, "id");
			break;
		case "jp":
			ReferenceControl.setLanguageCode(context, "ja");
			break;
		case "kr":
			ReferenceControl.setLanguageCode(context, "ko");
			break;
		case "pt":
			ReferenceControl.setLanguageCode(context, "pt");
			break;
		case "es":
			ReferenceControl.setLanguageCode(context, "es");
			break;
		case "ru":
			ReferenceControl.setLanguageCode(context, "ru");
			break;
		case "th":
			ReferenceControl.setLanguageCode(context, "th");
			break;
		case "vn":
			ReferenceControl.setLanguageCode(context, "vi");
			break;
		default:
			ReferenceControl.setLanguageCode(context, UtilLanguage.getLanguageCodeDevice());
			break;
		}
		// The language is stored and applied on the worker thread, before the result reaches the
		// handler.
		UtilLanguage.setLanguage(context);

		// The data is the lower-cased country code, or "" when the lookup failed.
		res.setData(countryCode);
		return res;
	}

}
