/*
 * Loads ad-network controllers by reflection from the key-to-class table, keeps them in a map
 * keyed by controller key and in a list in load order, and routes show, has, points, back-press,
 * activity-result and lifecycle calls to them. init stores the activity, resources and callbacks,
 * loads drarora at once, then starts InitAds, which sleeps WAIT_TIME, polls until
 * is_start_init_ads is true, loads the remaining controllers and finally sets isInit and fires the
 * InitAds callback. Until isInit is true, queries return false or 0 and forwarded calls are
 * dropped. When both the presage and heyzap classes exist, interstitial and rewarded-video
 * requests are shared between them by per-mediation Prior quotas.
 */
package com.dalbelio.ads;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.dalbelio.cppevent.CppEventManager;
import com.dalbelio.iad.IAdsManager;
import com.dalbelio.iad.IAdsManagerCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class AdManager extends IAdsManager{
    /**
     * Controller keys: the names callers pass to show and has and the keys of ads_map and m_ads.
     * ALL and MULTI_MEDIATIONS are absent from ads_map and select group behaviour in show and has
     * instead of one controller.
     */
    public static final String FLYMOB = "flymob";
    public static final String ALL = "all";
    public static final String AMAZONE = "amazone";
    public static final String VELDAVEX = "veldavex";
    public static final String ADGATEMEDIA = "adgatemedia";
    public static final String FYBER = "fyber";
    public static final String ADMOB = "admob";
    public static final String MULTI_MEDIATIONS = "all+multi_mediations";
    public static final String PRESAGE = "presage";
    public static final String APPNEXT = "appnext";
    public static final String TAPJOY = "tapjoy";
    public static final String APPSPONSOR = "appsponsor";
    public static final String ADTOAPP = "adtoapp";
    public static final String APPODEAL = "appodeal";
    public static final String HEYZAP = "heyzap";
    public static final String PEAK = "peak";
    public static final String APPLIFIER = "applifier";
    public static final String APPLOVIN = "applovin";
    public static final String OGURY = "oguru";
    public static final String DRARORA = "drarora";
    public static final String IRONSRC = "ironsrc";
    public static final String ADINCUBE = "adincube";
    public static final String TABRESEARCH = "tabresearch";
    public static final String SELDARA = "seldara";
    public static final String TAPLIGHT = "taplight";
    public static final String NATIVEX = "nativex";

    /**
     * When true, show uses the quota-based multi-mediation path only if the requested name equals
     * MULTI_MEDIATIONS; when false, the default, every interstitial or video request takes that
     * path whenever multi-mediation is active.
     */
    public void setForceNameAd(boolean force) {
        m_force_name_ad = force;
    }

    private boolean m_force_name_ad = false;

    @Override
    public String getFindedLibs() {
        return mFindedLibs;
    }

    /**
     * Space-separated keys of controllers whose constructor succeeded, in load order, plus the
     * MULTI_MEDIATIONS tag when that mode is set up and the ALL marker added at the end of
     * InitAds.
     */
    private String mFindedLibs = "";

    /**
     * Keyed by controller key; HashMap iteration order is unspecified, so lifecycle forwarding,
     * back-press and the multi-mediation searches visit controllers in no fixed order.
     */
    Map<String, AdBase> m_ads = new HashMap<String, AdBase>();
    /**
     * Keeps load order; the "all" paths in show and has walk this list, so the earliest loaded
     * controller that has an ad wins.
     */
    List<AdBase> m_ads_list = new ArrayList<AdBase>();
    /**
     * Set by init; InitAds and notify read it without a null check, so init must run before
     * either.
     */
    Map<Integer, IAdsManagerCallback> mCallbacks = null;
    Activity mMainActivity = null;
    /**
     * Becomes true on the UI thread at the end of the InitAds runnable; every entry point checks
     * it first.
     */
    Boolean isInit = false;
    private boolean asMultiMediations = false;

    Map<String, String> mResources;

    // pairs a controller key to an implementation class name
    static HashMap<String, String> ads_map = new HashMap<String, String>();

    static {
        ads_map.put(ADTOAPP, "AdtoAppImpl");
        ads_map.put(APPODEAL, "AppodealImpl");
        ads_map.put(TAPJOY, "TapjoyImpl");
        ads_map.put(APPLOVIN, "ApplovinImpl");
        ads_map.put(APPLIFIER, "ApplifierImpl");
        ads_map.put(APPSPONSOR, "AppSponsorImpl");
        ads_map.put(FLYMOB, "FlymobImpl");
        ads_map.put(APPNEXT, "AppnextImpl");
        ads_map.put(HEYZAP, "HeyzapImpl");
        ads_map.put(PEAK, "PeakImpl");
        ads_map.put(AMAZONE, "AmazonImpl");
        ads_map.put(VELDAVEX, "VeldaVexImpl");
        ads_map.put(ADGATEMEDIA, "AdGateMediaImpl");
        ads_map.put(FYBER, "FyberImpl");
        ads_map.put(ADMOB, "AdmobImpl");
        ads_map.put(IRONSRC, "IronsrcImpl");
        ads_map.put(DRARORA, "DraroraImpl");
        ads_map.put(OGURY, "OguryImpl");
        ads_map.put(ADINCUBE, "AdinCubeImpl");
        ads_map.put(TABRESEARCH, "TapresearchImpl");
        ads_map.put(SELDARA, "SeldaRaImpl");
        ads_map.put(TAPLIGHT, "TaplightImpl");
        ads_map.put(PRESAGE, "PresageImpl");
    }

    private static final String TAG = "AdManager";

    void log(String msg) {
        AdBase.log(TAG, msg);
    }

    void log_force(String msg) {
        AdBase.log_force(TAG, msg);
    }

    /**
     * Sets static fields on AdBase that all controllers share; WAIT_TIME is read by InitAds after
     * init starts it, so call this before init for the delay to apply.
     */
    public void setParam(boolean debug, long wait) {
        AdBase.DEBUG = debug;
        AdBase.WAIT_TIME = wait;
    }

    /**
     * True when key_ads maps to a class name and that class in com.dalbelio.ads can be loaded;
     * nothing is constructed.
     */
    private boolean hasAdsClass(final String key_ads) {
        String className = ads_map.get(key_ads);
        if (className != null && className.length() > 0) {
            try {
                Class<?> clazz_controller = Class.forName("com.dalbelio.ads." + className);
                if (clazz_controller != null) {
                    return true;
                }
            } catch (Exception e) {

            }
        }
        return false;
    }

    private boolean multiMediationsChecked = false;

    /**
     * Computed once: true only when both the PRESAGE and HEYZAP classes load. Later calls return
     * the field, so if init_multi_mediations clears asMultiMediations on a name/priority mismatch,
     * show and has fall back to plain routing from then on.
     */
    private boolean hasMultiMediations() {
        if (multiMediationsChecked)
            return asMultiMediations;
        multiMediationsChecked = true;
        boolean has_presage = hasAdsClass(PRESAGE);
        boolean has_heyzap = hasAdsClass(HEYZAP);
        asMultiMediations = has_heyzap && has_presage;
        log("has multi = "+asMultiMediations);
        return asMultiMediations;
    }

    /**
     * Joins keys with single spaces and no leading space: "" then "drarora" gives "drarora", then
     * "tapjoy" gives "drarora tapjoy".
     */
    private void addFindedLibs(String controller_name) {
        if (!mFindedLibs.isEmpty()) {
            mFindedLibs += " " + controller_name;
        } else {
            mFindedLibs += (controller_name);
        }
    }

    /**
     * Resolves a controller key to its class name; a key absent from ads_map, such as ALL, is
     * logged and returns false with nothing loaded.
     */
    private boolean findAndInitAds(final String key_ads) {
        String className = ads_map.get(key_ads);
        if (className != null && className.length() > 0)
            return findAndInitAds(className, key_ads);
        else {
            log_force("not found kei ads "+key_ads);
            return false;
        }
    }

    /**
     * Loads com.dalbelio.ads.<className> and calls its (Activity, IAdsManager, Map) constructor. On
     * success it registers the controller in m_ads and m_ads_list and appends key_ads to
     * mFindedLibs. A missing class or a throwing constructor returns false and registers nothing.
     * A second call with the same key replaces the m_ads entry but adds a second list entry.
     */
    private boolean findAndInitAds(final String className, final String key_ads) {
        try {
            Class<?> clazz_controller = Class.forName("com.dalbelio.ads." + className);
            // Logged at error level whatever DEBUG is, so start and end of each controller load
            // always show in the log.
            Log.e(TAG, className + " start");
            // The class must declare a public constructor taking exactly (Activity, IAdsManager,
            // Map) and extend AdBase; otherwise getConstructor or the cast throws and the generic
            // catch below returns false.
            AdBase ads_controller = (AdBase) clazz_controller.getConstructor(Activity.class,
                    IAdsManager.class, Map.class).newInstance(mMainActivity, this, mResources);
            m_ads.put(key_ads, ads_controller);
            m_ads_list.add(ads_controller);
            //if initialised - add
            addFindedLibs(key_ads);
            Log.e(TAG, className + " end");
            return true;
        } catch (ClassNotFoundException e) {
            if (AdBase.DEBUG)
                Log.e(TAG, "class " + className + " not found");

        } catch (Exception e) {
            if (AdBase.DEBUG)
                e.printStackTrace();
            // A constructor that throws arrives wrapped in InvocationTargetException, whose cause
            // holds the controller's own message; for failures with no cause the logged message is
            // empty.
            final String exMsg = e.getCause() == null ? "" : e.getCause().getMessage();
            Log.e(TAG, "" + className + " error " + exMsg);
        }
        return false;
    }

    /**
     * Run with no parameters; the Runnable varargs are ignored. Its work is split between this
     * background thread and the UI thread.
     */
    class InitAds extends AsyncTask<Runnable, Void, Void> {

        @Override
        protected Void doInBackground(Runnable... params) {
            log("start init ads wait");
            try {
                // Initial delay of WAIT_TIME milliseconds before any controller beyond drarora is
                // loaded.
                Thread.sleep(AdBase.WAIT_TIME);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            log("second step");

            try {
                // Polls once a second until is_start_init_ads is true. Without multi-mediation
                // init has set it true, so the loop ends after the first sleep; with it, loading
                // waits until initMediations supplies names and priorities. An interrupt ends the
                // wait and loading proceeds.
                while (true) {
                    Thread.sleep(1000);
                    synchronized (is_start_init_ads) {
                        if (is_start_init_ads)
                            break;
                    }
                }
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
            log("start init ads");
            // These three controllers are constructed on the background thread; the rest are
            // posted to the UI thread, and doInBackground returns without waiting for that
            // runnable.
            findAndInitAds(ADTOAPP);
            findAndInitAds(APPODEAL);
            findAndInitAds(TAPLIGHT);
            mMainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    findAndInitAds(OGURY);
                    findAndInitAds(TAPJOY);
                    findAndInitAds(APPLOVIN);
                    findAndInitAds(APPLIFIER);
                    findAndInitAds(APPSPONSOR);
                    findAndInitAds(FLYMOB);
                    findAndInitAds(APPNEXT);
                    // In multi-mediation mode presage and heyzap are loaded only as listed in the
                    // configured names; otherwise both are loaded like any other controller.
                    if (hasMultiMediations()) {
                        init_multi_mediations();
                    } else {
                        findAndInitAds(PRESAGE);
                        findAndInitAds(HEYZAP);
                    }
                    findAndInitAds(AMAZONE);
                    findAndInitAds(VELDAVEX);
                    findAndInitAds(ADGATEMEDIA);
                    findAndInitAds(FYBER);

                    // ADMOB is loaded only on API level 14 or later.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                        findAndInitAds(ADMOB);

                    findAndInitAds(IRONSRC);

                    findAndInitAds(ADINCUBE);
                    findAndInitAds(TABRESEARCH);
                    findAndInitAds(SELDARA);

                    //all ready now
                    for (AdBase base : m_ads_list) {
                        log(base.getName());
                    }

                    synchronized (isInit) {
                        isInit = true;
                    }
                    // After this mFindedLibs ends in " all", e.g. "drarora tapjoy all".
                    mFindedLibs += (" " + AdManager.ALL);
                    // callback id 5: initialisation finished
                    IAdsManagerCallback callback = mCallbacks.get(IAdsManagerCallback.InitAds);
                    if (callback != null) {
                        callback.callback(mFindedLibs);
                    }
                }
            });
            return null;
        }
    }

    /**
     * Per-mediation quota and show counters for the multi-mediation rotation; video and
     * interstitial are counted separately against the same quota.
     */
    class Prior {
        int m_max_count;
        int m_count_video = 0;
        int m_count_inter = 0;

        public Prior(float prior, int max_count) {
            // Quota is the priority share of max_count, truncated: 0.75 with max_count 4 gives 3,
            // 0.25 gives 1, and 0.3 with 5 gives 1.
            m_max_count = (int) (prior * max_count);
            log("m_max_count = " + m_max_count);
        }
    }

    /**
     * Mediation name to its Prior. HashMap iteration order, not the order of names in the
     * parameters, decides which entry getNeededNameMediation treats as first.
     */
    Map<String, Prior> multi_mediations_prior = new HashMap<String, Prior>();

    private void init_multi_mediations() {
        log("initMediations");
        //presage and heyzap
        // split param mediation and params prior
        String strings_names[];
        // Empty parameters fall back to names "presage heyzap" with priorities "0.75 0.25".
        if (m_param_name.length() <= 0) {
            strings_names = "presage heyzap".split(" ");
        } else {
            strings_names = m_param_name.split(" ");
        }
        String strings_prior[];
        if (m_param_prior.length() <= 0) {
            strings_prior = "0.75 0.25".split(" ");
        } else {
            strings_prior = m_param_prior.split(" ");
        }

        log("|" + m_param_name + "|");
        log("|" + m_param_prior + "|");
        log("max_count= " + m_max_count);

        boolean initialised;
        String str_all_names = "",str_prioring="";
        int i = 0;
        // Names and priorities are paired by index. Names other than presage or heyzap, or ones
        // whose controller fails to load, get no Prior but still use up their priority slot.
        for(String cur_ad_name : strings_names) {
            initialised = false;
            // More names than priorities turns multi-mediation off and stops the loop; e.g. names
            // "presage heyzap" with priorities "1" load presage with its quota, then leave heyzap
            // unloaded and clear asMultiMediations.
            if (i >= strings_prior.length) {
                //error
                log("err prior_len=" + strings_prior.length + " mediation_len=" + strings_names.length);
                asMultiMediations = false;
                //break for
                break;
            }
            // compareTo == 0 is exact, case-sensitive equality with the key.
            if (!initialised && cur_ad_name.compareTo(PRESAGE) == 0) {
                if (findAndInitAds(PRESAGE)) {
                    initialised = true;
                }
            }

            if (!initialised && cur_ad_name.compareTo(HEYZAP) == 0) {
                if (findAndInitAds(HEYZAP)) {
                    initialised = true;
                }
            }

            if (initialised) {
                // The priority string is parsed only after the controller has loaded; e.g. "0.75"
                // with m_max_count 4 gives a quota of 3.
                Prior _prior = new Prior(Float.parseFloat(strings_prior[i]), m_max_count);
                multi_mediations_prior.put(cur_ad_name, _prior);
                str_all_names += " " + cur_ad_name;
                // Debug summary per mediation; the count is always zero here, e.g. " {0:3}".
                str_prioring +=" {"+_prior.m_count_video +":"+_prior.m_max_count+"}";
                log("init " + cur_ad_name);
            }
            i++;
        }

        // The MULTI_MEDIATIONS tag is added to mFindedLibs only when no name/priority mismatch
        // occurred.
        if (asMultiMediations)
            addFindedLibs(AdManager.MULTI_MEDIATIONS);

        showMSG(str_all_names+"\n"+str_prioring);
    }

    /**
     * Gate for the InitAds poll; init sets it to false when multi-mediation is available, so
     * loading then waits for initMediations.
     */
    Boolean is_start_init_ads = true;
    String m_param_name;
    String m_param_prior;
    int m_max_count;

    @Override
    public void initMediations(String param_name, String param_prior, int max_count) {
        log("initMediations");
        synchronized (is_start_init_ads) {
            m_param_name = param_name;
            m_param_prior = param_prior;
            m_max_count = max_count;
            is_start_init_ads = true;
        }
    }

    @Override
    public void init(Activity activity, Map<String, String> res,
                     Map<Integer, IAdsManagerCallback> map) {
        mMainActivity = activity;
        mCallbacks = map;
        mResources = res;
        log("init");
        findAndInitAds(DRARORA);
        is_start_init_ads = !hasMultiMediations();

        new InitAds().execute();
    }

    @Override
    public boolean onBackPressed() {
        synchronized (isInit) {
            if (!isInit)
                return false;
        }
        for (Entry<String, AdBase> entry : m_ads.entrySet()) {
            try {
                if(entry.getValue().onBackPressed())
                    return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    @Override
    public void onStart() {
        log("onStart");
        synchronized (isInit) {
            if (!isInit)
                return;
        }
        for (Entry<String, AdBase> entry : m_ads.entrySet()) {
            try {
                entry.getValue().onStart();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onResume() {
        log("onResume");
        synchronized (isInit) {
            if (!isInit)
                return;
        }
        for (Entry<String, AdBase> entry : m_ads.entrySet()) {
            try {
                entry.getValue().onResume();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPause() {
        log("onPause");
        synchronized (isInit) {
            if (!isInit)
                return;
        }
        for (Entry<String, AdBase> entry : m_ads.entrySet()) {
            try {
                entry.getValue().onPause();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onStop() {
        log("onStop");
        synchronized (isInit) {
            if (!isInit)
                return;
        }
        for (Entry<String, AdBase> entry : m_ads.entrySet()) {
            try {
                entry.getValue().onStop();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroy() {
        log("onDestroy");
        synchronized (isInit) {
            if (!isInit)
                return;
        }
        for (Entry<String, AdBase> entry : m_ads.entrySet()) {
            try {
                entry.getValue().onDestroy();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void showOffer(String name) {
        show(AdBase.TypeAds.Offer, name);
    }

    @Override
    public void showInterstitial(String name) {
        show(AdBase.TypeAds.Interstitial, name);
    }

    @Override
    public void showVideo(String name, String from) {
        show(AdBase.TypeAds.RewardedVideo, name, from);
    }

    @Override
    public void showBanner(String name, boolean isVisible) {
        // Visibility is expressed as two separate ad types rather than a flag passed to the
        // controller.
        if (isVisible)
            show(AdBase.TypeAds.Banner_visible, name);
        else
            show(AdBase.TypeAds.Banner_hide, name);
    }

    @Override
    public void showDebug(String name) {
        show(AdBase.TypeAds.Debug, name);
    }

    private void show(AdBase.TypeAds type, String ad) {
        show(type, ad, "");
    }

    /**
     * Logs, drops the request before isInit, then does all routing on the UI thread. The third
     * argument is passed on to the controller's show.
     */
    private void show(final AdBase.TypeAds type, final String ad, final String to) {
        log("show" + type.toString() + " : " + ad + " : " + to);
        synchronized (isInit) {
            if (!isInit)
                return;
        }

        mMainActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // The quota path applies only to rewarded video and interstitial; other types
                // continue below, where the name MULTI_MEDIATIONS matches no m_ads key, so nothing
                // is shown.
                if (hasMultiMediations() && (!m_force_name_ad || ad.compareTo(MULTI_MEDIATIONS) == 0)) {
                    if (type == AdBase.TypeAds.RewardedVideo || type == AdBase.TypeAds.Interstitial) {
                        log("hasMulti");
                        //multi_mediations start
                        String multi_name = getNeededNameMediation(type);
                        log("nameNeeded = " + multi_name);
                        // true when the chosen mediation has no ad and a fallback is needed
                        boolean needFallback = false;
                        if (multi_name.length() > 0)
                            for (Entry<String, AdBase> entry : m_ads.entrySet()) {
                                try {
                                    AdBase curAds = entry.getValue();
                                    String cur_ads_name = entry.getKey();
                                    if (multi_name.compareTo(cur_ads_name) == 0) {

                                        String strPriror = "";
                                        // When the quota-chosen mediation has an ad, its counter
                                        // is bumped before the event and the show.
                                        if (curAds.has(type)) {
                                            strPriror = incMediation(type, cur_ads_name);
                                            sendEvent(type, cur_ads_name, strPriror);
                                            curAds.show(type, to);
                                        } else
                                            needFallback = true;


                                        log("nedded show = " + !needFallback);

                                        break;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        // Fallback takes the first controller in m_ads order that has the type,
                        // mediation or not; for a non-mediation incMediation returns "" and the
                        // event text is just "#".
                        if (needFallback)
                            for (Entry<String, AdBase> entry : m_ads.entrySet()) {
                                try {
                                    AdBase curAds = entry.getValue();
                                    String strPriror = "";

                                    if (curAds.has(type)) {
                                        needFallback = false;
                                        String cur_ads_name = entry.getKey();
                                        strPriror = incMediation(type, cur_ads_name);
                                        strPriror += "#";
                                        sendEvent(type, cur_ads_name, strPriror);
                                        curAds.show(type, to);
                                        break;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        // Runs unless the fallback also found nothing, so quotas are reset only
                        // after a show was attempted or the chosen name had no controller.
                        if (!needFallback) {
                            freeHasMaxPrior();
                        }
                        // Returning here keeps an interstitial or video request from also going
                        // through the name-based routing below.
                        return;
                    }
                }

                // For "all" (any case), banners are shown or hidden on every controller in load
                // order; other types go to the first controller that has one.
                if (ad.toLowerCase().compareTo(ALL) == 0) {
                    for (AdBase curAds : m_ads_list) {
                        try {
                            if (isBanner(type) || curAds.has(type)) {
                                String curAdsName = curAds.getName();
                                sendEvent(type, curAdsName);
                                curAds.show(type, to);
                                if (!isBanner(type))
                                    break;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // A named controller always gets the show call, but the event is sent only
                    // when it reports an ad; an unknown name does nothing.
                    AdBase curAds = m_ads.get(ad);
                    if (curAds != null) {
                        try {
                            //send the event only if the ad is available
                            if (curAds.has(type))
                                sendEvent(type, ad);
                            curAds.show(type, to);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    boolean isBanner(AdBase.TypeAds type) {
        return type == AdBase.TypeAds.Banner_visible || type == AdBase.TypeAds.Banner_hide;
    }

    /**
     * Resets video counters of all mediations only once every one has reached its quota, and
     * interstitial counters the same way, independently. E.g. quotas presage 3, heyzap 1: after
     * three presage and one heyzap videos, both video counters return to 0 and the cycle restarts.
     */
    public void freeHasMaxPrior() {
        boolean free_video, free_inter;
        free_video = free_inter = true;
        for (Entry<String, Prior> entry : multi_mediations_prior.entrySet()) {
            Prior prior_value = entry.getValue();
            if (free_video && prior_value.m_count_video < prior_value.m_max_count) {
                free_video = false;
            }
            if (free_inter && prior_value.m_count_inter < prior_value.m_max_count) {
                free_inter = false;
            }
        }
        if (free_video)
            log("free prior video");
        if (free_inter)
            log("free prior inter");
        if (free_video || free_inter)
            for (Entry<String, Prior> entry : multi_mediations_prior.entrySet()) {
                Prior prior_value = entry.getValue();
                if (free_video) {
                    prior_value.m_count_video = 0;
                }
                if (free_inter) {
                    prior_value.m_count_inter = 0;
                }
            }
    }

    /**
     * The first entry acts as default; a later entry is chosen only when the default's count for
     * this type has reached its quota and that entry still has room. E.g. presage {3:3}, heyzap
     * {0:1} for video picks heyzap. If every entry is full, or the type is neither video nor
     * interstitial, the default is returned; an empty map returns "".
     */
    public String getNeededNameMediation(AdBase.TypeAds type_ad) {
        String name_cur_mediation = "";

        Prior default_prior = null;
        for (Entry<String, Prior> entry : multi_mediations_prior.entrySet()) {
            String name_mediation = entry.getKey();
            Prior prior_value = entry.getValue();
            if (default_prior == null) {
                default_prior = prior_value;
                name_cur_mediation = name_mediation;
            } else {
                if (type_ad == AdBase.TypeAds.RewardedVideo) {
                    if (
                            (default_prior.m_count_video >= default_prior.m_max_count)
                                    && (prior_value.m_count_video < prior_value.m_max_count)
                            ) {
                        name_cur_mediation = name_mediation;
                        break;
                    }
                } else if (type_ad == AdBase.TypeAds.Interstitial) {
                    if (
                            (default_prior.m_count_inter >= default_prior.m_max_count)
                                    && (prior_value.m_count_inter < prior_value.m_max_count)
                            ) {
                        name_cur_mediation = name_mediation;
                        break;
                    }
                }
            }
        }
        return name_cur_mediation;
    }

    /**
     * Bumps the matching mediation's counter for video or interstitial and returns it as
     * "{count:quota}", e.g. "{2:3}"; an unknown name or another type changes nothing and returns
     * "".
     */
    public String incMediation(AdBase.TypeAds type_ad, String name_mediation) {
        String strPriror = "";
        for (Entry<String, Prior> entry : multi_mediations_prior.entrySet()) {
            String name = entry.getKey();
            Prior prior_value = entry.getValue();
            if (name.compareTo(name_mediation) == 0) {
                if (type_ad == AdBase.TypeAds.RewardedVideo) {
                    prior_value.m_count_video++;
                    strPriror = "{" + prior_value.m_count_video + ":" + prior_value.m_max_count + "}";
                } else if (type_ad == AdBase.TypeAds.Interstitial) {
                    prior_value.m_count_inter++;
                    strPriror = "{" + prior_value.m_count_inter + ":" + prior_value.m_max_count + "}";
                }
                break;
            }
        }
        return strPriror;
    }

    /**
     * Event names passed with the controller name to CppEventManager.processEvent when a video or
     * interstitial is shown.
     */
    private final String EVENT_SHOW_VIDEO = "event_show_video";
    private final String EVENT_SHOW_INTERSTITIAL = "event_show_interstitial";

    private void sendEvent(AdBase.TypeAds type, String name) {
        if (type == AdBase.TypeAds.RewardedVideo) {
            CppEventManager.processEvent(EVENT_SHOW_VIDEO, name, this);
            showMSG("показалось Video "+name);
        } else if (type == AdBase.TypeAds.Interstitial) {
            CppEventManager.processEvent(EVENT_SHOW_INTERSTITIAL, name, this);
            showMSG("показалось Interstitial "+name);
        }
    }

    /**
     * Same events as the two-argument overload, with the quota string added on a new line of the
     * debug toast.
     */
    private void sendEvent(AdBase.TypeAds type, String cur_ads_name, String strPriror) {
        if (type == AdBase.TypeAds.RewardedVideo) {
            CppEventManager.processEvent(EVENT_SHOW_VIDEO, cur_ads_name, this);
            showMSG("показалось Video "+cur_ads_name+"\n" + strPriror);
        } else if (type == AdBase.TypeAds.Interstitial) {
            CppEventManager.processEvent(EVENT_SHOW_INTERSTITIAL, cur_ads_name, this);
            showMSG("показалось Interstitial "+cur_ads_name+"\n" + strPriror);
        }
    }

    /**
     * Shows a long toast only when DEBUG is on; posting to the UI thread lets it be called from
     * any thread.
     */
    private void showMSG(final String msg) {
        if (!AdBase.DEBUG)
            return;
        mMainActivity.runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(mMainActivity, msg, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public int getPoints(String name) {
        synchronized (isInit) {
            if (!isInit)
                return 0;
        }
        int out = 0;

        AdBase curAds = m_ads.get(name);
        if (curAds != null) {
            try {
                out = curAds.getPoints();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return out;
    }

    @Override
    public void spendPoints(String name) {
        synchronized (isInit) {
            if (!isInit)
                return;
        }

        AdBase curAds = m_ads.get(name);
        if (curAds != null) {
            try {
                curAds.spendPoints();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void notify(int what, String tag) {
        if (AdBase.DEBUG)
            switch (what) {
                default:
                    break;
            }
        IAdsManagerCallback callback = mCallbacks
                .get(what);
        if (callback != null) {
            callback.callback(tag);
        }
    }

    @Override
    public boolean hasDebug(String name) {
        return has(AdBase.TypeAds.Debug,name);
    }

    @Override
    public boolean hasBanner(String name) {
        return has(AdBase.TypeAds.Banner_visible, name);
    }

    @Override
    public boolean hasOffer(String name) {
        return has(AdBase.TypeAds.Offer, name);
    }

    @Override
    public boolean hasInterstitial(String name) {
        return has(AdBase.TypeAds.Interstitial, name);
    }

    @Override
    public boolean hasVideo(String name) {
        return has(AdBase.TypeAds.RewardedVideo,name);
    }

    /**
     * MULTI_MEDIATIONS or ALL (either in any case) asks every controller, in m_ads or load order
     * respectively, and returns true at the first that has the type; any other name must match a
     * key exactly.
     */
    private boolean has(AdBase.TypeAds type,String name) {
        synchronized (isInit) {
            if (!isInit)
                return false;
        }

        if(name.toLowerCase().compareTo(MULTI_MEDIATIONS) == 0) {
            for (Entry<String, AdBase> entry : m_ads.entrySet()) {
                try {
                    if(entry.getValue().has(type))
                        return true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        else
        if (name.toLowerCase().compareTo(ALL) == 0) {
            for (AdBase curAds : m_ads_list) {
                try {
                    if(curAds.has(type))
                        return true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            AdBase curAds = m_ads.get(name);
            return curAds != null && curAds.has(type);
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode,int resultCode,Intent data) {
        synchronized (isInit) {
            if (!isInit)
                return;
        }
        for (Entry<String, AdBase> entry : m_ads.entrySet()) {
            try {
                entry.getValue().onActivityResult(requestCode, resultCode, data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
