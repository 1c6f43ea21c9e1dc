/*
 * Manages one Google Mobile Ads banner and one interstitial for the app's core. Construction sizes
 * the banner, and init() starts the SDK; the SDK's completion callback sets the shared m_isInit
 * flag and calls loadAfterInit, which creates the interstitial holder and loads the banner. The
 * banner view is created on the UI thread by the first addToLayout call and placed by a later one.
 * Its listener either marks it loaded or schedules one retry 30 seconds later on a static
 * background HandlerThread. The inner ASFullScreenAd keeps at most one loaded interstitial and
 * requests the next one after each show. It reports a dismissed, failed or aborted show to the
 * core through setInterstitialFinished.
 */
package com.bririmex.core;

import android.graphics.Rect;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.Arrays;
import java.util.Map;

/**
 * Instance state covers one banner view and one interstitial holder. The init flags, the sound
 * preference and the helper thread are static, so every instance shares them.
 */
public class ASAdManager {

    public static final String TAG = "AdManager";

    /**
     * Null until initAdViewIntern runs on the UI thread, and null again after destroy(); most
     * methods check it and do nothing while it is null.
     */
    private AdView m_view = null;
    /**
     * True from the banner's onAdLoaded until its next onAdFailedToLoad; while it is true,
     * loadAdIntoView and reloadBanner request nothing.
     */
    private boolean m_adBannerLoaded = false;

    public String m_adId = "";
    public String m_fullscreenAdID = "";
    /**
     * Pixel height of the adaptive size from initBannerSize; bannerSize() falls back to 50 dp when
     * this is zero or less.
     */
    public int m_adHeight = 0;
    public AdSize m_adSize = null;

    public ASFullScreenAd m_fullscreen = null;

    /**
     * Resets the static init flags, so creating a second manager makes isInit() report false until
     * that manager's init completes. The banner size is computed here, so ASCore.core and its
     * context must already exist.
     */
    public ASAdManager(String adId, String fullscreenAdID) {
        m_isInit = false;
        m_isInitializing = false;
        m_adId = adId;
        m_fullscreenAdID = fullscreenAdID;
        initBannerSize();
    }

    /**
     * Converts the screen width to dp and asks the SDK for an anchored adaptive size of that
     * width; for example, 1080 px at density 2.75 gives 392 dp after truncation. Orientation 0
     * picks the portrait size, 1 the landscape size, and any other value the current orientation.
     * Any exception is reported and AdSize.BANNER is returned.
     */
    private AdSize getAdaptiveAdSize() {
        AdSize adSize = AdSize.BANNER;

        try {
            Display display = ASCore.core.context().getWindowManager().getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);

            float density = outMetrics.density;

            float adWidthPixels = outMetrics.widthPixels;

            int adWidth = (int) (adWidthPixels / density);

            int screenOrientation = ASCore.core.m_screenOrientation;
            if (screenOrientation == 0) {
                adSize = AdSize.getPortraitAnchoredAdaptiveBannerAdSize(ASCore.core.context(), adWidth);
            } else if (screenOrientation == 1) {
                adSize = AdSize.getLandscapeAnchoredAdaptiveBannerAdSize(ASCore.core.context(), adWidth);
            } else {
                adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(ASCore.core.context(), adWidth);
            }
        } catch (Exception e) {
            ASCore.sendBug(e);
        }

