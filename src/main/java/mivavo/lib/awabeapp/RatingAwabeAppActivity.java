/*
 * Dialog-style prompt asking the user to rate the current app. Rating stores the rated flag and
 * opens the market page for this app's own package. Cancel stores the flag without leaving. The
 * fan-page button and remind-later only close the dialog, leaving the flag as it was. Back presses
 * and outside touches do not close it.
 */
package mivavo.lib.awabeapp;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.mivavo.library.R;

import mivavo.lib.common.UtilFunction;
import mivavo.lib.controler.ReferenceControl;

public class RatingAwabeAppActivity extends Activity {
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_rating_appawabe);
		getWindow().setLayout(
				UtilFunction.getSreenWidth(this, 0.9),
				WindowManager.LayoutParams.WRAP_CONTENT);
		setFinishOnTouchOutside(false);
		findViewById(R.id.tv_rating).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// rate app
						ReferenceControl
								.setRatedApp(getBaseContext(), true);
						// Opens the market page for this app's own package, not a promoted one.
						UtilFunction
								.gotoAppMarket(RatingAwabeAppActivity.this,
										getPackageName());
						finish();
					}
				});
		findViewById(R.id.tv_facebook).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						UtilFunction
								.gotoAwabeFanpageFB(RatingAwabeAppActivity.this);
						finish();
					}
				});
		findViewById(R.id.tv_cancel).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Records the same rated flag as the rating button, without opening the
						// market.
						ReferenceControl
								.setRatedApp(getBaseContext(), true);
						finish();
					}
				});
		findViewById(R.id.tv_remind_later).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Closes without touching the rated flag.
						finish();
					}
				});
	}

	

	/**
	 * Empty body swallows the back key, so only the buttons close the dialog.
	 */
	@Override
	public void onBackPressed() {
	}

	@Override
	public void finish() {
		super.finish();
	}
}
