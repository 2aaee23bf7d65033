/*
 * Launch screen that waits 1.5 seconds, asks ServerDataController to check the database, and then
 * routes on. The Timer fires on its own thread, so it only posts to handlerStartUp, which sends
 * the request from the main thread. The reply arrives on handler and opens HomeActivity, or
 * SelectLanguageLearningActivity if setup was never finished.
 */
package com.mivavo.learningkorean;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.awabe.turkishvocabulary.R;
import com.mivavo.learningkorean.common.Def;
import com.mivavo.learningkorean.common.Util;
import com.mivavo.learningkorean.controller.ReferenceControl;
import com.mivavo.learningkorean.controller.ServerDataController;

import mivavo.lib.base.BaseSplashActivity;
import mivavo.lib.common.UtilFunction;
import mivavo.lib.common.UtilLanguage;
import mivavo.lib.common.WebserviceMess;

import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends BaseSplashActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.splash);
        Util.changeSystemStatusBar(0, this);

        UtilFunction.fadein(this, com.mivavo.library.R.id.lnSplash, 200);

        UtilLanguage.setLanguageCode(this);
        //delay timer to startup.
        timer = new Timer();
        TimerTask task = new TimerTask() {

            @Override
            public void run() {

                handlerStartUp.sendEmptyMessage(0);
            }
        };
        // The delay is 1500 ms, and the task runs once.
        timer.schedule(task, 1500);

    }

    /**
     * Assigned in onCreate, so it is non-null by the time onDestroy runs.
     */
    Timer timer;

    @Override
    protected void onDestroy() {
        // Leaving before the delay ends cancels the startup; the timer's thread ends either way.
        timer.cancel();
        super.onDestroy();
    }

    Handler handlerStartUp = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message ms) {
            startup();
            return false;
        }
    });

    private void startup() {

        WebserviceMess reqMessage = new WebserviceMess();
        reqMessage.setMessId(Def.MESS_ID_CHECK_DB_ON_START_UP);
        ServerDataController controller = new ServerDataController(this, handler, reqMessage);
        controller.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message ms) {
            // The reply is not inspected: navigation happens whatever the check returned.
            startMainActivity();
            return false;
        }
    });

    private void startMainActivity() {
        Intent intent = new Intent(this, HomeActivity.class);
        // Until SelectLanguageLearningActivity sets the get-started flag, the language screen
        // opens instead of HomeActivity.
        if (!ReferenceControl.isGetStarted(this))
            intent = new Intent(this, SelectLanguageLearningActivity.class);
        startActivity(intent);
        overridePendingTransition(R.animator.zoom_enter, R.animator.zoom_exit);
        // Finishes, so back from the next screen does not return to the splash.
        finish();
    }
}
