/*
 * Gives screens built on ActionBarActivity a shared list of promoted app entries and a fixed exit
 * flow with ads. onStart fetches the list in the background when the static DefAwabeApp.appList is
 * null or empty, and the handler stores the result there for every activity to read. finish, which
 * back presses also reach, then picks one of these before closing: a rating screen, a promo screen
 * for an app entry, or an interstitial ad. Subclasses call initAds, after their layout is set, to
 * choose a banner, full-screen ads and the back animation; the same flag that turns on the
 * animation also turns off the rating and promo screens.
 */
package mivavo.lib.base;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;
import android.view.ViewGroup;

import com.mivavo.library.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import mivavo.lib.awabeapp.AdmodAwabeAppActivity;
import mivavo.lib.awabeapp.AppEntry;
import mivavo.lib.awabeapp.AwabeAppController;
import mivavo.lib.awabeapp.DefAwabeApp;
import mivavo.lib.awabeapp.RatingAwabeAppActivity;
import mivavo.lib.common.AdsUtil;
import mivavo.lib.common.UtilFunction;
import mivavo.lib.common.UtilLanguage;
import mivavo.lib.common.UtilRandom;
import mivavo.lib.common.WebserviceMess;
import mivavo.lib.controler.ReferenceControl;

import java.util.ArrayList;

public class BaseActionBarActivity extends ActionBarActivity {

    /**
     * Stays null until initAds runs, so every show path checks for null first.
     */
    private InterstitialAd interstitial;
    private boolean isShowFullAds = false;
    /**
     * When true, finish skips the rating and promo screens and plays the open_main/close_next
     * transition after closing.
     */
    private boolean isAnimitionBackAndAdsApp = false;

    @Override
    protected void onStart() {
        getAppList();
        super.onStart();
    }

    @Override
    public void onBackPressed() {
        // Sends back presses straight into the overridden finish, so every exit takes the same ad
        // and rating path.
        finish();
    }

    @Override
    public void finish() {
        // Offline, the screen just closes, and no rating, promo or ad screen is opened.
        if (!UtilFunction.isOnline(this)) {
            super.finish();
            if (isAnimitionBackAndAdsApp)
                overridePendingTransition(R.animator.open_main, R.animator.close_next);
            return;
        }
        // Computed before the branches, so the promo candidate is looked up on every online exit
        // even when a rating screen wins.
        AppEntry appEntry = getAppEntryAdmod(this);
        // The branches are checked in order. With getNumAdsApp at 3 and the app unrated, the
        // rating screen opens. Otherwise an uninstalled promo entry opens AdmodAwabeAppActivity.
        // Otherwise an unrated app opens the rating screen anyway. Only when none of these apply
        // is an interstitial tried.
        if (ReferenceControl.getNumAdsApp(this) > 2
                && !ReferenceControl.isRatedApp(this) && !isAnimitionBackAndAdsApp) {
            Intent intent = new Intent(this, RatingAwabeAppActivity.class);
            startActivity(intent);
        } else if (appEntry != null && !isAnimitionBackAndAdsApp) {
            Intent intent = new Intent(this, AdmodAwabeAppActivity.class);
            intent.putExtra("EXTRA_APP_ENTRY", appEntry);
            startActivity(intent);
        } else if (!ReferenceControl.isRatedApp(this) && !isAnimitionBackAndAdsApp) {
            Intent intent = new Intent(this, RatingAwabeAppActivity.class);
            startActivity(intent);
        } else {
            // The interstitial is tried only when UtilLanguage.isVietnamese returns true, and
            // displayInterstitial still needs isShowFullAds and a loaded ad.
            if (UtilLanguage.isVietnamese(this))
                displayInterstitial();
        }
        // The rating or promo activity was already started, so finishing here leaves it in front
        // of the previous screen.
        super.finish();
        // overridePendingTransition must follow finish directly to apply to this close.
        if (isAnimitionBackAndAdsApp)
            overridePendingTransition(R.animator.open_main, R.animator.close_next);
    }

    /**
     * Receives the result that AwabeAppController posts and replaces the shared static list with
     * ws.getData(). Returning false lets the Handler's own handleMessage run as well.
     */
    Handler handler = new Handler(new Handler.Callback() {

        @SuppressWarnings("unchecked")
        @Override
        public boolean handleMessage(Message ms) {

            WebserviceMess ws = (WebserviceMess) ms.obj;
            DefAwabeApp.appList = (ArrayList<AppEntry>) ws.getData();

            return false;
        }
    });

    private void getAppList() {
        // The fetch runs only while the shared list is null or empty. Once one activity fills it,
        // the others skip the request; an empty result is fetched again on the next onStart.
        if (DefAwabeApp.appList == null || DefAwabeApp.appList.size() <= 0) {
            WebserviceMess reqMessage = new WebserviceMess();
            reqMessage.setMessId(0);
            AwabeAppController controller = new AwabeAppController(
                    this, handler, reqMessage);

            // The thread pool executor lets this request run alongside other AsyncTasks instead of
            // queuing behind them.
            controller.executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * When banner ads are requested, call this after setContentView, because it looks up
     * R.id.lnAdmob in the current layout.
     */
    protected void initAds(boolean isShowBannerAds, boolean isShowFullAds, boolean isAnimitionBackAndAdsApp) {

        this.isShowFullAds = isShowFullAds;
        this.isAnimitionBackAndAdsApp = isAnimitionBackAndAdsApp;

        if (isShowBannerAds) {
            ViewGroup lnAdmob = (ViewGroup) findViewById(R.id.lnAdmob);
            AdsUtil.addAdMod(this, lnAdmob);
        }

        // Create the interstitial.
        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId(getString(R.string.admod_id_full));

        // Create ad request.
        AdRequest adRequest = new AdRequest.Builder().build();

        // Begin loading your interstitial.
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }
        });
        interstitial.loadAd(adRequest);
    }

    /**
     * Shows the interstitial only when full ads were enabled in initAds and the ad has finished
     * loading; any exception is ignored so the caller can go on.
     */
    public void displayInterstitial() {
        try {
            if (isShowFullAds && interstitial != null && interstitial.isLoaded()) {
                interstitial.show();
            }
        } catch (Exception e) {
        }

    }

    /**
     * Ignores isShowFullAds and shows a loaded ad only when UtilRandom.random(0, 9) returns 7 or
     * more. If that range is inclusive, that is 3 of its 10 values.
     */
    public void displayInterstitialNoCheck() {
        try {
            if (interstitial != null && interstitial.isLoaded()) {
                int rad = UtilRandom.random(0, 9);
                if (rad >= 7)
                    interstitial.show();
            }
        } catch (Exception e) {
        }

    }

    /**
     * Returns the first entry whose package is not installed and whose stored int under that
     * package name is below 1. For the list [A installed, B stored 1, C stored 0], it returns C.
     * It returns null for an empty list or when nothing matches.
     */
    private AppEntry getAppEntryAdmod(Context context) {

        if (DefAwabeApp.appList == null || DefAwabeApp.appList.size() == 0)
            return null;

        for (AppEntry appEntry : DefAwabeApp.appList) {
            if (UtilFunction.isAppInstall(context, appEntry.getStrpackage())) continue;
            if (ReferenceControl.getIntValue(context, appEntry.getStrpackage()) < 1) {
                return appEntry;
            }
        }
        return null;
    }
}
