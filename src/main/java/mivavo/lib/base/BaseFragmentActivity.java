/*
 * Gives FragmentActivity screens the shared promo list with a shorter exit flow. There is no
 * online check and no rating screen: finish opens the promo screen for an uninstalled, unshown app
 * entry, or otherwise tries the interstitial. onStart fills the static DefAwabeApp.appList through
 * the handler when it is empty. initAds sets the banner, full-screen ad and animation flags, where
 * the animation flag also turns off the promo screen.
 */
package mivavo.lib.base;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;

import com.mivavo.library.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import mivavo.lib.awabeapp.AdmodAwabeAppActivity;
import mivavo.lib.awabeapp.AppEntry;
import mivavo.lib.awabeapp.AwabeAppController;
import mivavo.lib.awabeapp.DefAwabeApp;
import mivavo.lib.common.AdsUtil;
import mivavo.lib.common.UtilFunction;
import mivavo.lib.common.WebserviceMess;
import mivavo.lib.controler.ReferenceControl;

import java.util.ArrayList;

public class BaseFragmentActivity extends FragmentActivity {

    private InterstitialAd interstitial;
    private boolean isShowFullAds = false;
    /**
     * When true, finish skips the promo screen and plays the close transition.
     */
    private boolean isAnimitionBackAndAdsApp = false;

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

        // This runs without checking whether the device is online. With no fetched list,
        // getAppEntryAdmod returns null and the interstitial branch is taken.
        AppEntry appEntry = getAppEntryAdmod(this);
        if (appEntry != null && !isAnimitionBackAndAdsApp) {
            Intent intent = new Intent(this, AdmodAwabeAppActivity.class);
            intent.putExtra("EXTRA_APP_ENTRY", appEntry);
            startActivity(intent);
        } else {
            // Shows anything only when isShowFullAds is set and an ad has loaded.
            displayInterstitial();
        }
        // The promo activity was already started, so it stays in front after this screen closes.
        super.finish();
        if (isAnimitionBackAndAdsApp)
            overridePendingTransition(R.animator.open_main, R.animator.close_next);
    }

    /**
     * Stores the AwabeAppController result in the shared static list that the other base
     * activities also read.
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
        // The fetch runs only while the shared list is null or empty, so one filled list serves
        // all screens.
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
    protected void initAds(boolean isShowBannerAds, boolean isShowFullAds, boolean isAnimitionBack) {

        this.isShowFullAds = isShowFullAds;
        this.isAnimitionBackAndAdsApp = isAnimitionBack;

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

    public void displayInterstitial() {
        try {
            if (isShowFullAds && interstitial != null && interstitial.isLoaded()) {
                interstitial.show();
            }
        } catch (Exception e) {
        }

    }

    /**
     * Returns the first entry that is not installed and whose stored int under its package name is
     * below 1, or null otherwise.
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