        return adSize;
    }

    // helper handler
    /////////////////////////////////////////////


    public static Object Handler_LOCK = new Object();
    public static HandlerThread m_handlerThread = null;
    public static Handler m_helperHandler = null;

    /**
     * The unlocked null check is repeated inside initHelperHandler under Handler_LOCK, so two
     * callers racing here still start only one thread.
     */
    public static Handler getHelperHandler() {
        if (m_helperHandler == null) {
            initHelperHandler();
        }
        return m_helperHandler;
    }

    public static void initHelperHandler() {
        synchronized (Handler_LOCK) {
            if (m_helperHandler != null) {
                return;
            }
            // One background looper serves the delayed reload retries.
            m_handlerThread = new HandlerThread("ASCoreAds");
            m_handlerThread.start();
            m_helperHandler = new Handler(m_handlerThread.getLooper());
        }
    }


    /////////////////////////////////////////////
    public static boolean m_isInit = false;
    public static boolean m_isInitializing = false;

    public static boolean m_useSound = false;

    public static boolean isInit() {
        return m_isInit;
    }

    /**
     * Any exception from getting the handler or posting is reported through ASCore.sendBug instead
     * of reaching the caller.
     */
    public static void postRunnable(Runnable runnable) {
        try {
            getHelperHandler().post(runnable);
        } catch (Exception e) {
            ASCore.sendBug(e);
        }
    }

    /**
     * The delay is in milliseconds; both retry paths pass 30000.
     */
    public static void postRunnableDelayed(Runnable runnable, int delayMillis) {
        try {
            getHelperHandler().postDelayed(runnable, delayMillis);
        } catch (Exception e) {
            ASCore.sendBug(e);
        }
    }

    /**
     * The preference is always stored but is only pushed to the SDK once init has completed.
     * hideAdView, resume, the banner's onAdLoaded and the interstitial show all call
     * useSound(m_useSound) again, which applies a preference set before init. Sound on maps to
     * muted false.
     */
    public static void useSound(boolean soundOn) {
        m_useSound = soundOn;
        if (!m_isInit) {
            return;
        }
        try {
            MobileAds.setAppMuted(!soundOn);
        } catch (Exception e) {
            ASCore.logV(TAG, "ERROR " + e.getMessage());
        }
    }

    /**
     * An id of 10 characters or fewer is treated like a null id and leaves the banner out
     * entirely.
     */
    public void addToLayout(RelativeLayout layout, int vPos) {

        if (m_adId == null) {
            return;
        }

        if (m_adId.length() <= 10) {
            return;
        }
        // The first call only hands view creation to the UI thread and returns without placing
        // anything; the view is placed by the addAdMobToView call that creation posts.
        if (m_view == null) {
            initAdView();
            return;
        }
        // The banner is full width and exactly bannerSize() tall. With a top safe area it is
        // offset by the inset; otherwise it aligns to the parent's edge.
        RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        if (vPos == 0) {
            // top
            if (ASCore.core.safeAreaTop() > 0) {
                params.leftMargin = 0;
                params.topMargin = ASCore.core.safeAreaTop();
            } else {
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            }
        } else {
            // bottom
            if (ASCore.core.safeAreaBottom() > 0) {
                params.leftMargin = 0;
                // Places the banner just above the bottom inset by measuring from the top; for
                // example, a 2340 px view, a 150 px banner and a 48 px inset give a top margin of
                // 2142.
                params.topMargin = ASCore.core.context().view().getHeight() - bannerSize() - ASCore.core.safeAreaBottom();
            } else {
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            }
        }
        params.height = bannerSize();
        params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        // A null layout, as passed by resetBanner, only replaces the params of a view that is
        // already attached.
        if (layout != null) {
            layout.addView(m_view, params);
        } else {
            m_view.setLayoutParams(params);
        }
        // A banner the core does not want at start stays GONE, and reloadBanner skips it until
        // hideAdView(false) shows it.
        if (!ASCore.core.isStartWithAdBanner()) {
            m_view.setVisibility(View.GONE);
        }
        // Before SDK init finishes nothing is requested here; loadAfterInit loads the banner once
        // m_isInit is set.
        if (m_isInit) {
            loadAdIntoView();
        }
    }

    /**
     * Example of the fallback: at density 3, 50 dp gives 150 px.
     */
    public int bannerSize() {

        int ret = m_adHeight;
        if (ret <= 0) {
            // fallback size
            ret = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 50,
                    ASCore.core.context().getResources().getDisplayMetrics());
        }
        ASCore.log(TAG, "ret banner size = " + ret);

        return ret;
    }

    /**
     * Each release sits in its own try, so a failure with the interstitial does not keep the
     * banner view alive. With both fields null, later pause, resume and reload calls skip them,
     * and showFullscreenAd reports the interstitial as finished at once.
     */
    public void destroy() {
        ASCore.log(TAG, "destroy ad view");

        try {
            if (m_fullscreen != null) {
                m_fullscreen.destroy();
                m_fullscreen = null;
            }
        } catch (Exception e) {
            ASCore.log(TAG, "can't destroy fullscreen ad");
        }

        try {
            if (m_view != null) {
                m_view.destroy();
                m_view = null;
            }
        } catch (Exception e) {
            ASCore.log(TAG, "can't destroy ad view");
        }
    }

    /**
     * A fresh request with default settings is built for every banner and interstitial load.
     */
    public AdRequest getRequest() {
        return new AdRequest.Builder().build();
    }

    /**
     * Visibility changes are posted to the UI thread; showing also reapplies the stored sound
     * preference.
     */
    public void hideAdView(boolean hide) {
        try {
            if (hide) {
                runOnUiThread(() -> {
                    try {
                        if (m_view != null) {
                            m_view.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        ASCore.sendBug(e);
                    }
                });
            } else {
                runOnUiThread(() -> {
                    try {
                        if (m_view != null) {
                            m_view.setVisibility(View.VISIBLE);
                        }
                        useSound(m_useSound);
                    } catch (Exception e) {
                        ASCore.sendBug(e);
                    }
                });
            }
        } catch (Exception e) {
            ASCore.logE(TAG, "Error while hiding/showing ad view");
            ASCore.sendBug(e);
        }
    }

    public void init() {
        // m_isInitializing is set before the id check, so a call with both ids empty leaves it
        // true and every later init() call returns here without initializing.
        if (m_isInit) return;

        if (m_isInitializing) return;
        m_isInitializing = true;

        if (m_adId.length() == 0 && m_fullscreenAdID.length() == 0) {
            ASCore.logE(TAG, "Missing Ad ids");
            return;
        }

        ASCore.log(TAG, "init Ad networks");

        try {
            // In debug builds the test device configuration is set before MobileAds.initialize, so
            // it is in place for the first request.
            if (ASCore.isDebug()) {
                // test devices
                RequestConfiguration.Builder configuration = new RequestConfiguration.Builder()
                        .setTestDeviceIds(Arrays.asList("YOUR_TEST_DEVICE_ID"));


                MobileAds.setRequestConfiguration(configuration.build());
            }
        } catch (Exception e) {
            // If reporting the failure itself throws, a second report is tried and init stops
            // before MobileAds.initialize. Otherwise init continues without the test
            // configuration.
            try {
                ASCore.sendBug(e);
            } catch (Exception e2) {
                ASCore.sendBug(e2);
                return;
            }
        }
        try {
            // admob

            ASCore.log(TAG, "init AdMob");

            // m_isInit is set only after addAdMobToView returns. Any addToLayout run during that
            // call therefore does not load, and loadAfterInit issues the banner load instead.
            MobileAds.initialize(ASCore.core.context(), initializationStatus -> {
                ASCore.log(TAG, "AdMob initialization complete");

                try {
                    ASCore.core.addAdMobToView();
                } catch (Exception e) {
                    ASCore.sendBug(e);
                }

                try {
                    // show status
                    if (ASCore.isDebug()) {
                        // Adapter states are logged only in debug builds; any state other than
                        // READY is shown as NOT_READY.
                        Map<String, AdapterStatus> statusMap = initializationStatus.getAdapterStatusMap();
                        for (Map.Entry<String, AdapterStatus> entry : statusMap.entrySet()) {
                            String adapterClass = entry.getKey();
                            String description = entry.getValue().getDescription();
                            String latency = entry.getValue().getLatency() + "ms";
                            String state = "NOT_READY";
                            if (entry.getValue().getInitializationState() == AdapterStatus.State.READY) {
                                state = "READY";
                            }
                            ASCore.log(TAG, "Network state => Network: " + adapterClass + " State:" + state + " Latency:" + latency + " Description:" + description);
                        }
                    }
                } catch (Exception e) {
                    ASCore.logE(TAG, "error while show status");
                }

                m_isInit = true;
                loadAfterInit();

            });


        } catch (Exception e) {
            ASCore.sendBug(e);
        }
    }

    /**
     * Posting lets callers on any thread trigger creation. If ASCore.core or its context is
     * missing, runOnUiThread falls back to the view's own handler; that view does not exist yet,
     * so nothing is created.
     */
    public void initAdView() {
        runOnUiThread(this::initAdViewIntern);
    }

    public void initAdViewIntern() {
        // This check makes repeated or queued creation tasks build only one view.
        if (m_view != null) return;

        ASCore.log(TAG, "Init ad view");

        // The view is built on the UI thread, where it is attached and used.
        m_view = new AdView(ASCore.core.context());
        m_view.setAdUnitId(m_adId);
        m_view.setAdSize(m_adSize);

        m_view.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                super.onAdFailedToLoad(adError);
                try {
                    String adErrorCode = "UNKNOW";
                    // Codes other than these four keep the UNKNOW label; the numeric code is
                    // logged either way.
                    switch (adError.getCode()) {
                        case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                            adErrorCode = "INTERNAL_ERROR";
                            break;
                        case AdRequest.ERROR_CODE_INVALID_REQUEST:
                            adErrorCode = "INVALID_REQUEST";
                            break;
                        case AdRequest.ERROR_CODE_NETWORK_ERROR:
                            adErrorCode = "NETWORK_ERROR";
                            break;
                        case AdRequest.ERROR_CODE_NO_FILL:
                            adErrorCode = "NO_FILL";
                            break;
                    }

                    ASCore.log(TAG, "banner ad failed to load \nName: " + adErrorCode + "\nDomain: " + adError.getDomain() + "\nMessage: " + adError.getMessage() + "\nCode: " + adError.getCode());
                } catch (Exception e) {
                    ASCore.logE(TAG, "error while getting LoadAdError");
                }

                // Clearing the flag lets reloadBanner and loadAdIntoView request again.
                m_adBannerLoaded = false;

                // m_reloadBannerActive keeps at most one retry pending. The retry runs
                // reloadBanner on the helper thread 30 seconds later, and reloadBanner posts the
                // actual load back to the UI thread.
                try {
                    if (!m_reloadBannerActive) {
                        m_reloadBannerActive = true;
                        postRunnableDelayed(() -> {
                            m_reloadBannerActive = false;
                            reloadBanner();
                        }, BANNER_AD_TIME_TO_WAIT_BEFORE_TRY_AGAIN);
                    }
                } catch (Exception e) {
                    ASCore.sendBug(e);
                }
            }

            @Override
            public void onAdLoaded() {
                // Marks the banner loaded so later reload paths stop, raises it above its siblings
                // and reports it visible to the core. The debug block logs the mediation adapter
                // that served it and where it landed on screen.
                super.onAdLoaded();
                useSound(m_useSound);
                m_view.bringToFront();
                ASCore.core.setAdVisible(true);
                m_adBannerLoaded = true;

                if (ASCore.isDebug()) {
                    ASCore.log(TAG, "banner ad loaded (" + m_view.getResponseInfo().getMediationAdapterClassName() + ")");
                    ASCore.log(TAG, "Banner view visible : " + (m_view.getVisibility() == View.VISIBLE));

                    Rect rect = new Rect();
                    m_view.getGlobalVisibleRect(rect);

                    ASCore.log(TAG, "Banner view rect : " + rect.left + ", " + rect.top + ", " + rect.width() + ", " + rect.height());
                }
            }

        });

        // Attaching is posted again rather than done inline, so it runs after this creation task
        // finishes.
        runOnUiThread(() -> {
            ASCore.core.addAdMobToView();
        });
    }

    /**
     * Called from the constructor; the height stored here drives bannerSize() and so the params
     * built in addToLayout.
     */
    public void initBannerSize() {
        m_adSize = getAdaptiveAdSize();
        m_adHeight = m_adSize.getHeightInPixels(ASCore.core.context());
        int width = m_adSize.getWidthInPixels(ASCore.core.context());
        ASCore.log(TAG, "banner size = " + m_adHeight + "x" + width);
    }

    /**
     * Runs on the UI thread and asks for an ad only when the view exists, is not mid-load and has
     * not already loaded. Repeated calls from addToLayout, loadAfterInit and reloadBanner
     * therefore do not stack requests.
     */
    public void loadAdIntoView() {
        runOnUiThread(() -> {
            try {
                if (m_view != null) {
                    if (m_view.isLoading() == false) {
                        if (!m_adBannerLoaded) {
                            m_view.loadAd(getRequest());
                        }
                    } else {
                        ASCore.log(TAG, "ad banner is already loading an ad");
                    }
                }
            } catch (Exception e) {
                ASCore.sendBug(e);
            }

        });
    }

    /**
     * Runs inside the SDK completion callback right after m_isInit is set. An interstitial id
     * longer than 5 characters creates the holder, whose constructor starts the first load.
     * Shorter ids leave m_fullscreen null, so showFullscreenAd reports the interstitial finished
     * at once.
     */
    public void loadAfterInit() {

        if (m_fullscreenAdID.length() > 5) {
            try {
                ASCore.log(TAG, "init InterstitialAds");
                m_fullscreen = new ASFullScreenAd(m_fullscreenAdID);
            } catch (Exception e) {
                ASCore.sendBug(e);
            }
        }
        if (m_view != null) {
            loadAdIntoView();
        }
    }

    public void pause() {
        ASCore.log(TAG, "pause ad view");
        try {
            if (m_view != null) {
                m_view.pause();
            }
        } catch (Exception e) {
            ASCore.sendBug(e);
        }
    }

    /**
     * Called on the helper thread by the failure retry. Only a new banner failure schedules
     * another retry, so each guard ends the chain. The chain stops for a destroyed banner, a
     * hidden one, one not yet initialised, and one already loading or loaded.
     */
    public void reloadBanner() {
        try {
            if (m_view == null) {
                return;
            }
            if (!m_isInit) {
                return;
            }
            if (m_view.getVisibility() != View.VISIBLE) {
                return;
            }

            if (m_view.isLoading()) {
                return;
            }

            if (m_adBannerLoaded) {
                return;
            }
            ASCore.log(TAG, "try to load banner");
            loadAdIntoView();
        } catch (Exception e) {
            ASCore.sendBug(e);
        }
    }

    /**
     * Repositions an existing banner, for example after vPos changes, by setting fresh params on
     * the view in place. With no view yet it does nothing, whereas addToLayout would start
     * creation.
     */
    public void resetBanner(RelativeLayout layout, int vPos) {
        if (m_view == null) {
            return;
        }
        addToLayout(null, vPos);
    }

    /**
     * Lets the interstitial try to load again, resumes the banner view on the UI thread and
     * reapplies the stored sound preference.
     */
    public void resume() {
        ASCore.log(TAG, "resume ad view");

        try {
            if (m_fullscreen != null) {
                m_fullscreen.resume();
            }
        } catch (Exception e) {
            ASCore.sendBug(e);
        }

        try {
            if (m_view != null) {
                runOnUiThread(() -> {
                    // Checked again inside the runnable because destroy() may null the view before
                    // the posted task runs.
                    if (m_view != null) {
                        m_view.resume();
                    }
                });
            }
            useSound(m_useSound);
        } catch (Exception e) {
            ASCore.sendBug(e);
        }
    }

    /**
     * With no core or context, the runnable goes to the banner view's handler instead.
     * runWithViewHandler drops it when the view is missing or not attached, so that work is lost
     * rather than queued.
     */
    public void runOnUiThread(Runnable runnable) {
        // on ui thread
        if (ASCore.core == null) {
            runWithViewHandler(runnable);
        } else if (ASCore.core.context() == null) {
            runWithViewHandler(runnable);
        } else {
            ASCore.core.context().runOnUiThread(runnable);
        }
    }

    public void runWithViewHandler(Runnable runnable) {
        if (m_view == null) {
            return;
        }

        if (m_view.getHandler() == null) {
            return;
        }
        m_view.getHandler().post(runnable);
    }

    /**
     * Without an interstitial holder the core is told the interstitial finished immediately, so a
     * caller waiting for it is not left waiting.
     */
    public void showFullscreenAd() {

        if (m_fullscreen != null) {
            m_fullscreen.showFullscreenAd();
        } else {
            ASCore.core.setInterstitialFinished();
        }
    }

    /**
     * Set while a banner retry is scheduled and cleared when it fires, so repeated failures do not
     * queue several retries.
     */
    public boolean m_reloadBannerActive = false;
    /**
     * Delay in milliseconds before a failed banner is retried: 30 seconds.
     */
    public final int BANNER_AD_TIME_TO_WAIT_BEFORE_TRY_AGAIN = 30 * 1000;


    /**
     * Holds one interstitial at a time: m_ad is the loaded ad and m_loading marks a request in
     * flight. Every load goes through loadAd, so it starts on the UI thread.
     */
    public class ASFullScreenAd {
        public InterstitialAd m_ad = null;
        public String m_adID = null;
        public boolean m_loading = false;

        /**
         * Loading starts as soon as the holder is built, which loadAfterInit does only after SDK
         * init.
         */
        public ASFullScreenAd(String adID) {
            m_adID = adID;
            m_ad = null;
            loadAd();
        }

        /**
         * Only drops the reference; a load already in flight can still store a new ad in m_ad when
         * it completes.
         */
        public void destroy() {
            m_ad = null;
        }

        public void loadAd() {
            ASAdManager.this.runOnUiThread(this::loadAdInt);
        }

        public void loadAdInt() {
            // No new load while an ad is already held or one is on its way.
            if (m_ad != null || m_loading) return;
            m_loading = true;
            InterstitialAd.load(ASCore.core.context(),m_adID, getRequest(), new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(InterstitialAd interstitialAd) {
                    // m_loading is cleared in both callbacks so the next loadAdInt can proceed.
                    m_loading = false;
                    m_ad = interstitialAd;
                    ASCore.log(TAG, "interstitial ad loaded (" + m_ad.getResponseInfo().getMediationAdapterClassName() + ")");
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    m_loading = false;
                    m_ad = null;
                    try {
                        String adErrorCode = "UNKNOW";
                        String adErrorDescription = "NA";
                        switch (loadAdError.getCode()) {
                            case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                                adErrorCode = "INTERNAL_ERROR";
                                adErrorDescription = "Something happened internally; for instance, an invalid response was received from the ad server.";
                                break;
                            case AdRequest.ERROR_CODE_INVALID_REQUEST:
                                adErrorCode = "INVALID_REQUEST";
                                adErrorDescription = "The ad request was invalid; for instance, the ad unit ID was incorrect.";
                                break;
                            case AdRequest.ERROR_CODE_NETWORK_ERROR:
                                adErrorCode = "NETWORK_ERROR";
                                adErrorDescription = "The ad request was unsuccessful due to network connectivity.";
                                break;
                            case AdRequest.ERROR_CODE_NO_FILL:
                                adErrorCode = "NO_FILL";
                                adErrorDescription = "The ad request was successful, but no ad was returned due to lack of ad inventory.";
                                break;
                        }

                        ASCore.log(TAG, "interstitial ad failed to load \nName: " + adErrorCode + "\nDomain: " + loadAdError.getDomain() + "\nMessage: " + loadAdError.getMessage() + "\nCode: " + loadAdError.getCode() + "\nDescription: " + adErrorDescription);
                    } catch (Exception e) {
                        ASCore.logE(TAG, "error while getting LoadAdError");
                    }

                    // As with the banner, at most one retry is pending; after 30 seconds loadAd
                    // posts a fresh attempt to the UI thread.
                    try {
                        if (!m_reloadInterstitialActive) {
                            m_reloadInterstitialActive = true;
                            postRunnableDelayed(() -> {
                                m_reloadInterstitialActive = false;
                                loadAd();
                            }, INTERSTITIAL_AD_TIME_TO_WAIT_BEFORE_TRY_AGAIN);
                        }
                    } catch (Exception e) {
                        ASCore.sendBug(e);
                    }

                }
            });
        }

        /**
         * Fallback when no interstitial is ready: the in-app interstitial when the native core
         * reports one, otherwise ASInterstitial.showInterstitial. setInterstitialFinished is not
         * called on this path.
         */
        public void noInterstitialLoaded() {
            if (ASNativeCore.hasInAppInterstitial()) {
                ASCore.core.showInAppInterstitial();
            } else {
                ASInterstitial.showInterstitial();
            }
        }

        /**
         * Starts a load on resume if no ad is held or loading, e.g. after an earlier failure.
         */
        public void resume() {
            try {
                if (m_ad == null) {
                    loadAd();
                }
            } catch (Exception e) {
                try {
                    ASCore.sendBug(e);
                } catch (Exception e2) {
                    ASCore.sendBug(e2);
                }
            }
        }

        /**
         * The outer check avoids posting when nothing is loaded. The check is repeated inside the
         * runnable because m_ad can be cleared before the UI thread runs it; in that case a reload
         * starts and the fallback is shown.
         */
        public void showFullscreenAd() {

            if (m_ad == null) {
                noInterstitialLoaded();
                return;
            }

            // display ad
            ASAdManager.this.runOnUiThread(() -> {
                try {
                    if (m_ad == null) {
                        loadAd();
                        noInterstitialLoaded();
                        return;
                    }


                    ASCore.log(TAG, "show interstitial ad");

                    useSound(m_useSound);


                    // The core learns the show is over on dismissal or on failure to show. Once
                    // the ad is showing it is dropped and the next one is requested.
                    m_ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            ASCore.log(TAG, "onAdDismissedFullScreenContent");
                            ASCore.core.setInterstitialFinished();
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            ASCore.log(TAG, "onAdFailedToShowFullScreenContent");
                            ASCore.core.setInterstitialFinished();
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            ASCore.log(TAG, "onAdShowedFullScreenContent");
                            m_ad = null;
                            loadAd();
                        }
                    });

                    m_ad.show(ASCore.core.context());

                } catch (Exception e) {
                    // An exception here is reported and also ends the interstitial for the core,
                    // so the app does not wait on it.
                    ASCore.sendBug(e);
                    ASCore.core.setInterstitialFinished();
                }
            });
        }

        /**
         * Set while an interstitial retry is scheduled, so repeated failures queue only one.
         */
        public boolean m_reloadInterstitialActive = false;
        /**
         * Delay in milliseconds before a failed interstitial load is retried: 30 seconds.
         */
        public final int INTERSTITIAL_AD_TIME_TO_WAIT_BEFORE_TRY_AGAIN = 30 * 1000;
    }
}
