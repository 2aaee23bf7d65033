/*
 * Shows the words of a phrase, passed in the EXTRA_PHRASE extra, as a grid in a dialog-sized
 * window. Tapping a word sends it to UtilFunction.translate with fromLangCd ("en") as the source
 * language. The grid, its click handler and the close button are set up only when the phrase is
 * non-null and non-empty. finish plays a zoom transition on every close.
 */
package mivavo.lib.base;

import android.app.Activity;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;

import com.mivavo.library.R;

import mivavo.lib.base.adapter.PlusTranslateAdapter;
import mivavo.lib.common.UtilFunction;
import mivavo.lib.common.UtilLanguage;

public class BasePlusTranslateActivity extends Activity {

	public static final String EXTRA_PHRASE = "EXTRA_PHRASE";
	public static final String EXTRA_FROM_TRANSLATE = "EXTRA_PHRASE";

	GridView list;
	PlusTranslateAdapter adapter;
	String[] lstphrase;
	/**
	 * Source language passed with every tapped word; nothing in this class changes it.
	 */
	String fromLangCd = "en";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before setContentView, so the layout loads with the updated language.
		UtilLanguage.updateLanguage(this);
		// Makes the volume keys adjust the music stream while this screen is shown.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// requestWindowFeature must be called before setContentView or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_dialog_plus);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Sets the width from UtilFunction.getSreenWidth with a factor of 0.9, and the height to
		// wrap the content.
		getWindow().setLayout(UtilFunction.getSreenWidth(this, 0.9),
				WindowManager.LayoutParams.WRAP_CONTENT);
		String phrase = (String) getIntent().getSerializableExtra(EXTRA_PHRASE);

		if (phrase != null && !phrase.equals("")) {
			// Splits on each single space, so "good  morning" with two spaces gives the cells
			// "good", "" and "morning".
			lstphrase = phrase.split(" ");
			list = (GridView) findViewById(R.id.gridview_translate);
			if (phrase != null) {
				adapter = new PlusTranslateAdapter(this, lstphrase);
				list.setAdapter(adapter);
			}

			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// position indexes the same lstphrase array that the adapter was built from,
					// so the tapped cell and the translated word match.
					UtilFunction.translate(BasePlusTranslateActivity.this,
							lstphrase[position], fromLangCd);
				}
			});
			findViewById(R.id.tv_close).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							BasePlusTranslateActivity.this.finish();
						}
					});
		}

	}

	@Override
	public void finish() {
		super.finish();
		// Called right after super.finish so the zoom animation applies to this close.
		overridePendingTransition(R.animator.zoom_in, R.animator.zoom_out);
	}

}
