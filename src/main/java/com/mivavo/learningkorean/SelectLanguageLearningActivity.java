/*
 * First-run screen for choosing the app language. The row shows the current language and opens the
 * library's chooser. The chooser's callback reapplies the language and refreshes the label. The
 * start button records that setup is done and moves on to HomeActivity.
 */
package com.mivavo.learningkorean;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.awabe.turkishvocabulary.R;
import com.mivavo.learningkorean.common.Util;
import com.mivavo.learningkorean.controller.ReferenceControl;

import mivavo.lib.common.UtilLanguage;

public class SelectLanguageLearningActivity extends Activity implements View.OnClickListener {
    TextView tvLanguageLearning;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Util.changeSystemStatusBar(R.color.main_awabe_status_bar, this);
        UtilLanguage.updateLanguage(this);
        setContentView(R.layout.activity_select_language_learning);
        tvLanguageLearning = (TextView) findViewById(R.id.tv_language_learning);
        tvLanguageLearning.setText(UtilLanguage.getLanguage(getApplicationContext()));
        findViewById(R.id.fr_select_language_learning).setOnClickListener(this);
        findViewById(R.id.btn_get_start).setOnClickListener(this);
    }

    /**
     * Sets the get-started flag that SplashActivity checks, so later launches go straight to
     * HomeActivity. It then finishes, so back does not return here.
     */
    private void startMainActivity() {
        ReferenceControl.setGetStarted(this, true);
        Intent intent = new Intent(this, HomeActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fr_select_language_learning:
                UtilLanguage.chooseLanguage(this, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The language is reapplied to this activity before the label is
                        // refreshed.
                        UtilLanguage.updateLanguage(SelectLanguageLearningActivity.this);
                        tvLanguageLearning.setText(UtilLanguage.getLanguage(SelectLanguageLearningActivity.this));
                    }
                }, true);
                break;
            case R.id.btn_get_start: {
                startMainActivity();
                break;
            }
        }
    }
}
