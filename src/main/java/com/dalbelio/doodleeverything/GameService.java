/*
 * Bridges a native game engine to the Android host and to optional store, ad, analytics and social
 * modules. The constructor stores a static singleton, then runs `initGame`, which creates each
 * module by reflection from a fixed class name, registers a screen receiver and starts the native
 * app. Each module that fails to load stays null, and every public entry point checks for null
 * before using it. The activity forwards lifecycle, activity results, keys and touches here, and
 * they are fanned out to whichever modules exist. Native code calls many methods directly; results
 * come back through `static native` callbacks, often keyed by an opaque handle the native side
 * supplied.
 */
package com.dalbelio.doodleeverything;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.dalbelio.Utils.Utils;
import com.dalbelio.allieverything.IExtendLibs;
import com.dalbelio.appinitsystem.IAppInit;
import com.dalbelio.appinitsystem.IAppInitFactory;
import com.dalbelio.cppevent.CppEventManager;
import com.dalbelio.cppevent.ICppEventListener;
import com.dalbelio.cppevent.ICppEventProxy;
import com.dalbelio.doodleeverything.alarms.AlarmManager;
import com.dalbelio.downloaderresources.IDownloaderResources;
import com.dalbelio.gamesocialnetworkeverything.GSNEverything;
import com.dalbelio.gamesocialnetworkeverything.IGSNCallback;
import com.dalbelio.gamesocialnetworkeverything.ILootsieCallback;
import com.dalbelio.iAnalytics.AnalyticsEverething;
import com.dalbelio.iad.IAdsManager;
import com.dalbelio.iad.IAdsManagerCallback;
import com.dalbelio.inappsystem.IInApp;
import com.dalbelio.inappsystem.IInAppFactory;
import com.dalbelio.inappsystem.InAppCallback;
import com.dalbelio.inappsystem.InAppCallbackBool;
import com.dalbelio.inappsystem.InAppCallbackExternalSystem;
import com.dalbelio.licensing.ILicensing;
import com.dalbelio.licensing.ILicensingCallback;
import com.dalbelio.openframeworks.OFAndroidApp;
import com.dalbelio.socialnetwork.ISocialNetwork;
import com.dalbelio.socialnetwork.ISocialNetworkCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameService extends ContextWrapper implements ICppEventProxy {

	public static final String UDID = "UDID";
	public static final String LAUNCH_FROM_ALARM = "launchFromAlarm";
	public static final String GAME_ID = "game_id";
	public static final String GAME_SERVICE_APP_ID = "game_service_app_id";
	public static final String GAME_SHORT_VARIANT = "GameShortVariant";
	public static final String ORIENTATION_FROM_ACTIVITY = "orientationFromActivity";
	public static final String REVIEW_URL = "review_url";
	public static final String FULL_MARKET_LINK = "fullMarketLink";
	public static final String VERSION_TYPE = "version_type";
	public static final String SHORT_GAME_ID = "short_game_id";
	public static final String SUPPORT_FLUSH = "is_need_flush";
	public static final String SIZE_AVAILABLE_RAM = "need_available_ram";
	public static final String APP_NAME = "app_name";
	public static final String SUPPORT_LOCAL_NOTIFICATION = "support_local_notification";
	public static final String SUPPORT_REMOTE_NOTIFICATION = "support_remote_notification";
	public static final String SUPPORT_SEND_MAIL = "can_send_mail";

	public static final String STORE_ID = "store_id";

	public static final String STORE_ID_AMAZON = "amazon";
	public static final String STORE_ID_AMAZON_ARBOR = "amazon_arbor";
	public static final String STORE_ID_GOOGLE = "google";

	public static final String PLATFORM = "platform";
	public static final String TWITTE_CONSUMER_KEY = "twitter_consumer_key";
	public static final String TWITTE_CONSUMER_SECRET = "twitter_consumer_secret";
	public static final String TWITTE_CONSUMER_OAUTH = "twitter_callback_oauth";
	public static final String PLAYSTORE_PUBLIC_KEY = "playstore_public_key";
	public static final String FACEBOOK_APP_ID = "facebook_app_id";

	public static final String YANDEX_METRICA_ID = "yandexMetricaID";
	public static final String APPLICATION_ID = "applicationID";
	public static final String CONTEXT = "Context";
	public static final String YANDEX_METRICA = "YandexMetrica";
	public static final String CUEBIQ = "cuebiq";

	public static final String AMPLITUDE = "Amplitude";
	public static final String AMPLITUDE_ID = "amplitudeID";
	public static final String APPLICATION = "Application";

	public static final String GAMEANALYTICS = "GameAnalytics";
	public static final String GAMEANALYTICS_GAMEKEY = "GameAnalyticsGameKey";
	public static final String GAMEANALYTICS_SECRETKEY = "GameAnalyticsSecretKey";

	public static final String FLURRYANALYTICS = "FlurryAnalytics";
	public static final String FLURRYANALYTICS_SECRETKEY = "FlurryAnalyticsSecretKey";

	public static final String APPSFLYER = "AppsFlyer";
	
	private static final int GOOGLE_INAPP_ACTIVITY_CODE = 10002;

    private static final String FILES_DIR = "files";
	
	public static final String STORE_ID_BAZAR = "bazar";
	public static final String STORE_ID_NOOK = "nook";
	public static final String STORE_ID_PIXTEL = "pixtel";
	public static final String STORE_ID_PLAYPHONE = "playphone";
	public static final String STORE_ID_HUAWEI = "huawei";
	public static final String STORE_ID_TRICOLOR = "tricolor";

	public static final String HAS_DISABLE_NET = "has_disable_net";

	public static final String FAST_SPEED_AD = "fast_speed_ad";

	public static final String PUBLIC_KEY = "mPublicKey";

	public static final String PRODUCT_DETAILS_EAN = "product_details_ean";

	/**
	 * Static registry keyed by names such as `YANDEX_METRICA` or `APPSFLYER`. `CreateExtendsLibs`
	 * fills it at application level and `createAnalyticsSystem` adds per-activity entries.
	 * Lifecycle methods and event methods loop over its values, so any system present here
	 * receives every resume, pause, stop and purchase event.
	 */
	public static HashMap<String, AnalyticsEverething> mAnalyticsSystem = new HashMap<String, AnalyticsEverething>();

	private static final String TAG = "GameService";

	/**
	 * Set by the constructor and never cleared here, so `getInstance` returns the most recently
	 * built service, or null before the first one.
	 */
	private static GameService mGameService = null;

	public static GameService getInstance() {
		return mGameService;
	};

	private static final void Log(String text) {
		Utils.Log(TAG, text);
	}

	/**
	 * Static, so the last constructed service's activity is the one every instance uses for
	 * assets, intents and system services.
	 */
	private static GameActivity mGameActivity;
	private boolean mLaunchedFromAlarm;
	private AndroidSound mAndroidSound;
	private boolean mIsTablet;
	
	private IInApp mInternalInAppSystem;
	public IAdsManager mAdManager;
	private ISocialNetwork mFacebookImpl;
	private ISocialNetwork mTwitterImpl;
	private ISocialNetwork mGooglePlus;
	
	private GSNEverything mGameSocialNetwork;
	private GSNEverything mLootsie;
	private GameUnlockReceiver mGameUnlockReceiver;
	
	
	/**
	 * Optional downloaded-resource source. `listDir` and `loadResource` consult it only when it is
	 * non-null and `isSupport()` returns true.
	 */
	private static IDownloaderResources mExtendedResources;

	/**
	 * Set by `onTrimMemory` on a low-memory signal and cleared by `isFlushMemory`. Both sides
	 * touch it only while holding `mTrimMemoryLock`, because the two methods can run on different
	 * threads.
	 */
	private Boolean mTrimMemory = false;
	private final Object mTrimMemoryLock = new Object();

	/**
	 * `folderNameToAssets` is computed once by `pathToAssets` and cached statically; null means it
	 * has not been worked out yet.
	 */
	public static boolean DebugAssets = false;
	public static String folderNameToAssets = null;

	/**
	 * Returns an absolute external-storage path for `filePath` when loose debug assets are in use,
	 * otherwise null so callers fall back to packed assets. On the first call it decides whether
	 * debug mode applies and builds the folder name.
	 */
	private String pathToAssets(String filePath) {

        if (folderNameToAssets == null) {
			
			// Starting at 1 means an IOException from listing leaves debug mode off. Only a
			// successful listing that finds no packed assets turns it on.
			int assetCount = 1;
			try {
				assetCount = mGameActivity.getAssets().list(File.separator).length;
			} catch (IOException e) {
			}
			// no packed assets: read them from external storage
			if (assetCount == 0) {
				DebugAssets = true;
			}
			
			// Set to "" before the branch so the cache is marked as filled even when debug mode is
			// off. Example: game id "doodle", version type "Full", store "GOOGLE", platform
			// "PHONE" gives "doodle-full-google-phone"; a platform string without "phone" gives
			// the "tablet" suffix.
			folderNameToAssets = "";
			if (DebugAssets) {
				folderNameToAssets = getGameID() + "-" + getVersionType().toLowerCase() + "-" + getStore().toLowerCase() + "-" + (getPlatform().toLowerCase().contains("phone") ? "phone" : "tablet");
			}
		}

		// The folder must exist at call time; otherwise null is returned and the caller reads
		// packed assets. A folder created later is therefore picked up without a restart.
		if (DebugAssets) {
			String path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + folderNameToAssets;
			if (new File(path).exists()) {
				return path + File.separator + filePath;
			}
		}
		return null;
	}
	
	// Called from native code.
	public void enableWaiting(boolean enable) {
		mGameActivity.longOperation(enable);
	}
	
	// Called from native code.
	public void showSplash(boolean show) {
		mGameActivity.splashActivate(show);
	}
	
	public void setSplashType(String splashType){
		mGameActivity.setTypeSplash(splashType);
	}

	// Called from native code.
	public String getBonusForInApp(String identifier) {
		// Without an in-app system native code gets "" rather than null, and a null bonus from the
		// module is mapped to "" as well.
		if (mInternalInAppSystem == null) {
			return "";
		}
		
		String bonus = mInternalInAppSystem.getBonusForInApp(identifier);
		return ((bonus == null) ? "" : bonus);

	}

	// Network Info
	public static NetworkInfo getNetworkInfo(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm.getActiveNetworkInfo();
	}

	/**
	 * `getActiveNetworkInfo` returns null when no network is active, so every check below treats
	 * null as disconnected.
	 */
	public static boolean isConnected(Context context) {
		NetworkInfo info = getNetworkInfo(context);
		return (info != null && info.isConnected());
	}

	public static boolean isConnectedWifi(Context context) {
		NetworkInfo info = getNetworkInfo(context);
		return (info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI);
	}

	public static boolean isConnectedMobile(Context context) {
		NetworkInfo info = getNetworkInfo(context);
		return (info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE);
	}

	// Called from native code.
	public boolean allInternetConnectionIsAvailable() {
		return isConnected(mGameActivity);
	}


	// Called from native code.
	public boolean wifiInternetConnectionIsAvailable() {
		return isConnectedWifi(mGameActivity);
	}

	// Called from native code.
	public boolean mobileInternetConnectionIsAvailable() {
		return isConnectedMobile(mGameActivity);
	}

	// Called from native code.
	public boolean createDirectory(final String directoryName) {
		// `mkdirs` returns false when the directory already exists as well as on failure, so
		// native code cannot tell those two cases apart from this result.
		return (new File(directoryName)).mkdirs();
	}

    @Override
	// Called from native code.
	public boolean deleteFile(final String fileName) {
        return (new File(fileName)).delete();
	}

	// Called from native code.
	public boolean isFileExists(final String fileName) {
		return (new File(fileName)).exists();
	}

    // Called from native code.
	public String getDirList(final String directoryName) {
		// Produces one line per entry as "name,d" for directories or "name,f" for files, each
		// ending with "\n". For example, a folder holding "saves" and "a.txt" yields
		// "saves,d\na.txt,f\n" in whatever order `listFiles` returns.
		String dirList = "";
		try {
			File f = new File(directoryName);
			// `listFiles` returns null for a missing path or a non-directory. The loop then
			// throws, the catch logs, and whatever text was built so far (here "") is returned.
			File[] files = f.listFiles();
			for (File inFile : files)
            {
				String filename = inFile.getName();
				dirList += filename + ",";
				if (inFile.isDirectory()) {
					dirList += "d";
				}
				else {
					dirList += "f";
				}
				dirList += "\n";
			}
		}
		catch (Exception e) {
			Log("getDirList Exception:");
		}
		return dirList;
	}

	/**
	 * The constructor has side effects beyond this object: it publishes the static singleton and
	 * static activity before `initGame` runs, so modules created during init can already reach
	 * `getInstance()`.
	 */
	public GameService(GameActivity activity, IDownloaderResources extendedResources) {
        super(activity);

		mGameService = this;
		mGameActivity = activity;
		mExtendedResources = extendedResources;

		// The alarm-launch flag is read once and then erased from settings, so only this
		// construction sees it. `onResume` passes it to native code a single time.
		mLaunchedFromAlarm = Game.getGameResource().getSetting(LAUNCH_FROM_ALARM, false);
		Game.getGameResource().setSetting(LAUNCH_FROM_ALARM, null);
		mIsTablet = com.dalbelio.Utils.Utils.isTablet(mGameActivity); // default value
		// The device-based tablet guess is overridden when the activity orientation setting is
		// sensor portrait. Because sensor portrait is also the default, a missing setting forces
		// phone mode too.
		if (Game.getGameResource().getInteger(ORIENTATION_FROM_ACTIVITY, Integer
				.valueOf(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT)) == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT) {
			mIsTablet = false;
		}
		
		Log("GameService create");
		
        initGame();
    }
	
	// LifeCircle
	private void initGame() {

		/*
		 *  Определяем класс, применимый для коррекции понятных названий покупок в специализированные идентификаторы (используемые при совершении транзакций)
		 */
		initCorrectedInApps(mGameActivity);

		/*
		 * Задаем и инициализируем систему покупок
		 * Адаптеры для каждого сторонего сервиса должны быть заданы как классы с единой сигнатурой
		 */
		createInternalInAppSystem();

		/*
		 * Задаем имплементацию google plus
		 *
		 */
		createGooglePlus();

		// Sound is created after the in-app and social modules but before analytics.
		// `getAndroidSound` and the lifecycle methods assume it is non-null once construction
		// finishes.
		mAndroidSound = new AndroidSound(mGameService);

		/*
		 * Инициализируем системы аналитики
		 */
		createAnalyticsSystem();

		/*
		 * Google game services
		 * Задаем класс для работы с аккаунтом. по умолчанию без автоподключения
		 */
		createGameSocialNetwork(false);

		/*
		 * Задаем соц. сеть твиттер
		 */
		createTwitter();

		/*
		 * Задаем соц. сеть фейсбук
		 */
		createFacebook();

        // Listens for screen-off and user-present broadcasts. The receiver is unregistered in
        // `onDestroy`, so the two calls must stay paired.
        mGameUnlockReceiver = new GameUnlockReceiver();
        IntentFilter unlockFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        unlockFilter.addAction(Intent.ACTION_USER_PRESENT);
        mGameActivity.registerReceiver(mGameUnlockReceiver, unlockFilter);

		// Native initialisation comes last, after every Java module exists, because native code
		// may call back into any of them right away. `docPath()` creates the save directory before
		// it is handed over.
		OFAndroidApp.init_onCommonThread(mGameService, docPath());
	}
	
	public String docPath() {

        // Builds `<dataDir>/files`, or `<dataDir>/files/<prefix>` when an app-init module supplies
        // a document prefix, creates it and returns the absolute path. For example, prefix "user1"
        // gives ".../files/user1". If anything fails, the plain files folder is used.
        File dataPath = new File(mGameActivity.getApplicationInfo().dataDir);

        String folder = FILES_DIR;

        try {
            // A missing factory class throws into the empty catch, and that is the normal path
            // when the module is not bundled.
            IAppInitFactory appInitFactory = (IAppInitFactory) Class.forName("com.dalbelio.appinitimpl.AppInitFactory").newInstance();
            if (appInitFactory != null) {
                IAppInit appInit = appInitFactory.getImpl();
                if (appInit != null) {
                    String folderName = appInit.getDocumentPathPrefix();
                    if (folderName != null) {
                        folder += "/" + folderName;
                    }
                }
            }

        } catch (Exception e) {
        }

        // `mkdirs` is called every time. It is a no-op when the folder exists, so callers can rely
        // on the path being present.
        File saveDir = new File(dataPath, folder);
        saveDir.mkdirs();
        return saveDir.getAbsolutePath();


	}

	public void createInternalInAppSystem() {
		// Builds a parameter map from the `store_id` resource, creates the purchase module through
		// its factory and wires the default purchase and splash callbacks. Any exception,
		// including a missing factory class, leaves `mInternalInAppSystem` null, which disables
		// every in-app entry point.
		Log("createInternalInAppSystem");
		
		try {
			IInAppFactory factory = (IInAppFactory) Class.forName("com.dalbelio.inappimpl.InAppFactory").newInstance();
			HashMap<String, Object> parameters = new HashMap<String, Object>();
			// Store ids are compared in lower case, so "Google" and "google" select the same
			// branch. An id that matches no branch still creates the module, with an empty
			// parameter map.
			if (getResourceString("store_id").toLowerCase().equals("bazar")) {
				parameters.put("mMainActivity", mGameActivity);
				parameters.put("mPublicKey", getResourceString("playstore_public_key"));
			}
			else if (getResourceString(STORE_ID).toLowerCase().equals(STORE_ID_GOOGLE)) {
				parameters.put("mMainActivity", mGameActivity);
				parameters.put("mActivityCode", GOOGLE_INAPP_ACTIVITY_CODE);
				parameters.put("mPublicKey", getResourceString(PLAYSTORE_PUBLIC_KEY));
			}
			else if (getResourceString(STORE_ID).toLowerCase().equals(STORE_ID_AMAZON)) {
				parameters.put("mMainActivity", mGameActivity);
			}
			else if (getResourceString(STORE_ID).toLowerCase().equals(STORE_ID_PLAYPHONE)) {
				parameters.put("mMainActivity", mGameActivity);
				parameters.put("mActivityCode", GOOGLE_INAPP_ACTIVITY_CODE);
				parameters.put("mPublicKey", getResourceString(PLAYSTORE_PUBLIC_KEY));
			}
			else if (getResourceString(STORE_ID).toLowerCase().equals(STORE_ID_AMAZON_ARBOR)) {
				parameters.put("mMainActivity", mGameActivity);
			}
			else if (getResourceString(STORE_ID).toLowerCase().equals(STORE_ID_PIXTEL)) {
				parameters.put("mMainActivity", mGameActivity);
				parameters.put("pixtel_key", getResourceString("pixtel_key"));

				// Example: short id "dd", variant "x", original version type "full" and platform
				// "PHONE" give "ddx_full_PHONE_". That string is lowercased to "ddx_full_phone_"
				// before it is stored.
				String prefixInApp = getShortGameID() + getResourceString(GAME_SHORT_VARIANT) + "_" + getOriginalVersionType() + "_" + getPlatform() + "_";
				parameters.put("prefix_game", prefixInApp.toLowerCase());

				// When the module finishes initialising it passes its JSON, or "{}" if no
				// `initcallbackJson` key is present, straight to native code.
				parameters.put("pixtelInitCallback", new InAppCallback() {

					@Override
					public void callback(HashMap<String, Object> data) {
						String pixtelJsonData = "{}";
						
						if (data.containsKey("initcallbackJson")) {
							pixtelJsonData = (String) data.get("initcallbackJson");
						}
						
						Log("pixtelInitCallback = " + pixtelJsonData);
						pixtelInitCallback(pixtelJsonData);
					}
				});

			}
			else if (getResourceString(STORE_ID).toLowerCase().equals(STORE_ID_TRICOLOR)) {
				parameters.put("mMainActivity", mGameActivity);
				parameters.put("mAppId", getResourceString("namePackage"));
				parameters.put("mAppKey", getResourceString("sperasoft_key"));
			}
			else if (getResourceString(STORE_ID).toLowerCase().equals(STORE_ID_NOOK)) {
				parameters.put("mMainActivity", mGameActivity);
				parameters.put("mIdService", getResourceString("fortumo_id_service"));
				parameters.put("mSecretKey", getResourceString("fortumo_secret_key"));
				
				// These branches pass game identity as a JSON object; the `nook` branch also
				// appends the variant to the short id. Every value is lowercased first.
				JSONObject jsonGameInfo = new JSONObject();
				jsonGameInfo.put("mShortGameId", getShortGameID().toLowerCase() + getResourceString(GAME_SHORT_VARIANT));
				jsonGameInfo.put("mGameType", getVersionType().toLowerCase());
				jsonGameInfo.put("mPlatform", getPlatform().toLowerCase());
				jsonGameInfo.put("mStore", getStore().toLowerCase());
				jsonGameInfo.put("mGameId", getGameID().toLowerCase());
				jsonGameInfo.put("mVersion", getVersion().toLowerCase());
				// Currency label is chosen by short game id: "dg" gets "Mana" and every other id
				// gets "Coins".
				jsonGameInfo.put("mCurrency",  getShortGameID().equals("dg") ? "Mana" : "Coins");
				
				parameters.put("mJsonGameInfo", jsonGameInfo);
				
				
			}
			else if (getResourceString(STORE_ID).toLowerCase().equals("ea")) {
				parameters.put("mMainActivity", mGameActivity);


				JSONObject jsonGameInfo = new JSONObject();
				jsonGameInfo.put("mShortGameId", getShortGameID().toLowerCase());
				jsonGameInfo.put("mGameType", getVersionType().toLowerCase());
				jsonGameInfo.put("mPlatform", getPlatform().toLowerCase());
				jsonGameInfo.put("mStore", getStore().toLowerCase());
				jsonGameInfo.put("mGameId", getGameID().toLowerCase());
				jsonGameInfo.put("mVersion", getVersion().toLowerCase());
				
				parameters.put("mJsonGameInfo", jsonGameInfo);
			}
			else if (getResourceString(STORE_ID).toLowerCase().equals("demo")) {
				parameters.put("mMainActivity", mGameActivity);

				JSONObject jsonGameInfo = new JSONObject();
				jsonGameInfo.put("mShortGameId", getShortGameID().toLowerCase());
				jsonGameInfo.put("mGameType", getVersionType().toLowerCase());
				jsonGameInfo.put("mPlatform", getPlatform().toLowerCase());
				jsonGameInfo.put("mStore", getStore().toLowerCase());
				jsonGameInfo.put("mGameId", getGameID().toLowerCase());
				jsonGameInfo.put("mVersion", getVersion().toLowerCase());

				parameters.put("mJsonGameInfo", jsonGameInfo);
			}
			else if (getResourceString(STORE_ID).toLowerCase().equals("ifree")) {
				parameters.put("mMainActivity", mGameActivity);


				JSONObject jsonGameInfo = new JSONObject();
				jsonGameInfo.put("mShortGameId", getShortGameID().toLowerCase());
				jsonGameInfo.put("mGameType", getVersionType().toLowerCase());
				jsonGameInfo.put("mPlatform", getPlatform().toLowerCase());
				jsonGameInfo.put("mStore", getStore().toLowerCase());
				jsonGameInfo.put("mGameId", getGameID().toLowerCase());
				jsonGameInfo.put("mVersion", getVersion().toLowerCase());
				
				parameters.put("mJsonGameInfo", jsonGameInfo);
			}
			else if (getResourceString(STORE_ID).toLowerCase().equals("samsung")) {
				parameters.put("mMainActivity", mGameActivity);

				parameters.put("mItemGroupId", getResourceString("samsung_inapp_group_id"));

				JSONObject jsonGameInfo = new JSONObject();
				jsonGameInfo.put("mShortGameId", getShortGameID().toLowerCase());
				jsonGameInfo.put("mGameType", getVersionType().toLowerCase());
				jsonGameInfo.put("mPlatform", getPlatform().toLowerCase());
				
				parameters.put("mJsonGameInfo", jsonGameInfo);
			}
			else if (getResourceString(STORE_ID).toLowerCase().equals("mysdk")) {
				parameters.put("mMainActivity", mGameActivity);


				parameters.put("mSetTagCallback", new InAppCallback() {

					@Override
					public void callback(HashMap<String, Object> data) {

						// Each key of the callback map is treated as a tag name and forwarded to
						// native code; the map values are ignored.
						for (String key : data.keySet()) {
							if (key != null) {
								setTag(key);
								Log("setTag: " + key);
							}
						}

					}
				});

				parameters.put("mRemoveTagCallback", new InAppCallback() {

					@Override
					public void callback(HashMap<String, Object> data) {

						for (String key : data.keySet()) {
							if (key != null) {
								removeTag(key);
								Log("removeTag: " + key);
							}
						}

					}
				});

				parameters.put("mChangeUser", new InAppCallback() {

					@Override
					public void callback(final String newUser) {
						// The active user is persisted under "activeUser". Native code reloads
						// saves from `docPath()` only when the new user differs, so a repeated
						// login as the same user is a no-op, and a null user counts as "".
						String activeUser = Game.getGameResource().getSetting("activeUser", "");
						String user = newUser;
						if (user == null) {
							user = "";
						}
						if (user.compareTo(activeUser) != 0) {
							Game.getGameResource().setSetting("activeUser", user);
							OFAndroidApp.changeUser_onCommonThread(docPath());
						}
					}
				});


			} else if (getResourceString(STORE_ID).toLowerCase().equals(STORE_ID_HUAWEI)) {
				parameters.put("mMainActivity", mGameActivity);

				parameters.put("AppId", getResourceString("huawei_app_id"));
				parameters.put("CpId", getResourceString("huawei_cp_id"));
				parameters.put("publicKey", getResourceString("huawei_public_key"));
				parameters.put("privateKey", getResourceString("huawei_private_key"));
			}
			

			mInternalInAppSystem = factory.createImpl(parameters);
			// Purchases that arrive without a pending request are reported with opaque 0 and the
			// product id from `inAppId`. They are posted to the native common thread rather than
			// reported on the caller's thread.
			mInternalInAppSystem.setDefaultBuyInAppCallback(new InAppCallback() {
				
				@Override
				public void callback(final HashMap<String, Object> data) {

					OFAndroidApp.invokeOnCommonThread(new Runnable() {
						@Override
						public void run() {
							GameService.buyInAppSend(0, (String) data.get("receiptString"),
									((Boolean) data.get("success")).booleanValue(),
									(String) data.get("errorMsg"), (String) data.get("inAppId"));
						}
					});

				}
			});
			
			mInternalInAppSystem.setSplashCallback(new InAppCallbackBool() {

				@Override
				public boolean callback() {
					// Lets the module ask native code whether the splash screen is up.
					return isSplashScreenActive();
				}
			});
			
			// `onCreate` is called only after both callbacks are set, so the module can fire them
			// during creation.
			mInternalInAppSystem.onCreate();
		} catch (Exception e) {
			// Any failure disables purchases as a whole instead of keeping a half-initialised
			// module.
			mInternalInAppSystem = null;
		}

		Log("endCreateInternalInAppSystem " + (mInternalInAppSystem != null));
	}

    private void createGooglePlus() {
        // Loads the social-network implementation by class name and passes it the activity and
        // this service. A missing class or a failing `createImpl` leaves `mGooglePlus` null, and
        // every method that uses it then does nothing or reports failure.
        Log("createSocialNetwork");

        try {
            mGooglePlus = (ISocialNetwork) Class.forName("com.dalbelio.socialnetworkimpl.SocialNetworkImpl").newInstance();
            HashMap<String, Object> parameters = new HashMap<String, Object>();
            parameters.put("mActivity", mGameActivity);
            parameters.put("mService", mGameService);
            mGooglePlus.createImpl(parameters);

        } catch (Exception e) {
            mGooglePlus = null;
        }

        Log("endCreateSocialNetwork " + (mGooglePlus != null));
    }


	private void setSupportGSN(boolean supportGSN) {
		// The opt-out is persisted only for the `STORE_ID_GOOGLE` store, matching `getSupportGSN`,
		// which reads it only for that store.
		if (getResourceString(STORE_ID, "").toLowerCase().equals(STORE_ID_GOOGLE)) {
			Game.getGameResource().setSetting("supportGSN", supportGSN);
		}
	}

	private boolean getSupportGSN(boolean autoConnect) {
		// allways for autoconnect
		if (autoConnect) {
			return true;
		}

		String store = getResourceString(STORE_ID);
		if (store != null && store.toLowerCase().equals(STORE_ID_GOOGLE)) {
			return Game.getGameResource().getSetting("supportGSN", true);
		}

		return true;
	}
	
	private void createGameSocialNetwork(boolean autoConnect) {
		// Rebuilds `mGameSocialNetwork` from scratch with store-specific achievement and
		// leaderboard id maps. The stored opt-out is consulted only when an instance already
		// exists; when the field is null a new instance is always attempted.
		Log("createGameSocialNetwork");

		if (mGameSocialNetwork != null) {
			if (!getSupportGSN(autoConnect)) {
				return;
			}
		}

		try {
			
			String store = getResourceString(STORE_ID, "").toLowerCase();
			
			mGameSocialNetwork = (GSNEverything) Class.forName("com.dalbelio.gamesocialnetworkimpl.GSNImpl").newInstance();
			HashMap<String, Object> parameters = new HashMap<String, Object>();
			parameters.put("mMainActivity", mGameActivity);
			
			String prefix = null; 
			// Only Google passes an app id and the auto-connect flag. Both Amazon variants share
			// the `STORE_ID_AMAZON` prefix, and any other store passes no id maps at all.
			if (store.equals(STORE_ID_GOOGLE)) {
				/// for game services
				parameters.put("mAppId", getResourceString(GAME_SERVICE_APP_ID));
				parameters.put("mAutoConnect", autoConnect);
				prefix = STORE_ID_GOOGLE + "_";

			}	else	if (store.equals(STORE_ID_AMAZON)) {
				// for amazon
	
				prefix = STORE_ID_AMAZON + "_";
	
			}	else	if (store.equals(STORE_ID_AMAZON_ARBOR)) {
				// for amazon
	
				prefix = STORE_ID_AMAZON + "_";
	
			}

			if (prefix != null) {
				// The id list is a space-separated resource such as "google_all_achievments". An
				// empty resource splits into a single empty id, so the map then holds one "" key.
				String allAchievements = getResourceString(prefix + "all_achievments");
				String[] listAchievements = allAchievements.split(" ");
				
				HashMap<String, String> achievements = new HashMap<String, String>();
				for (String achievementId : listAchievements) {
					// Each short id maps to the resource named prefix plus id, with dots turned
					// into underscores. For example, "ach.first" under "google_" reads
					// "google_ach_first", and a missing resource becomes the literal string
					// "null".
					achievements.put(achievementId, getResourceString((prefix + achievementId).replace(".", "_"), "null"));
				}
				

				HashMap<String, String> leaderboard = null;
				String allLeaderboards = getResourceString(prefix + "all_leaderboard");

				if (allLeaderboards != null) {
					String[] listLeaderboard = allLeaderboards.split(" ");					
					leaderboard = new HashMap<String, String>();
					for (String leaderboardId : listLeaderboard) {
						leaderboard.put(leaderboardId, getResourceString((prefix + leaderboardId).replace(".", "_"), "null"));					
					}
				}
				
				parameters.put("mAchievements", achievements);
				parameters.put("mLeaderboard", leaderboard);				
			}

			// A false result is only logged and the instance is kept. Only an exception clears the
			// field.
			if (!mGameSocialNetwork.createImpl(parameters)) {
				Log("Can't create game social network");
			}
		} catch (Exception e) {
			Log("FatalError: Create game social network");
			mGameSocialNetwork = null;
		}
		
		Log("endCreateGameSocialNetwork " + (mGameSocialNetwork != null));
	}



	/**
	 * Application-level analytics setup, meant to run before any activity exists. Each of the
	 * three modules is tried on its own, so one missing class does not block the others, and each
	 * success is stored in the static registry.
	 */
	public static void CreateExtendsLibs(Application application){

		//appsFlyer
		try {
			AnalyticsEverething analytics = (AnalyticsEverething) Class.forName("com.dalbelio.Metrica.AppsFlyerImpl").newInstance();
			analytics.init(application, null);
			mAnalyticsSystem.put(APPSFLYER, analytics);
		} catch(Exception e) {
			Log("FatalError: Create AppsFlyer Analytics analytics system");
		}

		try {
			AnalyticsEverething analytics = (AnalyticsEverething) Class.forName("com.dalbelio.Metrica.AreametricsImpl").newInstance();
			analytics.init(application, null);
			mAnalyticsSystem.put("areametric", analytics);
		} catch(Exception e) {
			Log("FatalError: Create cuebiq Analytics analytics system");
		}


		try {
			AnalyticsEverething analytics = (AnalyticsEverething) Class.forName("com.dalbelio.Metrica.GDPRImpl").newInstance();
			analytics.init(application, null);
			mAnalyticsSystem.put("gdpr", analytics);
		} catch(Exception e) {
			Log("FatalError: Create gdpr system");
		}
	}
	
	private void createAnalyticsSystem() {

		Log("createAnalyticsSystem");

		try {
			HashMap<String, Object> parameters = new HashMap<String, Object>();
			String yandexMetricaID = getResourceString(YANDEX_METRICA_ID, null);
			// The NullPointerException here is a control-flow jump into the catch, so a missing id
			// simply leaves this system unregistered.
			if (!Utils.valid(yandexMetricaID)) {
				Log("not Yandex");
				throw new NullPointerException("not found yandexMetricaID");
			}

			parameters.put(APPLICATION_ID, yandexMetricaID);
			parameters.put(CONTEXT, mGameActivity.getApplicationContext());

			AnalyticsEverething analytics = (AnalyticsEverething) Class.forName("com.dalbelio.Metrica.YandexMetricaImpl").newInstance();
			analytics.init(parameters);
			mAnalyticsSystem.put(YANDEX_METRICA, analytics);
		} catch (Exception e) {
			Log("FatalError: Create YandexMetrica analytics system");
		}

		try {
			HashMap<String, Object> parameters = new HashMap<String, Object>();
			String amplitudeID = getResourceString(AMPLITUDE_ID, null);
			if (!Utils.valid(amplitudeID)) {
				Log("not Amplitude");
				throw new NullPointerException("not found AmplitudeId");
			}

			parameters.put(AMPLITUDE_ID, amplitudeID);
			parameters.put(UDID, getUDID());

			AnalyticsEverething analytics = (AnalyticsEverething) Class.forName("com.dalbelio.Metrica.AmplitudeImpl").newInstance();
			analytics.init(mGameActivity.getApplicationContext(), mGameActivity.getApplication(), parameters);
			mAnalyticsSystem.put(AMPLITUDE, analytics);
		} catch(Exception e) {
			Log("FatalError: Create Amplitude analytics system");
		}
		
		try {
			
			HashMap<String, Object> parameters = new HashMap<String, Object>();
			
			
			String gameAnalyticsGameKey = getResourceString(GAMEANALYTICS_GAMEKEY, null);
			String gameAnalyticsSecretKey = getResourceString(GAMEANALYTICS_SECRETKEY, null);
			if (!Utils.valid(gameAnalyticsGameKey) || !Utils.valid(gameAnalyticsSecretKey)) {
				Log("not GameAnalytics");
				throw new NullPointerException("not found GameAnalytics");
			}
			parameters.put(GAMEANALYTICS_GAMEKEY, gameAnalyticsGameKey);
			parameters.put(GAMEANALYTICS_SECRETKEY, gameAnalyticsSecretKey);
			parameters.put(UDID, getUDID());
	
			AnalyticsEverething analytics = (AnalyticsEverething) Class.forName("com.dalbelio.Metrica.GameAnalyticsImpl").newInstance();
			analytics.init(mGameActivity, parameters);
			
			
			mAnalyticsSystem.put(GAMEANALYTICS, analytics);
			
		} catch (Exception e) {
			Log("FatalError: Create GAMEANALYTICS analytics system");
		}

	try {
		
		HashMap<String, Object> parameters = new HashMap<String, Object>();
		
		
		String flurryAnalyticsSecretKey = getResourceString(FLURRYANALYTICS_SECRETKEY, null);
		if (!Utils.valid(flurryAnalyticsSecretKey)) {
			Log("not flurri");
			throw new NullPointerException("not found FlurrryAnalytics");
		}
		parameters.put(FLURRYANALYTICS_SECRETKEY, flurryAnalyticsSecretKey);

		AnalyticsEverething analytics = (AnalyticsEverething) Class.forName("com.dalbelio.Metrica.FlurryAnalytics").newInstance();
		analytics.init(mGameActivity, parameters);
		
		mAnalyticsSystem.put(FLURRYANALYTICS, analytics);
		
	} catch (Exception e) {
		Log("FatalError: Create FlurrryAnalytics analytics system");
	}

		//cuebiq
	try {
		AnalyticsEverething analytics = (AnalyticsEverething) Class.forName("com.dalbelio.Metrica.CuebiqImpl").newInstance();
		analytics.init(mGameActivity, null);
		mAnalyticsSystem.put(CUEBIQ, analytics);
	} catch(Exception e) {
		Log("FatalError: Create cuebiq Analytics analytics system");
	}

        // The `APPSFLYER` entry comes from `CreateExtendsLibs`, not this method. Attaching the
        // activity therefore only happens if that static setup already ran.
        AnalyticsEverething analytics = mAnalyticsSystem.get(APPSFLYER);
        if (analytics != null) {
            analytics.setActivity(mGameActivity);
        }
	}
	
	private void createLootsie() {
		// Creates the rewards module at most once, and only on API level HONEYCOMB or later. Its
		// callback forwards points, connection state and layout requests to native code, with the
		// layout request posted to the native common thread.
		Log("createLootsie");

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			return;
		}
		
		if (mLootsie != null) {
			return;
		}

		try {
			mLootsie = (GSNEverything) Class.forName("com.dalbelio.gamesocialnetworkimpl.GSNImpl_Lootsie").newInstance();
			HashMap<String, Object> parameters = new HashMap<String, Object>();
			parameters.put("mMainActivity", mGameActivity);
			// The module receives a layout resource id found by name, not a view, so it looks the
			// view up itself.
			parameters.put("mLinearLayout", Game.getGameResource().getResourceId("id", "rewardList_test"));
			
			parameters.put("LootsieKey", getResourceString("LootsieKey"));
			
			
			parameters.put("IAvailablePoint", new ILootsieCallback() {
				
				@Override
				public void updatePoint(final int point) {
					lootsieUpdatePoint(point);
				}

				@Override
				public void connect(final boolean isConnected) {
					
					lootsieConnect(isConnected);
				}

				@Override
				public void showLootsieLayout() {
					OFAndroidApp.invokeOnCommonThread(new Runnable() {
						@Override
						public void run() {
							lootsieShowLayout();
						}
					});
				}
			});
			
			mLootsie.createImpl(parameters);
			
			
		} catch (Exception e) {
			mLootsie = null;
		} 
		
		
		Log("endCreateLootsie " + (mLootsie != null));
	}
	
		
	public void showAchievementsLootsie() {
		if (mLootsie != null) {
			// These module calls are posted to the UI thread because native code calls them from
			// its own thread.
			mGameActivity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					mLootsie.showAchievements(null);					
				}
			});
		}
	}

	public void showRewardsLootsie() {
		if (mLootsie != null) {
			mGameActivity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					mLootsie.showReward();
				}
			});
		}
	}

	public boolean isConnectLootsie() {
		if (mLootsie == null) {
			return false;
		}

		return mLootsie.isConnect();
	}

	
	public void reportAchivementInLootsie(final String nameAch) {
		if (mLootsie != null) {
			mGameActivity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					mLootsie.reportAchievement(nameAch, 100.0f);
				}
			});
		}
	}

	public void setVisibleReward(final boolean isEnable, final String placement) {
		if (mLootsie != null) {
			mGameActivity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					mLootsie.setVisibleReward(isEnable, placement);
				}
			});
		}
	}
	
	

	public String getAchivemenet() {
		if (mLootsie != null) {
			return mLootsie.getAchivement();
		}

		return "";

	}


    public String getUserId_2() {
        if (mLootsie != null) {
            return mLootsie.getUserId();
        }

        return null;
    }


	public void registerLootsie() {
		if (mLootsie != null) {
			mLootsie.connectToGameCenter(null);
		}
	}

	public void onDestroy() {
		// Tears down modules in a fixed order, ad, game network, purchases, rewards, and nulls
		// each field so later calls see them as absent. Then it stops native code and unregisters
		// the screen receiver registered in `initGame`.
		Log("onDestroy");

		if (mAdManager != null) {
			mAdManager.onDestroy();
			mAdManager = null;
		}

		if (mGameSocialNetwork != null) {
			mGameSocialNetwork.onDestroy();
			mGameSocialNetwork = null;
		}
		
		if (mInternalInAppSystem != null) {
			mInternalInAppSystem.onDestroy();
			mInternalInAppSystem = null;
		}
		
		if (mLootsie != null) {
			mLootsie.onDestroy();
			mLootsie = null;
		}	

		OFAndroidApp.destroy_onCommonThread();
        mGameActivity.unregisterReceiver( mGameUnlockReceiver );
		Log("onDestroy end");
	}
    	
	public void onRestart() {
        // Sets a static flag on the receiver class rather than on the instance, so it asks
        // whatever reads that flag to reload after the activity restarts.
        if (mGameUnlockReceiver != null) {
            GameUnlockReceiver.IS_NEED_RELOAD = true;
        }
		
		if (mInternalInAppSystem != null) {
			mInternalInAppSystem.onRestart();
		}
	}

	public void onResume() {
		// Re-enables native events, then resumes native code before the modules. A missing game
		// network is rebuilt here without auto-connect, so one cleared after a logout returns on
		// the next resume.
		Log("onResume");
		// Listen for game playing events
		CppEventManager.setProxy(this);
		// Listeners are attached on every resume because `onPause` drops the event proxy.
		attachEvents();

		if (digitalStarImpl != null) {
			digitalStarImpl.onResume();
		}
		
		// Any pending alarms and shown notifications are cleared whenever the game comes to the
		// foreground.
		clearLocalNotifications();
		
		// The alarm flag is reported once, then reset, so later resumes report false.
		OFAndroidApp.resume_onCommonThread(mLaunchedFromAlarm);
		mLaunchedFromAlarm = false;
		
		mAndroidSound.onResume();
		
		if (mInternalInAppSystem != null) {
			mInternalInAppSystem.onResume();
		}
		
		if (mAdManager != null) {
			mAdManager.onResume();
		}
		
		if (mGameSocialNetwork != null) {
			mGameSocialNetwork.onResume(mGameActivity);
		} else {
			createGameSocialNetwork(false);
		}

		if (mFacebookImpl != null) {
			mFacebookImpl.onResume(getResourceString(FACEBOOK_APP_ID));
		}
		
		if (mTwitterImpl != null) {
			mTwitterImpl.onResume(null);
		}
		
		for (AnalyticsEverething analytics : mAnalyticsSystem.values()) {
			analytics.onResume(mGameActivity);
		}

        if (mLootsie != null) {
            mLootsie.onResume(mGameActivity);
        }
		
		Log("onResume end");
	}

	public void onStart() {
		Log("onStart");

		if (mAdManager != null) {
			mAdManager.onStart();
		}

		if (mFacebookImpl != null) {
			mFacebookImpl.onStart();
		}

		if (mGameSocialNetwork != null) {
			mGameSocialNetwork.onStart(mGameActivity);
		}

		if (mGooglePlus != null) {
			mGooglePlus.onStart();
		}
		
		Log("onStart end");
	}

	public void onPause() {
		// Pauses sound and modules first, then native code, and clears the event proxy last so
		// events raised during the pause can still be sent.
		Log("onPause");
		
		if (mAndroidSound != null) {
			mAndroidSound.onPause();
		}
		
		if (mInternalInAppSystem != null) {
			mInternalInAppSystem.onPause();
		}
		
		if (mAdManager != null) {
			mAdManager.onPause();
		}
		
		if (mGameSocialNetwork != null) {
			mGameSocialNetwork.onPause();
		}
		
		for (AnalyticsEverething analytics : mAnalyticsSystem.values()) {
			analytics.onPause(mGameActivity);
		}

        if (mLootsie != null) {
            mLootsie.onPause();
        }

		// Uses the same common-thread dispatch as the other native lifecycle calls.
		OFAndroidApp.pause_onCommonThread();

        // stop Cpp event manager from sending requests
        CppEventManager.setProxy(null);
		Log("onPause end");
	}

	public void onStop() {
		// Stops only the modules that have a stop hook. The game network and sound are not
		// notified here.
		Log("onStop");

		if (mAdManager != null) {
			mAdManager.onStop();
		}

		if (mFacebookImpl != null) {
			mFacebookImpl.onStop();
		}

		if (mGooglePlus != null) {
			mGooglePlus.onStop();
		}

		if (mInternalInAppSystem != null) {
			mInternalInAppSystem.onStop();
		}
		
		for (AnalyticsEverething analytics : mAnalyticsSystem.values()) {
			analytics.onStop(mGameActivity);
		}
		
		
		Log("onStop end");
	}

	// LifeCircle Activity
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		// Every module sees every result; each one is expected to ignore request codes it does not
		// own, such as `GOOGLE_INAPP_ACTIVITY_CODE`, which belongs to the purchase module.
		Log("onActivityResult");

		if (mFacebookImpl != null) {
			mFacebookImpl.onActivityResult(requestCode, resultCode, data);
		}
		
		if (mInternalInAppSystem != null) {
			mInternalInAppSystem.handleActivityResult(requestCode,
					resultCode, data);
		}

			if (mGameSocialNetwork != null) {
				mGameSocialNetwork.onActivityResult(requestCode, resultCode, data);
				// A logout seen in the result is persisted as an opt-out for the Google store, and
				// the instance is destroyed at once. `isConnectToGSN` and `hasGameSocialNetwork`
				// then report false.
				boolean supportGSN = !mGameSocialNetwork.isLogOut();
				setSupportGSN(supportGSN);
				if (!supportGSN) {
					mGameSocialNetwork.onDestroy();
					mGameSocialNetwork = null;
				}
			}
		
		if (mGooglePlus != null) {
			mGooglePlus.onActivityResult(requestCode, resultCode, data);
		}
		
		if (mAdManager != null) {
			mAdManager.onActivityResult(requestCode, resultCode, data);
		}
		
		Log("onActivityResult end");
	}

	public void onNewIntent(Intent intent) {
		if (mInternalInAppSystem != null) {
			mInternalInAppSystem.onNewIntent(intent);
		}
	}

	public void onSaveInstanceState(Bundle outState) {}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only Back is consumed and routed to native code; every other key returns false so the
		// activity handles it.
		switch (keyCode) {
		
		case KeyEvent.KEYCODE_BACK:
			OFAndroidApp.backPressed_onCommonThread();
			return true;
        }
		 
		return false;
	}


	private void changeStoredVersionType(String newType) {
		// Version-type override is stored under the "version" setting, where `getVersionType`
		// reads it ahead of the resource value.
		Game.getGameResource().setSetting("version", newType);
	}

	private String getStoredVersionType() {
		return Game.getGameResource().getSetting("version", null);
	}
	
	private boolean checkInAppEnabled() {
		// Every purchase entry point checks this first, and it returns false when the purchase
		// module is missing.
		if (!isInAppEnabled()) {
			return false;
		}
		
		return true;
	}

	public Player createPlayer(String fileName, long handle) {
		// Returns null instead of throwing when the file cannot be opened, so native code must
		// check the result.
		try {
			return new Player(mGameActivity, fileName, handle);
		}
		catch (IOException e) {
			Log("Can't create player for \"" + fileName + "\"");
			return null;
		}
	}
	
	public AndroidSound getAndroidSound() {
		return mAndroidSound;
	}

	public String getUDID() {
		return Utils.getUDID(mGameActivity);
	}

	public String getCountry() {
		String country = "";
		try {
			country = Utils.getCountry(mGameActivity);
		} catch (Exception e) {}

		Log("country = " + country);
		return country;
	}

	public String getCurrentConnectBSSID() {
		return Utils.getCurrentBSSID(mGameActivity);
	}

	public boolean nookStore(String ean) {
        // Opens the store's product-details screen for an EAN with a custom intent action. Returns
        // false when any exception occurs, for example when no activity handles the action.
        boolean state = false;
        try {
            Intent intent = new Intent();
            intent.setAction("com.bn.sdk.shop.details");
            intent.putExtra(PRODUCT_DETAILS_EAN, ean);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            mGameActivity.startActivity(intent);
            state = true;

        } catch (Exception ex) {
            Log("nookStore = Exception: " + ex.getLocalizedMessage());
            state = false;
        }

		return state;
    }

	// Called from native code.
	public void openBrowserWithUrl(String url) {
		
		// The argument is either a JSON object with a "store" key or a plain URL. JSON with store
		// "nook" opens the product page for its "ean"; JSON naming any other store does nothing.
		JSONObject jObj  = null;

		boolean isPlainLink = false;
		try {
			jObj = new JSONObject(url);
			
			// A missing "store" key or text that is not JSON throws JSONException, and both cases
			// fall through to the plain-link path.
			String storeJSON = (String) jObj.get("store");

			if (storeJSON.equals("nook")) {
               nookStore(jObj.getString("ean"));
            }

			isPlainLink = false;
		} catch (JSONException e) {
			e.printStackTrace();
			isPlainLink = true;
		}
		
		// not a JSON description: open as a plain link
		if (isPlainLink) {
			if (!openLink(url)) Log("Couldn't open browser with url \"" + url + "\"");
		}
	}

    // Called from native code.
	public boolean isCanSendMail()
	{
		return Game.getGameResource().getBoolean("can_send_mail");
	}

	// Called from native code.
	public void sendMail(final String address, final String subject, final String text) {
		try {
			Intent intent = new Intent(Intent.ACTION_SEND);
			// This MIME type limits the chooser to mail-capable apps.
			intent.setType("message/rfc822");
			intent.putExtra(Intent.EXTRA_EMAIL, new String[] { address });
			intent.putExtra(Intent.EXTRA_SUBJECT, subject);
			intent.putExtra(Intent.EXTRA_TEXT, text);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mGameActivity.startActivity(Intent.createChooser(intent, "")); 
		} 
		catch (Exception e) {
			Log("Couldn't send mail");
		}
	}


	// Called from native code.
	public String getPackage() {
		try {
			return mGameActivity.getPackageName();
		} catch(Exception e) {
			return null;
		}
	}

	// Called from native code.
	public void retrievePriceList(final String messageIDs, final long opaque) {
		// `messageIDs` is a comma-separated list. For example, "coins1,coins2" becomes a two-item
		// list, and the `opaque` handle comes back unchanged through the callback.
		Utils.Log(TAG, "retrievePriceList " + messageIDs );

		try {

			if (!checkInAppEnabled()) {
				return;
			}

			List<String> messageIDsList = Arrays.asList(messageIDs.split(","));
			if (mInternalInAppSystem != null) {
				// The module reports prices and the original `opaque` in the map, and this
				// forwards them to native code.
				InAppCallback priceListReceivedCallback = new InAppCallback() {
					@Override
					public void callback(HashMap<String, Object> data) {
						String pricesString = (String) data.get("prices");
						long opaque = ((Long) data.get("opaque")).longValue();
						GameService.retrievePriceListSend(pricesString, opaque);
					}
				};
				mInternalInAppSystem.retrievePriceList(messageIDsList, opaque, priceListReceivedCallback);
			}
		} catch (Exception e) {
			Log("Couldn't retrieve price list");
		}
	}

	/**
	 * Synchronized together with the native callback so price lists from concurrent module threads
	 * reach native code one at a time. Non-breaking spaces are replaced only in the log text, not
	 * in the data sent.
	 */
	public static synchronized void retrievePriceListSend(String pricesString, long opaque) {
        Utils.Log(TAG, "PricesGet " + pricesString.replace('\u00A0', ' '));
		retrievePriceListCallback(pricesString, opaque);
	}

	// Called from native code.
	public void retrievePurchases(final long opaque) {
		try {

			if (!checkInAppEnabled()) {
				return;
			}

			// The items string from the module is passed to native code as is, with the request's
			// handle.
			if (mInternalInAppSystem != null) {
				InAppCallback purchasesReceivedCallback = new InAppCallback() {
					@Override
					public void callback(HashMap<String, Object> data) {
						String purchases = (String) data.get("items");
						long opaque = ((Long) data.get("opaque")).longValue();
						GameService.retrievePurchasesSend(purchases, opaque);
					}
				};
				mInternalInAppSystem.retrievePurchases(opaque, purchasesReceivedCallback);
			}
		} catch (Exception e) {
			Log("Couldn't retrieve purchases");
		}
	}

	public static void retrievePurchasesSend(String purchases, long opaque) {
		retrievePurchasesCallback(purchases, opaque);
	}

	// Called from native code.
	public boolean isInAppEnabled() {
		if (mInternalInAppSystem != null) {
			return mInternalInAppSystem.isInAppEnabled();
		}

		return false;
	}

	// Called from native code.
	public boolean hasInAppSupport() {

		return mInternalInAppSystem != null;
	}

	// Called from native code.
	public boolean hasNonConsumableInApps() {
		if (mInternalInAppSystem != null) {
			return mInternalInAppSystem.hasNonConsumableInApps();
		}

		Utils.Log("Game doesn't have internal inapp system");
		return false;
	}

	// Called from native code.
	public void buyInApp(final String fullID, final long opaque) {
		// Success is reported on the native common thread. Failures raised while starting the
		// purchase are reported from a new thread, so the native caller never receives its
		// callback synchronously inside this call.
		try {

			if (!checkInAppEnabled()) {
				return;
			}

			Log("buyInApp= " + fullID);
			
			if (mInternalInAppSystem != null) {
				InAppCallback buyInAppCallback = new InAppCallback() {

					@Override
					public void callback(final HashMap<String, Object> data) {
						// The success path passes "" as product id; only the default callback and
						// the exception path supply one.
						OFAndroidApp.invokeOnCommonThread(new Runnable() {
							@Override
							public void run() {
								GameService.buyInAppSend(((Long) data.get("opaque")).longValue(), (String) data.get("receiptString"),
										((Boolean) data.get("success")).booleanValue(), (String) data.get("errorMsg"), "");
							}
						});
					}
				};
				mInternalInAppSystem.buyInApp(fullID, opaque, buyInAppCallback);
			}
		} catch (Exception e) {
			Log("Couldn't buy In-App item: " + e.toString());
			final String errorString = e.toString();
			// The error path still sends a callback so the native request keeps its pairing of one
			// request and one reply, with an empty receipt and the exception text.
			new Thread(new Runnable() {
				@Override
				public void run() {
					GameService.buyInAppSend(opaque, "", false, errorString, fullID);
				}
			}).start();
		}
	}

	public void eventBuyInApp(String inAppName, String currency, float price, String receiptString) {
		// The `YANDEX_METRICA` entry receives the map with a currency code and without the receipt
		// fields. Every other system gets the map after signature and data have been added.
		AnalyticsEverething yandexAnalytics = mAnalyticsSystem.get(YANDEX_METRICA);

		if (mAnalyticsSystem.size() == 0) {
			return;
		}
		
		HashMap<String, String> mapInAppEvent = new HashMap<String, String>();
		mapInAppEvent.put("InAppName", inAppName);
		mapInAppEvent.put("InAppPrice", String.valueOf(price));

		if (yandexAnalytics != null) {
			String currencyLower = currency.toLowerCase(); 
			// The currency code is derived from a symbol: a "$" gives "USD", a currency containing
			// the escaped letter gives the escaped code, and anything else gives "".
			mapInAppEvent.put("InAppCurrency", (currencyLower.contains("$")) ? "USD" : currencyLower.contains("\u0440") ? "\u0420\u0423\u0411" :"");

			yandexAnalytics.Event(AnalyticsEverething.Events.EVENT_BUY_INAPP, mapInAppEvent);
		}

		String signature = null;
		String purchaseData = null;
		try {
			// The receipt is expected as JSON with "Data" and "Sig" keys. A receipt that is not
			// JSON or lacks a key leaves one or both values null, and those nulls are still put
			// into the map.
			JSONObject jsonObj = new JSONObject(receiptString);
			purchaseData = jsonObj.getString("Data");
			signature = jsonObj.getString("Sig");
		} catch(Exception e) {  }

		mapInAppEvent.put("DataSignature", signature);
		mapInAppEvent.put("PurchaseData", purchaseData);

		// Skips the Yandex entry by identity because it was already sent its own event above.
		for (AnalyticsEverething analytics : mAnalyticsSystem.values()) {
			if (yandexAnalytics == analytics) {
				continue;
			}

			analytics.Event(AnalyticsEverething.Events.EVENT_BUY_INAPP, mapInAppEvent);
		}
	}
	
	public void extendEvent(String nameEvent, String nameTarget) {
		// Sends one named event with a single target string to every registered analytics system.
		for (AnalyticsEverething analytics : mAnalyticsSystem.values()) {
			analytics.Event(nameEvent, nameTarget);
		}
	}

	public static void buyInAppSend(long opaque, String receiptString, boolean success, String errorMsg, String productID) {
		// Single funnel for every purchase result, from both the default callback and per-request
		// callbacks, so it is also where results are logged.
		Log("buyInAppSend receiptString=" + receiptString + "   success=" + success + "  errorMsg" + errorMsg);
		buyInAppCallback(opaque, receiptString, success, errorMsg, productID);
	}

	// Called from native code.
	public void consumeInApp(String inAppId, long opaque) {

		try {
			
			if (!checkInAppEnabled()) {
				return;
			}
			
			if (mInternalInAppSystem != null) {
				InAppCallback consumeInAppCallback = new InAppCallback() {
                    @Override
					public void callback(HashMap<String, Object> data) {
						// The module echoes the request's handle, so native code can match the
						// consume result to its request.
						GameService.consumeInAppSend(((Long) data.get("opaque")).longValue(), ((Boolean) data.get("success")).booleanValue(), (String) data.get("errorMsg"));
					}
				};
				mInternalInAppSystem.consumeInApp(inAppId, opaque, consumeInAppCallback);
			}
		} catch (Exception e)
		{
			Log("Couldn't consumeInApp");
		}
	}

	public static void consumeInAppSend(long opaque, boolean success, String errorMsg) {
		consumeInAppCallback(opaque, success, errorMsg);
	}

	// Called from native code.
	public String getVersionType() {
		try {
			// A stored override set through `setVersionType` takes priority over the
			// `version_type` resource. Any exception yields "debug".
			String currentType = getStoredVersionType();
			if (currentType != null) return currentType;

			return getOriginalVersionType();

		} catch (Exception e) {
			Log("Couldn't retrieve version type");
			return "debug";
		}
	}

	public String getOriginalVersionType() {
		// Always the packaged resource value, ignoring any stored override; the pixtel purchase
		// prefix uses this value.
		return getResourceString(VERSION_TYPE);
	}

    // Called from native code.
	public void setVersionType(String newType) {
		try {
			changeStoredVersionType(newType);
		} catch (Exception e) {
			Log("Couldn't set version type");
		}
	}

	public String getGameID() {
		return getResourceString(GAME_ID);
	}
	
	public String getShortGameID() {
		return getResourceString(SHORT_GAME_ID);
	}

	// Called from native code.
	public String getDeviceDesc() {
		return Build.BRAND + " " + Build.PRODUCT + " (" + Build.MODEL + ")";
	}
	
	public String getReviewUrl() {
		
		String review_url = getResourceString(REVIEW_URL);
		
		// Falls back to the market link only when the configured value fails both the plain
		// validity check and the URL check.
		if (!Utils.valid(review_url) && !Utils.validURL(review_url)) {
			review_url = getFullMarketLink();
		}
		
		return review_url;
	}
	
	public String getFullMarketLink() {
		// Uses the `fullMarketLink` resource when it is a valid URL, otherwise the link built for
		// the current store.
		String fullMarketLink;
		
		fullMarketLink = getResourceString(FULL_MARKET_LINK);
		
		if(!Utils.validURL(fullMarketLink)) {
			fullMarketLink = getUniverseStoreLink();
		}
		
		return fullMarketLink;
	}
	
	public String getUniverseStoreLink() {
		
		String store = "";

		// for amazon, google platform
		
		if (compareResourceString(STORE_ID, "amazon")) {
			store = "amzn://apps/android?p=" + getPackage();
			
		} else if(compareResourceString(STORE_ID, "google")) {
			store = "https://play.google.com/store/apps/details?id=" + getPackage();

		} else if(compareResourceString(STORE_ID, "nook")) {
            store = getResourceValue(FULL_MARKET_LINK);
        }
		
		return store;
	}
	
	public String getResourceValue(String nameValue) {

		String value;
		value = getResourceString(nameValue);
		
        if(!Utils.valid(value)) {
            value = "";
        }
		
		return value;

	}
	
	public String getStore() {
		// Uppercased here; callers that build file or purchase names lowercase it again.
		return getResourceString(STORE_ID).toUpperCase();
	}
	
	public String getPlatform() {
		return getResourceString(PLATFORM).toUpperCase();
	}

	// Called from native code.
	public String getRegion() {
		try {
			return Locale.getDefault().getCountry();
		} catch (Exception e) {
			Log("Couldn't retrieve region");
			return "";
		}
	}

    // Called from native code.
	public String getSystemLocalizationList() {
		Locale[] locales = Locale.getAvailableLocales();

		Locale defaultLocale = Locale.getDefault();
		String localeString = defaultLocale.getLanguage().toUpperCase(Locale.US) + " ";
		for (int i = 0; i < locales.length; i++) {
			Locale locale = locales[i];
			localeString += locale.getLanguage().toUpperCase(Locale.US);
			localeString += " ";
		}
		return localeString;
	}

    // Called from native code.
	public String getVersion() {
		// This fixed string is returned when the package lookup fails.
		String version = "o_O";
		try {
			version = mGameActivity.getPackageManager().getPackageInfo(getPackage(), 0).versionName;
		}
		catch(PackageManager.NameNotFoundException e) {
		}
		return version;
	}

	// Called from native code.
	public String getResourceString(String stringName) {
		return Game.getGameResource().getString(stringName, "");
	}
	
	public static boolean compareResourceString(String stringName, String value) {
		// Compares the stored value, lowercased, with `value` as given, so `value` must already be
		// lowercase to match. A missing resource or a lookup exception returns false.
		String string;
		try {
			string = Game.getGameResource().getString(stringName, null);
		} catch (Exception e) {
			return false;
		}
		
		if (string == null) {
			return false;
		}

		return string.toLowerCase().compareTo(value) == 0;
		
	}
	
	// Called from native code.
	public String getResourceString(String stringName, String defaultValue) {
		return Game.getGameResource().getString(stringName, defaultValue);
	}

	// Called from native code.
	public boolean getResourceBoolean(String boolName) {
		return getResourceBoolean(boolName, false);
	}

	// Called from native code.
	public boolean getResourceBoolean(String boolName, boolean defaultValue) {
		return Game.getGameResource().getBoolean(boolName, defaultValue);
	}

	// Called from native code.
	public String getApkFileName() {
		return mGameActivity.getPackageResourcePath();
	}

	// Called from native code.
	public boolean isAppInstalled(String appName) {
		PackageManager pm = mGameActivity.getPackageManager();
		try {
			pm.getPackageInfo(appName, PackageManager.GET_ACTIVITIES);
		} catch(Exception e) {
			return false;
		}
		return true;
	}

	private String listDir(String pathDir) {
		// Returns the listing as a JSON array string, for example ["a.png","b.png"], or "[]" when
		// nothing could be listed. The source is chosen in this order: internal files dir, loose
		// debug assets, downloaded resources, packed assets.
		JSONArray dirListJSON = new JSONArray();
		String[] dirList = null;
		// The internal-storage branch matches only when `pathDir` is the files folder path given
		// without its leading slash, because "/" is prepended before the comparison.
		try {
			// listing of a directory in internal storage
			if( ("/" + pathDir).equals( mGameActivity.getApplicationInfo().dataDir + "/" + FILES_DIR) ) {
				dirList = ((new File(pathDir) )).list();
			}else {

                // A debug-assets path wins over downloaded and packed resources whenever
                // `pathToAssets` returns one.
                String fullPath = pathToAssets(pathDir);

                if (fullPath != null) {
                    dirList = ((new File(fullPath) )).list();
                } else if (mExtendedResources != null && mExtendedResources.isSupport()) {
					dirList = mExtendedResources.getListDir(pathDir);
				} else {
                    dirList = mGameActivity.getAssets().list(pathDir);
                }
			}
		} catch(IOException e) {
			Log("DirList( " + pathDir + " )  IOException");
		}
		if (dirList != null) {
			for (String element : dirList) {
				dirListJSON.put(element);
			}
		}
		return dirListJSON.toString(); 
	}

	// Called from native code.
    public void loadResource( String resourcePath, long data )
    {

	    // Reads a whole file into memory and hands it to native code through
	    // `loadResourceCallback`, tagged with `data`. Any failure still triggers the callback,
	    // with an empty array and length 0.
	    byte[] result = new byte[0];

		try {

			// JSON files are stored with an extra ".amr" suffix. For example, "levels/a.json" is
			// read from "levels/a.json.amr", while a name whose only dot is its first character is
			// left alone.
			int pointPosition = resourcePath.lastIndexOf('.');
			if (pointPosition > 0) {
				String ext = resourcePath.substring(pointPosition + 1);
				if (ext.equals("json")) {
					resourcePath = resourcePath + ".amr";
				}
			}

			// Directory part with a leading "/", used only to detect internal-storage paths. For
			// example, "data/data/pkg/files/save.dat" gives "/data/data/pkg/files", and a bare
			// file name gives "/".
			String pathDir = "/" + resourcePath.substring(0, Math.max(0, resourcePath.lastIndexOf(File.separator)));

			if (resourcePath.startsWith("/")) {
				resourcePath = resourcePath.substring(1);
			}

            InputStream	in = null;
            // Internal-storage paths are read from disk; everything else is treated as relative to
            // the asset root after any leading "/" has been stripped.
            if (pathDir.startsWith(mGameActivity.getApplicationInfo().dataDir + "/" + FILES_DIR)) {
                in = new FileInputStream(File.separator + resourcePath);
            }
            else {
                String externalPath = pathToAssets(resourcePath);
                if (externalPath != null) {
                    in = new FileInputStream(externalPath);
                }
                else {
                    if (mExtendedResources != null && mExtendedResources.isSupport()) {

                        // The two sound config files always come from packed assets, never from
                        // downloaded resources. Any other file falls back to packed assets when
                        // the downloaded source returns null.
                        if (resourcePath.contains("music.xml") || resourcePath.contains("sounds.xml") ) {
                            in = null;
                        } else {
                            in = mExtendedResources.getStream(resourcePath);
                        }

                        if (in == null) {
                            in = mGameActivity.getAssets().open(resourcePath);
                        }

                    } else {
                        in = mGameActivity.getAssets().open(resourcePath);
                    }
                }
            }

            // The buffer is sized from `available()` and filled with a single `read()`.
            result = new byte[in.available()];
            in.read(result);
            in.close();

        } catch(Exception e) {
        }
		
        // Called outside the try, so native code always gets exactly one callback per request.
        loadResourceCallback( data, result, result.length );
    }

	// Called from native code.
	public AssetFileDescriptor getAssetFileDescriptor(String resourcePath) {
		try {
			return mGameActivity.getAssets().openFd(resourcePath);
		} catch(Exception e) {
		}
		return null;
	}

	// Called from native code.
	public void buyManaExternalInAppSystem(final long opaque) { // call this from native code to buy Mana
		// Starts the purchase activity on the UI thread and passes it a serializable callback that
		// carries the opaque handle back to native code. A missing activity class is printed and
		// no callback is sent.
		try {

			mGameActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The callback travels inside the intent, so it must be serializable; the
					// result map it receives must contain "opaque" and "isBuy".
					InAppCallbackExternalSystem buyManaExternalInAppCallback = new InAppCallbackExternalSystem() {
						private void readObject(ObjectInputStream stream) {
						}

						private void writeObject(ObjectOutputStream stream) {
						}

						private static final long serialVersionUID = 1L;

						@Override
						public void callback(HashMap<String, Object> data) {
							GameService.buyManaSendExternalInAppSystem(((Long) data.get("opaque")).longValue(), ((Boolean) data.get("isBuy")).booleanValue());
						}
					};

					Intent intent = null;
					try {
						Class<?> _class = Class.forName("com.dalbelio.inappimpl.InAppImpl");
						intent = new Intent(mGameActivity, _class);
						intent.putExtra("mCallback", buyManaExternalInAppCallback);
						intent.putExtra("mOpaque", opaque);
						intent.putExtra("mIdService", getResourceString("fortumo_id_service"));
						intent.putExtra("mSecretKey", getResourceString("fortumo_secret_key"));
						mGameActivity.startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

		} catch (Exception e) {
			Log("Can't create external in-app system");
		}
	}

	public static void buyManaSendExternalInAppSystem(long opaque, boolean isBuy) {
		// Entry point the purchase activity's callback uses to report back to native code.
		Log("Callback from activity");
		buyManaCallbackExternalInAppSystem(opaque, isBuy);
	}

	// Called from native code.
	public void setSharedPreferences(String key, String value) {
		Game.getGameResource().setSetting(key, value);
	}

	// Called from native code.
	public String getSharedPreferences(String key) {
		return Game.getGameResource().getSetting(key, null);
	}
	
	// Called from native code.
	public boolean hasGameSocialNetwork() {
		return mGameSocialNetwork != null;
	}
	
	// Called from native code.
	public void connectToGameCenter(final long opaque) {
		
		if (mGameSocialNetwork != null) {
			
			IGSNCallback connectGSNCallback = null;
			
			// A callback is created only when a connection is still needed and native code
			// supplied a non-zero handle; otherwise the module gets null and no result is
			// reported.
			if (!mGameSocialNetwork.isConnect() && opaque != 0) {
				 connectGSNCallback = new IGSNCallback() {
					
					@Override
					public void callback(boolean isConnected) {
						connectToSocialNetworkCallback(opaque, isConnected);
					}
				};
			}

			mGameSocialNetwork.connectToGameCenter(connectGSNCallback);
		}
	}

	// Called from native code.
	public void reportAchievement(String id, float percent) {
		if (mGameSocialNetwork != null) {
			mGameSocialNetwork.reportAchievement(id, percent);
		}
	}
	
	// Called from native code.
	public void reportScore(String id, long score) {
		if (mGameSocialNetwork != null) {
			mGameSocialNetwork.reportScore(score, id);
		}
	}
	
	// Called from native code.
	public void showAchievements() {
		if (mGameSocialNetwork != null) {

			IGSNCallback connectGSNCallback = null;
			// If not yet connected, the callback retries the display once the connection succeeds
			// and does nothing on failure.
			if (!mGameSocialNetwork.isConnect()) {
				connectGSNCallback = new IGSNCallback() {
					
					@Override
					public void callback(boolean isConnected) {
						if (isConnected) {
							mGameSocialNetwork.showAchievements(null);
						} 
					}
				};
			}
			mGameSocialNetwork.showAchievements(connectGSNCallback);
		} else {
			// With no instance, this only builds one with auto-connect and does not show
			// achievements on this call.
			createGameSocialNetwork(true);
		}
	}
	
	// Called from native code.
	public void showLeaderboard(final String game) {
		if (mGameSocialNetwork != null) {
			
			IGSNCallback connectGSNCallback = null;
			if (!mGameSocialNetwork.isConnect()) {
				connectGSNCallback = new IGSNCallback() {
					
					@Override
					public void callback(boolean isConnected) {
						if (isConnected) {
							mGameSocialNetwork.showLeaderboard(game, null);
						} 
					}
				};
			}
			
			mGameSocialNetwork.showLeaderboard(game, connectGSNCallback);
		}
	}	
	
	// Called from native code.
	public boolean isConnectToGSN() {
		return mGameSocialNetwork != null && mGameSocialNetwork.isConnect();
	}

	// Called from native code.
	public boolean isGooglePlaySupport() {
		return mGooglePlus != null;
	}

	// Called from native code.
	private void connectToGooglePlus(final long opaque) {
		// The module replies with "mIsConnect", "mOpaque" and "mId", and those values are
		// forwarded unchanged to native code.
		if (mGooglePlus != null) {
			mGooglePlus.connect(opaque, new ISocialNetworkCallback() {
				
				@Override
				public void callback(HashMap<String, Object> data) {

					boolean connected = ((Boolean) data.get("mIsConnect")).booleanValue();
					long opaque = ((Long) data.get("mOpaque")).longValue();
					String id = (String) data.get("mId");
					
					connectToGooglePlusCallback(opaque, connected, id);
					
				}
			});
		}
	}

	// Called from native code.
	private void disconnectToGooglePlus() {
		if (mGooglePlus != null) {
			mGooglePlus.disconnect();
		}
	}

	// Called from native code.
	private boolean isConnectToGooglePlus() {
		if (mGooglePlus != null) {
			return mGooglePlus.isConnect();
		}

		return false;
	}

	// Called from native code.
	private void shareToGooglePlus(final String message, final long opaque) {
		
		// Without the module, failure is reported at once so native code is not left waiting.
		if (mGooglePlus == null) {
			shareToGooglePlusCallback(opaque, false);
			return;
		}

		String jsonMessage = "";
		try {
			// The incoming message is parsed and its "message" field is re-wrapped with the
			// `review_url` resource as "link". A JSON error still shares an empty string.
			final String messageGoogle = (String) Utils.parseInJava(message).get("message");
			final String urlGoogle =  getResourceString("review_url");
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("message", messageGoogle);
			jsonObj.put("link", urlGoogle);

			jsonMessage = jsonObj.toString();

		} catch (JSONException e) {
			Utils.Log(TAG, "Faild parse json message");
		}

		mGooglePlus.share(opaque, jsonMessage, new ISocialNetworkCallback() {
			
			@Override
			public void callback(HashMap<String, Object> data) {
				// The share result reuses the "mIsConnect" key as its success flag.
				boolean success = ((Boolean) data.get("mIsConnect")).booleanValue();
				long callbackOpaque = ((Long) data.get("mOpaque")).longValue();
				
				shareToGooglePlusCallback(callbackOpaque, success);
			}
		});
		
	}
		
	private void createTwitter() {
		// Creates the Twitter module once, with its keys taken from resources and three callbacks
		// that forward connect, share and follow-check results to native code.
		Log("createTwitter");

		if (mTwitterImpl != null) {
			return;
		}

		try {
			mTwitterImpl = (ISocialNetwork) Class.forName("com.dalbelio.twitter.TwitterImpl").newInstance();
			HashMap<String, Object> parameters = new HashMap<String, Object>();
			parameters.put("mActivity", mGameActivity);
			parameters.put(TWITTE_CONSUMER_KEY, getResourceString(TWITTE_CONSUMER_KEY));
			parameters.put(TWITTE_CONSUMER_SECRET, getResourceString(TWITTE_CONSUMER_SECRET));
			parameters.put(TWITTE_CONSUMER_OAUTH, getResourceString(TWITTE_CONSUMER_OAUTH));

			parameters.put("connectTwitterCallback", new ISocialNetworkCallback() {

				@Override
				public void callback(HashMap<String, Object> data) {
					Log("connectTwitterCallback");
					
					// Missing keys fall back to handle 0, false and "". A null map still produces
					// a failure callback to native code.
					long twitImplBridge = 0;
					boolean isConnect = false;
					String id = "";
					
					if (data != null) {
						if (data.containsKey("isConnect")) {
							isConnect = ((Boolean) data.get("isConnect")).booleanValue();			
						}
						
						if (data.containsKey("id")) {
							id =  (String) data.get("id");			
						}
						
						if (data.containsKey("opaq")) {
							twitImplBridge = ((Long) data.get("opaq")).longValue();
						}

					}
					
					connectTwitterCallback(twitImplBridge, isConnect, id);
				}
			});


			parameters.put("shareTwitterCallback", new ISocialNetworkCallback() {
			
			@Override
			public void callback(HashMap<String, Object> data) {
								
				Log("shareTwitterSendCallback");
				
				long twitImplBridge = 0;
				boolean isShare = false;
				
				if (data != null) {
					if (data.containsKey("isSharing")) {
						isShare = ((Boolean) data.get("isSharing")).booleanValue();			
					}
					if (data.containsKey("opaq")) {
						twitImplBridge = ((Long) data.get("opaq")).longValue();
					}
				}
				
				shareTwitterCallback(twitImplBridge, isShare);
			}
			});


			parameters.put("checkLikeTwitterCallback", new ISocialNetworkCallback() {

				@Override
				public void callback(HashMap<String, Object> data) {

					Log("checkFollowTwitterSendCallback");

					long twitImplBridge = 0;
					boolean isFollow = false;
					String message = "";

					if (data != null) {
						if (data.containsKey("isFollow")) {
							isFollow = ((Boolean) data.get("isFollow")).booleanValue();
						}

						if (data.containsKey("msg")) {
							message = (String) data.get("msg");
						}

						if (data.containsKey("opaq")) {
							twitImplBridge = ((Long) data.get("opaq")).longValue();
						}
					}

					checkFollowTwitterCallback(twitImplBridge, isFollow, message);
				}
			});


			mTwitterImpl.createImpl(parameters);
		} catch (Exception e) {
			mTwitterImpl = null;
		}
		
		Log("endCreateTwitter " + (mTwitterImpl != null));
	}

	public boolean isTwitterSupport() {
		return mTwitterImpl != null;
	}
	
	// Called from native code.
	public void connectTwitter(long twitImplBridge) {
		// Unlike the Facebook methods, a missing module here is only logged and native code
		// receives no callback.
		if (mTwitterImpl != null) {
						
			mTwitterImpl.connect(twitImplBridge, null);
		}
		else {
			Log("Twitter instance is null");
		}
	}
	
	// Called from native code.
	public void disconnectTwitter() {
		if (mTwitterImpl != null) {
			mTwitterImpl.disconnect();
		}
	}
	
	// Called from native code.
	public boolean isConnectedTwitter() {
		if (mTwitterImpl != null) {
			return mTwitterImpl.isConnect();
		}

		return false;
	}
	
	// Called from native code.
	public void shareTwitter(String message, long twitImplBridge) {
		if (mTwitterImpl != null) {
			mTwitterImpl.share(twitImplBridge, message, null);
		}
		else {
			Log("Twitter instance is null");
		}
	}
	
	// Called from native code.
	public void connectAndShareTwitter(String message, long twitImplBridge) {
		if (mTwitterImpl != null) {
			mTwitterImpl.connectAndShare(twitImplBridge, message, null);
		}
		else {
			Log("Twitter instance is null");
		}
	}

	public void checkFollowTwitter(String message, long twitImplBridge) {
		if (mTwitterImpl != null) {
			mTwitterImpl.checkLike(twitImplBridge, message);
		}
		else {
			Log("Twitter instance is null");
		}
	}

	private void createFacebook() {
		// Creates the Facebook module once; its three callbacks read optional keys with defaults
		// of 0, false and "" and forward the results to native code.
		Log("createFacebook");
		
		if (mFacebookImpl != null) {
			return;
		}
		
		try {
			mFacebookImpl = (ISocialNetwork) Class.forName("com.dalbelio.facebook.FacebookImpl").newInstance();
			HashMap<String, Object> parameters = new HashMap<String, Object>();
			parameters.put("mActivity", mGameActivity);
			
			// The connect result also carries an access token and mail address, which are passed
			// to native code alongside the id.
			parameters.put("connectFacebookCallback", new ISocialNetworkCallback() {
				
				@Override
				public void callback(HashMap<String, Object> data) {

					long facebookImplBridge = 0;
					boolean isConnect = false;
					String id = "";
					String mail = "";
					String token = "";

					if (data != null) {
						if (data.containsKey("isConnect")) {
							isConnect = ((Boolean) data.get("isConnect")).booleanValue();
						}

						if (data.containsKey("id")) {
							id = (String) data.get("id");
						}

						if (data.containsKey("accessToken")) {
							token = (String) data.get("accessToken");
						}

						if (data.containsKey("mail")) {
							mail = (String) data.get("mail");
						}

						if (data.containsKey("opaq")) {
							facebookImplBridge = ((Long) data.get("opaq")).longValue();
						}
					}
					
					connectFacebookCallback(facebookImplBridge, isConnect, id, token, mail);
				}
			});
			
			parameters.put("checkLikeFacebookCallback", new ISocialNetworkCallback() {
				
				@Override
				public void callback(HashMap<String, Object> data) {

					long facebookImplBridge = 0;
					boolean isLike = false;
					String message = "";

					if (data != null) {
						if (data.containsKey("isLike")) {
							isLike = ((Boolean) data.get("isLike")).booleanValue();
						}

						if (data.containsKey("msg")) {
							message = (String) data.get("msg");
						}

						if (data.containsKey("opaq")) {
							facebookImplBridge = ((Long) data.get("opaq")).longValue();
						}
					}
					
					checkLikeFacebookCallback(facebookImplBridge, isLike, message);
				}
			});
			
			parameters.put("shareFacebookCallback", new ISocialNetworkCallback() {
				
				@Override
				public void callback(HashMap<String, Object> data) {
					long facebookImplBridge = 0;
					boolean isShare = false;

					if (data != null) {
						if (data.containsKey("isShare")) {
							isShare = ((Boolean) data.get("isShare")).booleanValue();
						}

						if (data.containsKey("opaq")) {
							facebookImplBridge = ((Long) data.get("opaq")).longValue();
						}
					}
					
					shareFacebookCallback(facebookImplBridge, isShare);
				}
			});
			
			
			mFacebookImpl.createImpl(parameters);
		} catch (Exception e) {
			mFacebookImpl = null;
		}
			
		Log("endCreateFacebook");
	}
		
	public boolean isFacebookSupport() {
		return mFacebookImpl != null;
	}
	
	private static native void connectFacebookCallback(long facebookBridge, boolean connect, String id, String accessToken, String mail);
	private static native void checkLikeFacebookCallback(long facebookBridge, boolean isLike, String message);
	private static native void shareFacebookCallback(long facebookBridge, boolean isShare);
	
	// Called from native code.
	public void connectFacebook(long facebookBridge) {
		if (mFacebookImpl != null) {
			mFacebookImpl.connect(facebookBridge, null);
		} else {
			// Without the module, each native request is answered at once with a failure, so
			// native code never waits on a callback that cannot come.
			connectFacebookCallback(facebookBridge, false, "", "", "");
		}
	}
	
	public void disconnectFacebook() {
		if (mFacebookImpl != null) {
			mFacebookImpl.disconnect();
		} else {
			Log("Facebook impl is null");
		}
	}
	
	public boolean isConnectedFacebook() {
		if (mFacebookImpl != null) {
			return mFacebookImpl.isConnect();
		}

		return false;
	}
	
	// Called from native code.
	public void shareFacebook(String message, long facebookBridge) {
		if (mFacebookImpl != null) {
			mFacebookImpl.share(facebookBridge, message, null);
		} else {
			shareFacebookCallback(facebookBridge, false);
		}
	}
	
	// Called from native code.
	public void connectAndShareFacebook(String message, long facebookBridge) {
		if (mFacebookImpl != null) {
			mFacebookImpl.connectAndShare(facebookBridge, message, null);
		} else {
			shareFacebookCallback(facebookBridge, false);
		}
	}
	
	// Called from native code.
	public void checkLikeFacebook(String nameGroup, long facebookBridge) {
		if (mFacebookImpl != null) {
			mFacebookImpl.checkLike(facebookBridge, nameGroup);
		} else {
			checkLikeFacebookCallback(facebookBridge, false, "");
		}
	}

	public void onTrimMemory(int level) {
		// Only the two running-low levels set the flag. Other trim levels are ignored, and the
		// next `isFlushMemory` call consumes the flag.
		if (level == ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW || level == ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL) {
			synchronized (mTrimMemoryLock) {
				mTrimMemory = true;
			}
		}
	}
	
	private long getAvailableMemory() {
		// Returns available memory in whole megabytes, or 0 when the system reports low memory so
		// callers treat it as exhausted.
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		ActivityManager activityManager = (ActivityManager) mGameActivity.getSystemService(Context.ACTIVITY_SERVICE);
		activityManager.getMemoryInfo(mi);
				
		// Check if available memory is very small
		if (mi.lowMemory) {
			return 0;
		}
		
		// Integer division by 1048576 truncates; for example, 314572800 bytes gives 300.
		return mi.availMem / 1048576L; // in megabytes
	}
	
	// Called from native code.
	public boolean isFlushMemory(long sizeMaxElementToCach) {
		
		// Flushing is opt-in through the `is_need_flush` resource; when it is off, native code
		// never flushes.
		boolean support = Game.getGameResource().getBoolean(SUPPORT_FLUSH);
		if (!support) {
			return false;
		}

		// The `need_available_ram` resource must hold a decimal megabyte count, such as "256".
		long neededAvailableRam = Long.parseLong(getResourceString(SIZE_AVAILABLE_RAM));

        boolean isFlush = false;
        // The trim flag is read and reset in one locked step, so each low-memory signal triggers
        // at most one flush.
        synchronized (mTrimMemoryLock) {
			isFlush = mTrimMemory;
			mTrimMemory = false;
		}
		
        if (!isFlush) {
			long availableRam = getAvailableMemory();

			// Example: with 300 MB available and 400 needed, 300 < 400 gives true. A low-memory
			// report returns 0, which also gives true.
			isFlush = availableRam <= 0 || availableRam < neededAvailableRam;
        }
        			
		return isFlush;
	}
	
	// Called from native code.
	public boolean supportsLocalNotifications() {
		return Game.getGameResource().getBoolean(SUPPORT_LOCAL_NOTIFICATION);
	}
	
	// Called from native code.
	public String getAppName() {
		return getResourceString(APP_NAME);
	}
	
	// Called from native code.
	public void setupLocalNotification(String text, long id) {
		// Does nothing unless the `support_local_notification` resource is true.
		if (!supportsLocalNotifications()) {
			return;
		}
		
		// An app name that fails `Utils.valid` is replaced with "" so the notification title is
		// never that value.
		String title = getAppName();
		if (!Utils.valid(title)) {
			title = "";
		}
		
		// The text is passed twice, once as the ticker and once as the body; `id` is passed
		// through to the alarm.
		AlarmManager.createAndScheduleAlarm(mGameActivity, title, text, text, id);
	}

	// Called from native code.
	public void clearLocalNotifications() {
		// Cancels pending alarms and removes notifications already shown; `onResume` calls this on
		// every resume.
		AlarmManager.clearAllAlarms(mGameActivity);
		AlarmManager.clearAllNotifications(mGameActivity);
	}
	
	// Called from native code.
	public boolean supportsRemoteNotifications() {
		return Game.getGameResource().getBoolean(SUPPORT_REMOTE_NOTIFICATION, false);
	}

	public void setRemoteNotifications(boolean enable) {
	}
	
	// Called from native code.
	public void exitGame() {
		Log("-->>exit game!!!!!");
		mGameActivity.finish();
	}

	// Called from native code.
	public boolean haveAd() {
		if (mAdManager != null) {
			return true;
		}
		return false;
	}

	public static native void  endShowAdCallback(String adName);
	public static native void updateMusicSettingCallback();
	public static native void turnMusicOffCallback();
	public static native void forceCheckBonusCallback(String adName);
	
	 // Called from native code.
	public String getAdMobID() {
		return "";
	}

	public boolean playVideo(final String configString, final boolean needRewardedVideoForm) {
		return false;
	}
	
	private void endVideo() {
	}
	
	public int getAdPoints(String whichFor) {
		if (mAdManager != null) {
			return mAdManager.getPoints(whichFor);
		}

		return 0;
	}
	
	public void spendAdPoints(String whichFor) {
		if (mAdManager != null) {
			mAdManager.spendPoints(whichFor);
		}
	}

	public static synchronized native void videoPlaybackStartedCallback();

	public static synchronized native void videoPlaybackClosedCallback();

	public static synchronized native void videoPlaybackEndedCallback();
	
	/**
	 * Read once in `initAd`. When false, `setVisibleBanner` always hides banners, whatever native
	 * code asks for.
	 */
	boolean enable_banner = true;
	// Called from native code.
	public void initAd(final String publisherName, final String appName, final long appId) {
		// Runs once: any later call returns early while the manager exists, and a failed init
		// leaves it null, so the next call tries again.
		Log("initAd " + (mAdManager == null) + " " + appName + " " + appId);	
				
		if (mAdManager != null) {
			return;
		}
		
		enable_banner = Game.getGameResource().getBoolean("enable_banner", true);
		Utils.Log("GameService", "enable_banner = " + enable_banner);
		
		final String udid = com.dalbelio.Utils.Utils.getUDID(mGameActivity);
		
		// Flat key/value config handed to the ad manager; nearly every value is a resource string,
		// and "" marks a network as not configured.
		Map<String, String> support = new HashMap<String, String> ();
		
		support.put("tap_research_key", getResourceString("tap_research_key"));
		support.put("tap_research_placement_id", getResourceString("tap_research_placement_id"));
		
		support.put("adincube_api_key", getResourceString("adincube_api_key"));
		support.put("ogury_id", getResourceString("ogury_id"));
		
		support.put("p_interstitial_id", getResourceString("p_interstitial_id"));
		support.put("publisherId_drarora", getResourceString("publisherId_drarora"));
		
		support.put("iron_app_key", getResourceString("iron_app_key"));
		support.put("iron_offerWallName", getResourceString("iron_offerWallName"));
		support.put("iron_interstitialName", getResourceString("iron_interstitialName"));
		support.put("iron_rewarderName", getResourceString("iron_rewarderName"));
		
		support.put("appnext_placement_id", getResourceString("appnext_placement_id"));
		
		support.put("admob_app_id", getResourceString("admob_app_id"));
		support.put("admob_banner_id", getResourceString("admob_banner_id"));
		support.put("admob_intesrtitial", getResourceString("admob_intesrtitial"));
		support.put("admob_video", getResourceString("admob_video"));
		
		support.put("user_id", udid);
		// Several networks receive the same banner view id and the same device id.
		support.put("banner_place", String.valueOf(R.id.placeholder_banner_ads));

		support.put("fyber_banner_ads", String.valueOf(R.id.placeholder_banner_ads));
		support.put("fyber_app_id", getResourceString("fyber_app_id"));
		support.put("fyber_user_id", udid);
		support.put("fyber_security", getResourceString("fyber_security"));
		
		support.put("flymob_id_i", getResourceString("flymob_id_i"));
		support.put("flymob_id_rw", getResourceString("flymob_id_rw"));
		
		support.put("peak_id", getResourceString("peak_id"));
		support.put("peak_ZoneId_RewardedVideo", getResourceString("peak_ZoneId_RewardedVideo"));
		support.put("peak_ZoneId_ImageInterstitial", getResourceString("peak_ZoneId_ImageInterstitial"));
		support.put("peak_ZoneId_Banner", getResourceString("peak_ZoneId_Banner"));
		support.put("peak_bannerPlaceholder", String.valueOf(R.id.placeholder_banner_ads));
		
		support.put("adgatemedia_userName", udid);
		support.put("adgatemedia_vcCode", getResourceString("adgatemedia_vcCode"));
		
		support.put("veldavex_app_id", getResourceString("veldavex_app_id"));
		support.put("veldavex_app_user_id", udid);
		support.put("veldavex_secret_key", getResourceString("veldavex_secret_key"));
		support.put("veldavex_pub_id", getResourceString("veldavex_pub_id"));
		
		support.put("adtoapp_id", getResourceString("adtoapp_id"));
		
		support.put("appodeal_id", getResourceString("appodeal_id"));
		support.put("heyzap_bannerPlaceholder", String.valueOf(R.id.placeholder_banner_ads));
		support.put("heyzap_id", getResourceString("heyzap_id"));

		support.put("nativex_app_id", getResourceString("nativex_app_id"));
		support.put("supersonic_app_id", getResourceString("supersonic_app_id"));
		support.put("supersonic_app_user_id", udid);

		support.put("amazone_app_key", getResourceString("amazone_app_key"));
        support.put("adMobUnit", getResourceString("adMobUnit"));

		support.put("tapjoy_app_id", getResourceString("tapjoy_app_id"));
		support.put("tapjoy_secret_key", getResourceString("tapjoy_secret_key"));
		
		support.put("applifier_app_id", getResourceString("applifier_app_id"));
		support.put("chartboost_app_id", getResourceString("chartboost_app_id"));
		support.put("chartboost_sig", getResourceString("chartboost_sig"));
		
		support.put("appsponsor_zonid_rewarder", getResourceString("appsponsor_zonid_rewarder"));
		support.put("appsponsor_userid", getResourceString("appsponsor_userid"));
		
		support.put("trialpay_vic", getResourceString("trialpay_vic"));
		support.put("trialpay_touchpointName", getResourceString("trialpay_touchpointName"));
		
		support.put("colony_appId", getResourceString("colony_appId"));
		support.put("colony_zone1", getResourceString("colony_zone1"));
		support.put("colony_zone2", getResourceString("colony_zone2"));
		
		support.put("vungle_app_id", getResourceString("vungle_app_id"));
        support.put("playhaven_token", getResourceString("playhaven_token"));
        support.put("playhaven_secret",getResourceString("playhaven_secret"));

        support.put("sponsorpay_appid", getResourceString("sponsorpay_appid"));
        support.put("sponsorpay_token", getResourceString("sponsorpay_token"));

		support.put("aarki_key", getResourceString("aarki_key"));
		support.put("aarki_placementId", getResourceString("aarki_placementId"));

		//Flurry ads

		support.put("flurry_app_secret", getResourceString("flurry_app_secret"));
		support.put("flurry_ad_space", getResourceString("flurry_ad_space"));

		//Flurry Analyctics

		support.put("flurry_secret_key", getResourceString("flurry_secret_key"));
		support.put("flurry_callback_url", getResourceString("flurry_callback_url"));


		
		// callback type -> callback
		Map<Integer, IAdsManagerCallback> mapCallback = new HashMap<Integer, IAdsManagerCallback> ();
		
		// Maps callback type constants to handlers that forward straight to the static native
		// callbacks.
		IAdsManagerCallback forceBonusCallback = new IAdsManagerCallback() {
			
			@Override
			public void callback(String name) {
				GameService.forceCheckBonusCallback(name);
			}
		};
		
		mapCallback.put(IAdsManagerCallback.CheckBonus, forceBonusCallback);
		
		IAdsManagerCallback musicCallback = new IAdsManagerCallback() {
			
			@Override
			public void callback(String name) {
				GameService.updateMusicSettingCallback();
			}
		};
		
		
		mapCallback.put(IAdsManagerCallback.UpdateMusic, musicCallback);
		
		IAdsManagerCallback endAd = new IAdsManagerCallback() {
			
			@Override
			public void callback(String name) {
				GameService.endShowAdCallback(name);
			}
		};
		mapCallback.put(IAdsManagerCallback.EndShowAd, endAd);
		
		IAdsManagerCallback turnMusic = new IAdsManagerCallback() {
			
			@Override
			public void callback(String name) {
				GameService.turnMusicOffCallback();
			}
		};
		mapCallback.put(IAdsManagerCallback.TurnMusicOff, turnMusic);
		
		try {
			mAdManager = (IAdsManager) Class.forName("com.dalbelio.ads.AdManager").newInstance();
			
			// The optional `setParam(boolean, long)` is found by reflection, so an ad manager
			// without it throws and the catch disables ads entirely.
			boolean fast_speed_ad = getResourceBoolean(FAST_SPEED_AD);
			if (fast_speed_ad) {
				mAdManager.getClass().getDeclaredMethod("setParam", boolean.class, long.class).invoke(
						mAdManager, false, 1L);
			}
			
			// `init` must run before `initMediations`. The app id is narrowed to int here, so
			// values above Integer.MAX_VALUE wrap.
			mAdManager.init(mGameActivity, support, mapCallback);
			mAdManager.initMediations(publisherName, appName, (int) appId);
		} catch (Exception e) {
			Utils.Log("GameService", "ads init err");
			mAdManager = null;
		}

		Utils.Log("GameService", "endInitAd");
	}

	public void showDebugAd() {
		Intent intent = new Intent(this, TestAdsActivity.class);
		mGameActivity.startActivity(intent);
	}
	
	public boolean hasOffer(String place) {
		if (mAdManager != null) {
			return mAdManager.hasOffer(place);
		}

		return false;
	}

	public boolean hasInterstitial(String place) {
		if (mAdManager != null) {
			return mAdManager.hasInterstitial(place);
		}
		return false;
	}
	
	public boolean hasVideo(String place) {
		if (mAdManager != null) {
			return mAdManager.hasVideo(place);
		}
		return false;
	}
	
	public boolean hasLoadedBanner(String place) {
		if (mAdManager != null) {
			return mAdManager.hasBanner(place);
		}
		return false;
	}

	public void showOffer(final String place) {
		if (mAdManager != null) {
			mAdManager.showOffer(place);
		}
	}

	public void showInterstitial(final String place) {
		if (mAdManager != null) {
			mAdManager.showInterstitial(place);
		}
	}

	public void showVideo(final String tag, final String place) {
		if (mAdManager != null) {
			mAdManager.showVideo(tag, place);
		}
	}

	public void setVisibleBanner(String place, boolean visible) {
		if (mAdManager != null) {
			// A banner is shown only when both `enable_banner` and the request are true; otherwise
			// it is hidden.
			mAdManager.showBanner(place, !enable_banner? false: visible);
		}
	}
	
	public boolean isTablet() {
		return mIsTablet;
	}
	
	private void convertOldSaveDD() {
		// Applies only when the short game id is exactly "dd".
		if (getResourceString(SHORT_GAME_ID).equals("dd")) {
			Utils.ConvertOldSaveDD(mGameActivity);
		}
	}

    public boolean getRemoteNotification(){
        return true;
    }

    public boolean openParentControll() {
        return false;
    }

    private static native void buyInAppCallback(long opaque, String receiptString, boolean success, String errorMsg, String productID);
	private static synchronized native void retrievePriceListCallback(String skuPricesString, long opaque);
	private static native void retrievePurchasesCallback(String purchases, long opaque);
	private static native void consumeInAppCallback(long opaque, boolean success, String errorMsg);
	
	static native void pixtelInitCallback(String jsonData);
	private static native void buyManaCallbackExternalInAppSystem(long opaque, boolean isBuy);

	public static native void setTag(String tag);
	public static native void removeTag(String tag);

	private static native void shareTwitterCallback(long twitImplBridge, boolean isShare);
	private static native void connectTwitterCallback(long twitImplBridge, boolean connect, String id);
	private static native void checkFollowTwitterCallback(long twitImplBridge, boolean isFollow, String message);

	private static native void connectToSocialNetworkCallback(long opaque, boolean success);
	
	private static native void shareToGooglePlusCallback(long opaque, boolean success);
	private static native void connectToGooglePlusCallback(long opaque, boolean success, String id);

	private static native void lootsieUpdatePoint(int point);
	private static native void lootsieConnect(boolean isConnected);

	private static native void lootsieShowLayout();

    private static native void loadResourceCallback(long data, byte[] array, int length);

	private static native boolean isSplashScreenActive();


	public String httpSubmitRequest( String query )	{
		// With `has_disable_net` set, every request returns "" without touching the network. A
		// failed request also returns "", so callers cannot tell the two cases apart.
		if ( getResourceBoolean(HAS_DISABLE_NET, false) ) {
			return "";
		}
		String result = "";
		try {
			result = com.dalbelio.Utils.Utils.httpSubmitRequest(query);
		}
		catch (Exception e)	{
		}
		return result;
	}

	void checkLicensing() {

		try {
			Log("Start checkLicensing()");

			ILicensing licensing = (ILicensing) Class.forName("com.dalbelio.licensing.Licensing").newInstance();

			if (licensing != null) {
				licensing.setCallback(new ILicensingCallback() {
					@Override
					public void callback(boolean isLicensed) {
						checkLicensingCallback(isLicensed);
					}
				});

				Log("licensing is NOT null");
                HashMap<String, Object> parameters = new HashMap<String, Object>();
                parameters.put(PUBLIC_KEY ,getResourceString("playstore_public_key"));
				licensing.checkLicense(mGameActivity, parameters);

				Log("Start checkLicensing()");

			}
		} catch (Exception e) {
			Log("checkLicensing Exception");
			// Any exception, including a missing class, reports the app as licensed.
			checkLicensingCallback(true);
		}

	}

	private static native void checkLicensingCallback(boolean isLicensed);
    
    public void rateGame() {
        // Tries the store-specific link first and falls back to the market link. A "" store link
        // fails `openLink` at once, which triggers the fallback.
        if (!openLink(getUniverseStoreLink())) {
            openLink(getFullMarketLink());
        }
    }

	/*
	function open link	*/
	public boolean openLink(final String link) {
		// Empty links are rejected before any intent is built.
		if (link.isEmpty()) {
			return false;
		}

		// A link containing "nook_ean=" opens the store page instead of a URL; the lowercased link
		// with the marker removed is used as the EAN, so "nook_ean=123" gives "123".
		if (link.toLowerCase().contains("nook_ean=")) {
			return nookStore( link.toLowerCase().replace("nook_ean=", "") );
		}

		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mGameActivity.startActivity(intent);
            return true;
		}
        catch (ActivityNotFoundException e) {
		}
        return false;
	}
	
	/*
	Вызов функций взаимодействия с библиотекой openframeworks	*/
	
	// touch
	public boolean onTouch(MotionEvent event) {
		// Forwards every active pointer for down, up and move, then sends an extra event with id
		// -1 at the first pointer's position. All pointers are sent, not only the one whose state
		// changed.
		int action = event.getActionMasked();
		
		final int pointerCount = event.getPointerCount(); 
		
		switch (action) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_POINTER_DOWN:
				for (int i = 0; i < pointerCount; i++) {
					OFAndroidApp.touchDown_onCommonThread(event.getPointerId(i), event.getX(i), event.getY(i));
				}
				// The -1 event gives native code a single-pointer view on top of the per-pointer
				// events.
				OFAndroidApp.touchDown_onCommonThread(-1, event.getX(0), event.getY(0));
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
				for (int i = 0; i < pointerCount; i++) {
					OFAndroidApp.touchUp_onCommonThread(event.getPointerId(i), event.getX(i), event.getY(i));
				}
				OFAndroidApp.touchUp_onCommonThread(-1, event.getX(0), event.getY(0));
				break;
			case MotionEvent.ACTION_MOVE:
				for (int i = 0; i < pointerCount; i++) {
					OFAndroidApp.touchMoved_onCommonThread(event.getPointerId(i), event.getX(i), event.getY(i));
				}
				OFAndroidApp.touchMoved_onCommonThread(-1, event.getX(0), event.getY(0));
				break;
			default:
				break;
		}
		
		return true;
	}

	/*
	Show exit dialog and exit game	*/
	public boolean hasExternalExitDialog() {
		// Only the purchase module can supply a store exit dialog; without it the game uses its
		// own.
		if (mInternalInAppSystem != null) {
			return mInternalInAppSystem.hasExternalExitDialog();
		}
		return false;
	}
	
	public void showExternalExitDialog() {
		if (mInternalInAppSystem != null) {
			// When the dialog confirms exit, `exitGame` finishes the activity.
			mInternalInAppSystem.showExternalExitDialog(new Runnable() {
				@Override
				public void run() {
					exitGame();
				}
			}, null);
		}
	}
	
	/*
	 * обработчики событий
	 */
	
	public void eventFromCpp(String event, String params) {
		// Dispatches an event from native code through the event manager, with this service as the
		// proxy that can answer.
		CppEventManager.processEvent(event, params, this);
	}

	@Override
	public void attachListener(String eventName) {
		eventAttachListener(eventName);
	}

	@Override
	public void detachListener(String eventName) {
		eventDetachListener(eventName);
	}
	
	@Override
	public void proxyEvent(String eventName, Object value) {
		String result = (String) value;
		// A null value is sent to native code as "". Any non-string value would fail the cast
		// above.
		if (result == null) {
			result = "";
		}

		eventSendToCpp(eventName, result);
	}
	
	public void attachEvents() {

		/*
		 * TermsSDK
		 */

		try {
			// `Class.forName` throws when the class is missing, so the catch, not the null check,
			// is what skips this block.
			if (Class.forName("com.termshelper.TermsSDKHelper") != null) {
				ICppEventListener eventListener = new ICppEventListener() {

					@Override
					public void processEvent(String eventName, Object value) {
						// Maps the three button event names to window types 1, 2 and 3 for
						// `showTermsInfo`.
						if (eventName.compareTo(TERMS_BUTTON) == 0) {
							showTermsInfo(1);
						}
						else if (eventName.compareTo(EULA_BUTTON) == 0) {
							showTermsInfo(2);
						}
						else if (eventName.compareTo(PRIVACY_POLICY_BUTTON) == 0) {
							showTermsInfo(3);
						}
					}
				};

				CppEventManager.attachListener(TERMS_BUTTON, eventListener);
				CppEventManager.attachListener(EULA_BUTTON, eventListener);
				CppEventManager.attachListener(PRIVACY_POLICY_BUTTON, eventListener);
			}
		} catch (Exception e) {
		}

		/*
		 * DigitalStar
		 */

		if (digitalStarImpl == null) {
			// A failed construction leaves the field null, so the next `attachEvents` call tries
			// again.
			try {

				Class<?> _class = Class.forName(DigitalStarClass);
				Constructor<?> ctor = _class.getConstructor(Activity.class);
				digitalStarImpl = (IExtendLibs)ctor.newInstance(mGameActivity);

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	public static native void eventAttachListener(String eventName);
	public static native void eventDetachListener(String eventName);
	public static native void eventSendToCpp(String eventName, String result);

	/*
	 * TermsSDK
	 */

	private final String TERMS_BUTTON = "termsButton";
	private final String EULA_BUTTON = "eulaButton";
	private final String PRIVACY_POLICY_BUTTON = "privacyPolicyButton";
	private final String TermsSdkClass = "com.termshelper.TermsSDKHelper";
	private final String DigitalStarClass = "com.digitalHelper.DigitalStarHelper";
	/**
	 * Created lazily in `attachEvents` and notified in `onResume` once it exists.
	 */
	private IExtendLibs digitalStarImpl;

	public void showTermsInfo(int type) {

		// Opens the terms window by reflection with the activity and the type number (1 terms, 2
		// EULA, 3 privacy); any failure is ignored.
		try {

			Class<?> _class = Class.forName( TermsSdkClass );
			Method method = _class.getMethod("ShowWindow", Activity.class, int.class);
			if (method != null) {
				method.invoke(this, mGameActivity, type);
			}

		} catch (Exception ex) {
		}
	}

	/**
	 * Maps readable purchase names to store ids; null when the asset is missing or is not a JSON
	 * object.
	 */
	JSONObject correctedInApps;
	
	public void initCorrectedInApps( Context ctx ) {
		
		// Loads "correctedInApps.json.amr" from assets. A missing file or bad JSON leaves
		// `correctedInApps` null, and both lookup methods then return ids unchanged.
		InputStream src = null;
		
		JSONObject result = null;
		
		try {
			
			src = ctx.getResources().getAssets().open("correctedInApps.json.amr");
		
		} catch (IOException e) { } 	
		
		if (src == null) { 
			return;
		}
		
		try {
			
			// The buffer is sized from `available()` and filled with a single `read()`, the same
			// pattern used in `loadResource`.
			byte[] buffer = new byte[src.available()];
			src.read(buffer);
			src.close();
			
			result = new JSONObject(new String(buffer));
			
		} catch (Exception e) {
			result = null;
		}
		
		correctedInApps = result;
	}
	
	public String getFullCorrectedInAppId( String inAppID ) {
		// Returns the mapped store id, or the input when there is no map or no entry. For example,
		// with {"coins":"com.x.coins"}, "coins" gives "com.x.coins" and "gems" gives "gems".
		return correctedInApps != null ? correctedInApps.optString(inAppID, inAppID): inAppID;
	}
	
	public String getFullOriginalInAppId( String corrInApp ) {
		// Reverse lookup by linear scan over the keys. It returns the first key whose value equals
		// `corrInApp`, or the input unchanged when none matches.
		if ( correctedInApps != null ) {
			Iterator<String> it = correctedInApps.keys();
			
			while (it.hasNext()) {
				String key = it.next();
				String value;
				try {
					value = (String) correctedInApps.get(key);
				
					if ( value.compareTo(corrInApp) == 0 ) {
						return key;
					}
				
				} catch (JSONException e) {
				}
			}
		}
		return corrInApp;
	}

	public static void InitAppInit(Application application) {

		// Static application-level setup. It creates the app-init module with the Application
		// under "app" and runs its `onAppCreate`; a missing module is only logged.
		try {
			IAppInitFactory appInitFactory = (IAppInitFactory) Class.forName("com.dalbelio.appinitimpl.AppInitFactory").newInstance();
			HashMap<String, Object> parameters = new HashMap<String, Object>();
			parameters.put("app", application);


			IAppInit appinit = appInitFactory.createImpl(parameters);
			if (appinit != null) {
				appinit.onAppCreate();
			}

		} catch (Exception e) {
			Utils.Log(TAG, "Error: Create internal application initialization system");
		}

	}

}
