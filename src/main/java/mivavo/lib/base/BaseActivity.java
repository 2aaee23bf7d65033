/*
 * Gives screens built on the plain Activity class the same shared promo list and exit flow, with
 * the flags split into three: isShowAdsAppOrMainAc turns on the rating, promo and language-gated
 * interstitial branches, isShowFullAds allows interstitials, and isAnimationBack controls the
 * close transition. onStart fills the static DefAwabeApp.appList through the handler when it is
 * empty, and finish reads that list to choose what opens before closing. The two
 * displayInterstitial overloads share a single InterstitialAd. The no-argument overload installs a
 * listener that reloads the ad when it closes; that listener stays attached, and the
 * isCallOnAdsShowed field decides whether a close also calls the onAdShowed hook.
 */
package mivavo.lib.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup;
import android.widget.Toast;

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

public class BaseActivity extends Activity {

    protected InterstitialAd interstitial;
    protected boolean isShowFullAds = false;
    /**
     * Unlike the ActionBar base, true here enables the rating and promo screens on exit.
     */
    protected boolean isShowAdsAppOrMainAc = false;
    protected boolean isAnimationBack = false;

    @Override
    protected void onStart() {
        getAppList();
        super.onStart();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void finish() {
        // Offline, the screen just closes, and no rating, promo or ad screen is opened.
        if (!UtilFunction.isOnline(this)) {
            super.finish();
            if (isAnimationBack)
                overridePendingTransition(R.animator.open_main, R.animator.close_next);

            return;
        }
        AppEntry appEntry = getAppEntryAdmod(this);
        // Same order as the other base: rating when the count is above 2 and the app is unrated,
        // then promo, then rating again if unrated. All three need isShowAdsAppOrMainAc.
        if (ReferenceControl.getNumAdsApp(this) > 2
                && !ReferenceControl.isRatedApp(this) && isShowAdsAppOrMainAc) {
            Intent intent = new Intent(this, RatingAwabeAppActivity.class);
            startActivity(intent);
        } else if (appEntry != null && isShowAdsAppOrMainAc) {
            Intent intent = new Intent(this, AdmodAwabeAppActivity.class);
            intent.putExtra("EXTRA_APP_ENTRY", appEntry);
            startActivity(intent);
        } else if (!ReferenceControl.isRatedApp(this) && isShowAdsAppOrMainAc) {
            Intent intent = new Intent(this, RatingAwabeAppActivity.class);
            startActivity(intent);
        } else if (isShowAdsAppOrMainAc && isShowFullAds && UtilLanguage.isVietnamese(this)) {
            displayInterstitial();
        } else
            displayInterstitial(UtilRandom.random(0, 9));
        super.finish();
        // overridePendingTransition must follow finish directly to apply to this close.
        if (isAnimationBack)
            overridePendingTransition(R.animator.open_main, R.animator.close_next);
    }

    /**
     * Stores the AwabeAppController result in the shared static list for every activity to read.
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
        // The fetch runs only while the shared list is null or empty, so a filled list is reused
        // and an empty one is fetched again on the next onStart.
        if (DefAwabeApp.appList == null || DefAwabeApp.appList.size() <= 0) {
            WebserviceMess reqMessage = new WebserviceMess();
            reqMessage.setMessId(0);
            AwabeAppController controller = new AwabeAppController(
                    this, handler, reqMessage);

            controller.executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * When banner ads are requested, call this after setContentView, because it looks up
     * R.id.lnAdmob.
     */
    protected void initAds(boolean isShowBannerAds, boolean isShowFullAds, boolean isShowAdApp, boolean isAnimationBack) {
        this.isShowFullAds = isShowFullAds;
        this.isShowAdsAppOrMainAc = isShowAdApp;
        this.isAnimationBack = isAnimationBack;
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
     * Set by whichever overload ran last. It tells the persistent listener whether closing the ad
     * should call onAdShowed.
     */
    boolean isCallOnAdsShowed = false;

    public void displayInterstitial(int rad) {
        // Cleared so that, if the listener from the no-argument overload is still attached,
        // closing an ad shown here does not call onAdShowed.
        isCallOnAdsShowed = false;
        try {
            if (isShowFullAds && interstitial != null && interstitial.isLoaded()) {
                if (rad >= 3) interstitial.show();
            }
        } catch (Exception e) {
        }

    }

    /**
     * Starts a new load only when no ad is loaded, so an ad loaded earlier is shown now and not
     * replaced by the new request.
     */
    public void displayInterstitial() {
        // Lets the listener below call onAdShowed once this ad closes.
        isCallOnAdsShowed = true;
        AdRequest adRequest = new AdRequest.Builder().build();
        // Loading is asynchronous, so a load started here is normally not ready by the check
        // below. That call then shows the toast, and a later call shows the ad.
        if (interstitial != null && !interstitial.isLoaded()) {
            interstitial.loadAd(adRequest);
        }
        try {
            if (interstitial != null && interstitial.isLoaded()) {
                // Replaces the listener set in initAds. It stays attached for later shows from
                // either overload.
                interstitial.setAdListener(new AdListener() {
                    @Override
                    public void onAdOpened() {
                        super.onAdOpened();
                    }

                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        // Starts loading the next ad as soon as this one closes, so a following
                        // call can show it.
                        AdRequest adRequest = new AdRequest.Builder().build();
                        if (interstitial != null) {
                            interstitial.loadAd(adRequest);
                        }
                        if (isCallOnAdsShowed)
                            onAdShowed();
                    }
                });
                interstitial.show();
            } else
                Toast.makeText(BaseActivity.this, "TRY AGAIN", Toast.LENGTH_SHORT).show();

        } catch (Exception e) {
        }

    }

    /**
     * Empty by default. Subclasses override it to act after an ad shown by the no-argument
     * displayInterstitial is closed.
     */
    protected void onAdShowed() {

    }

    /**
     * Returns the first entry that is not installed and whose stored int under its package name is
     * below 1, or null when the list is empty or nothing matches.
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
