/*
 * Static helpers used across the app, with no instance state of their own. They send HTTP requests
 * described as JSON and report back the status code and a Base64 body. They also read device facts
 * such as a persistent identifier, country, screen size, tablet class and Wi-Fi BSSID. The private
 * "SETTINGS" preferences file is shared by getUDID and getCountry, which cache their answers there
 * so later calls skip the lookups. ConvertOldSaveDD moves legacy settings out of the default
 * SharedPreferences into text files. It must load the config before the element lists, because the
 * element pass can raise the episode values the config write records.
 */
package com.dalbelio.Utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class Utils {
	private static final String TAG = "Utils";
	private final static String TagPrefix = "doodleEverything ";
	/**
	 * Request codes for the "method" field of httpSubmitRequest; the field must equal one of these
	 * exactly, since the switch matches single values and a combined value such as 3 selects no
	 * method name.
	 */
	private final static int OFX_HTTP_GET = 1;
	private final static int OFX_HTTP_POST = 2;
	private final static int OFX_HTTP_HEAD = 4;
	private final static int OFX_HTTP_PUT = 8;
	private final static int OFX_HTTP_DELETE = 16;

	static public long getTime() {
		return System.currentTimeMillis();
	}

	/**
	 * Takes a JSON request and returns JSON such as {"code":200,"body":"<Base64 of response
	 * bytes>"}, or "" when the request cannot be parsed, opened or sent. The first try block
	 * builds and sends the request; the second reads the response.
	 */
	static public String httpSubmitRequest(String requestString) {

		HttpURLConnection urlConnection = null;
		String bodyAsStr = "";
		try {
			int method = OFX_HTTP_GET;
			Map<String, String> headers = new HashMap<String, String>();
			byte[] body = null;
			String protocol = "";
			String host = "";
			String path = "";
			// Every field is optional: a missing "method" means GET, and missing protocol, host or
			// url parts stay empty strings.
			JSONObject obj = new JSONObject(requestString);

			if(obj.has("method")) method = obj.getInt("method");
			if(obj.has("host")) host = obj.getString("host");
			if(obj.has("url")) path = obj.getString("url");

			if(obj.has("headers")) {
				JSONObject headers_json = obj.getJSONObject("headers");

				//JSON mapping to Map<String, String>
				Iterator<String> keys = headers_json.keys();
				while(keys.hasNext()) {
					String key = keys.next();
					String value = headers_json.getString(key);
					if(key != null && value != null) headers.put(key, value);
				}
			}
			if(obj.has("body")) {
			    // An invalid Base64 body is dropped rather than failing the call, so the request
			    // goes out with no body.
			    try {
			        body = Base64.decode(obj.getString("body"), Base64.DEFAULT);
			    } catch (IllegalArgumentException ex) {
			        body = null;
			    }
			}
			if(obj.has("protocol")) protocol = obj.getString("protocol");

			String urlString = "";
			if(protocol != null ) urlString += protocol;
			if(host != null) urlString += host;
			if(path != null) urlString += path;

			URL url = new URL(urlString);

			bodyAsStr = "";
			urlConnection = (HttpURLConnection)url.openConnection();
			String methodName = null;
			switch (method) {
			case OFX_HTTP_GET: 
				methodName = "GET";
				break;
			case OFX_HTTP_POST:
				methodName = "POST";
				break;
			case OFX_HTTP_PUT:
				methodName = "PUT";
				break;
			case OFX_HTTP_HEAD:
				methodName = "HEAD";
				break;
			case OFX_HTTP_DELETE:
				methodName = "DELETE";
				break;
			}
			urlConnection.setRequestMethod(methodName);
			// Only the connect phase is limited, to 60000 ms (60 seconds).
			urlConnection.setConnectTimeout(60000);

			//add headers
			boolean needContentType = true;
			boolean needHost = true;
			// Caller headers are applied first. Only the exact spellings
			// "Content-Type"/"content-type" and "Host"/"host" suppress the defaults added below;
			// any other casing gets the default as well.
			for (Map.Entry<String, String> entry : headers.entrySet())
			{
				urlConnection.setRequestProperty(entry.getKey(), entry.getValue());
				if (entry.getKey().equals("Content-Type") || entry.getKey().equals("content-type"))
				{
					needContentType = false;
				}
				if (entry.getKey().equals("Host") || entry.getKey().equals("host"))
				{
					needHost = false;
				}
			}

			//add default content type
			if(needContentType)
			{
				// A request with no content type of its own is sent as text/plain.
				urlConnection.setRequestProperty("Content-Type", "text/plain");
			}

			//add host unless it was included in headers
			if( needHost && host != null && host.length() > 0)
			{
				// The Host header uses the same string that went into the URL.
				urlConnection.setRequestProperty("Host", host);
			}
			// Fixed-length streaming sends the body without buffering it all first and sets the
			// length from body.length. An empty array counts as no body, so no output stream is
			// opened.
			if(body != null && body.length > 0) {
				urlConnection.setFixedLengthStreamingMode(body.length);
				urlConnection.setDoOutput(true);
				urlConnection.getOutputStream().write(body);
				urlConnection.getOutputStream().close();
			}

		} catch (JSONException e) {
			// Disconnect before returning so the socket is not left open when setup fails.
			if (urlConnection != null)
			{
				urlConnection.disconnect();
			}
			return "";
		} catch (IOException e) {
			if (urlConnection != null)
			{
				urlConnection.disconnect();
			}
			return "";
		}
		// The finally block disconnects on every path out of this second stage, whether it
		// succeeds or fails.
		try {
			byte byteData[] = null;
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int nr = 0;
			try {
				// HttpURLConnection throws from getInputStream for error statuses (400 and above).
				// The empty catch below leaves byteData null, so a 404 still returns
				// {"code":404,"body":""} rather than "".
				while ((nr = urlConnection.getInputStream().read(buffer)) != -1) {
					baos.write(buffer, 0, nr);
				}
				baos.flush();
				baos.close();
				urlConnection.getInputStream().close();
				byteData = baos.toByteArray();
			} catch (IOException e) {
			}

			if (byteData != null) {

				bodyAsStr = Base64.encodeToString(byteData, Base64.NO_WRAP);
			}

			// Read after the body, so the status is reported even when the body read failed.
			int responseCode = urlConnection.getResponseCode();
			JSONObject result = new JSONObject();
			result.put("code",  responseCode);
			result.put("body", bodyAsStr);
			return result.toString();

		} catch (JSONException e) {
			return "";
		} catch (IOException e1) {
			return "";
		} finally {
			if (urlConnection != null)
			{
				urlConnection.disconnect();
			}
		}
	}

	/**
	 * Logs under the default "Utils" tag.
	 */
	public static void Log(final String s) {
		Log(TAG ,  s);
	}
	
	/**
	 * Every message goes out at error level, with TagPrefix put in front of the caller's tag.
	 */
	public static void Log(final String tag , final String s) {
		Log.e(TagPrefix + tag, s);
	}

	/**
	 * Counts large and xlarge screen-size classes as tablets; the mask isolates the size bits from
	 * the rest of screenLayout.
	 */
	public static boolean isTablet(Context context) {
		return ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) ||
				((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
	}

	/**
	 * Name of the private preferences file that caches the identifier (key UDID) and the country
	 * code.
	 */
	private final static String SETTINGS = "SETTINGS";
	private final static String UDID = "UDID";
	private final static String ADMOBID = "ADMOBID";

	/**
	 * Returns the cached identifier when one is stored; otherwise it derives one, stores it with
	 * commit and returns it, so every later call returns the same string.
	 */
	public static String getUDID(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(SETTINGS, android.content.Context.MODE_PRIVATE);
		
		String result = preferences.getString(UDID, null);
		if (result != null){
			return result;
		}
		
		try {
			final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			final String tmDevice, tmSerial, androidId;
			// Each hardware value goes in as its String hashCode, and a null value counts as 0.
			tmDevice = tm.getDeviceId();
			long shortTmDevice = 0;
			if(tmDevice != null){
				shortTmDevice = tmDevice.hashCode();
			}
			tmSerial = tm.getSimSerialNumber();
			long shortTmSerial= 0;
			if(tmSerial != null){
				shortTmSerial = tmSerial.hashCode();
			}
			androidId = android.provider.Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
			// The high half of the UUID comes from the Android ID hash. The low half packs the
			// device-ID hash into the upper 32 bits and ORs in the SIM-serial hash.
			UUID deviceUuid = new UUID(androidId.hashCode(), (shortTmDevice << 32) | shortTmSerial);
			final MessageDigest digest = MessageDigest.getInstance("MD5");
			// The digest input is the UUID's canonical text, which is ASCII, so its character
			// count equals its UTF-8 byte count.
			digest.update(deviceUuid.toString().getBytes("UTF-8"),0, deviceUuid.toString().length());
			byte md5sum[] = digest.digest();
			// The sign argument 1 makes the 128-bit digest read as positive. Leading zero nibbles
			// are not printed, so the hex string can be shorter than 32 characters.
			BigInteger bigInt = new BigInteger(1,md5sum);
			result = bigInt.toString(16);
		}catch (Exception e){
			// Any failure in the derivation, such as a denied phone permission or a null Android
			// ID, falls back to the build serial, which is then cached like a derived value.
			result = Build.SERIAL;
		}
		Editor editor = preferences.edit();
		editor.putString(UDID, result);
		editor.commit();
		return result;
	}
	
	public static AlertDialog.Builder getAlertDialogBuilder(Activity activity) {
		AlertDialog.Builder builder;
		// On API 22 and above the builder gets the light Material alert theme; older levels use
		// the activity's own theme.
		if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
			builder = new AlertDialog.Builder(activity, android.R.style.Theme_Material_Light_Dialog_Alert);
		} else {
			builder = new AlertDialog.Builder(activity);
		}
		return builder;
	}
	
	/**
	 * Holder for legacy settings while they move from the default SharedPreferences into text
	 * files. It is filled by loadOldConfigDD, can be updated by loadOldFile and is written out by
	 * saveOldConfigDD.
	 */
	private static class OldGameDD {
        /**
         * Converts the hint timeout between seconds in the text file and frames in memory: a
         * stored 5 becomes 300 frames and is written back as 300 / 60 = 5.
         */
        public static final int FPS        = 60;
	    public static final String PathOldDocDD  = "/data/data/com.dalbelio.doodledevil/files/";

        private class ExternValuesDD {
            public boolean mLaunchConfirmed;
            public boolean mPromoAwarded;
            public long mLastBannerClick;
            public long mLastReviewClick;
            public long mLastPlayHavenClick;
        }

        public boolean mSound;
        public boolean mMusic;
        public boolean mVoice;
        public boolean mIsNeedLoad;
        public long mLastTimeBanner;

        public int mExtraHints;
        public boolean mKidsSafe;

        public int mEpisode;
        public int mMaxEpisode;
        public int mTapPoints;

        public int mPinCode;

        public boolean mHasGames;
        public boolean mHasFanPass;
        public boolean mHasDonateButton;

        public long mLastFacebookPress;
        public long mLastTwitterPress;

        public String mFeaturedURL;
        public String mFeaturedImage;
        public String mFeaturedTitle;
        public String mFeaturedBannerID;

        public boolean mKickCheaters;
        public boolean mKickPirates;
        public boolean mFirstRun;

        private class OldToolbarDD {
            public long mLastDailyRecharge;
            public long mLastReset;

            public int mHintTimeout;
            public int mHintNum;
            public int mErrorsNum;
        }
        OldToolbarDD mToolbar;

        ExternValuesDD mExtern;

        /**
         * Starts on episode 1 with mIsNeedLoad false; ConvertOldSaveDD writes nothing unless one
         * of the loaders later sets mIsNeedLoad.
         */
        public OldGameDD() {
            mToolbar = new OldToolbarDD();
            mExtern = new ExternValuesDD();
            mIsNeedLoad = false;

            mEpisode = 1;
        }


        /**
         * The text file stores flags as "1" and "0", the same encoding the preference ints used.
         */
        public String getBoolToString(boolean param) {
            return (param ? "1" : "0");
        }

        /**
         * Lists only part of the fields, one "name: value" line each.
         */
        @Override
        public String toString() {
            String out = "";
            out += "mFirstRun: " + mFirstRun + "\n";
            out += "mLastTimeBanner: " + mLastTimeBanner + "\n";
            out += "mSound: " + mSound + "\n";
            out += "mMusic: " + mMusic + "\n";
            out += "mVoice: " + mVoice + "\n";
            out += "mExtraHints: " + mExtraHints + "\n";
            out += "mKidsSafe: " + mKidsSafe + "\n";
            out += "mEpisode: " + mEpisode + "\n";
            out += "mMaxEpisode: " + mMaxEpisode + "\n";
            out += "mTapPoints: " + mTapPoints + "\n";
            out += "mPinCode: " + mPinCode + "\n";
            
            return out;
        }

    }

	/**
	 * Moves a string list stored in the default preferences under the key prefix fileName + "_"
	 * into a file of the same name. For example, a count of 3 reads "<fileName>_element_0" through
	 * "<fileName>_element_2". A null saveDDData moves the list without touching any settings.
	 */
	static private void loadOldFile(Context context, String fileName, OldGameDD saveDDData) {
	    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
	    Editor edit = prefs.edit();
	    
	    String prefixFileName = fileName + "_";
	    List<String> elemList = new ArrayList<String>();

	    // The default of -1, like a count of 0, means there is nothing to move, so the method does
	    // no work.
	    int count = prefs.getInt(prefixFileName + "el_count", -1);
        if(count > 0) {
            if(saveDDData != null) {
                saveDDData.mIsNeedLoad = true;
            }
            for(int i = 0; i < count; i++) {
                String elName = prefs.getString(prefixFileName + "element_" + i, "");
                elemList.add(elName);
                // An element named "Sin" sets the episode to 2; the check below then lifts the max
                // episode to at least that value.
                if(saveDDData != null && elName.equals("Sin")) {
                    saveDDData.mEpisode = 2;
                }
                if( saveDDData != null && (saveDDData.mMaxEpisode < saveDDData.mEpisode) ) {
                    saveDDData.mMaxEpisode = saveDDData.mEpisode;
                }
            }
            // The file is written before the count is reset, so a failed run leaves the list in
            // place to convert again.
            saveOldFile(fileName, elemList);
            // Setting the count to -1 marks the list as moved, so a second call does nothing. The
            // element keys stay until ConvertOldSaveDD clears the preferences.
            edit.putInt(prefixFileName + "el_count", -1);
            edit.commit();
	    }
	}

	/**
	 * Overwrites the file with one name per line, using the platform default charset, and skips
	 * empty names. Failures are only printed, so callers cannot tell whether the write happened.
	 */
	private static void saveOldFile(String fileName, List<String> elList) {
        try {
            String path = OldGameDD.PathOldDocDD + fileName;
            FileOutputStream fStream = new FileOutputStream(path, false); //not append
            DataOutputStream oStream = new DataOutputStream(fStream);

            for(String elName : elList) {
                int len = elName.length();
                if(len > 0 ) {
                    final String out = elName + "\n";
                    oStream.write(out.getBytes());
                }
            }
            fStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the legacy values only when the "save_config" flag is true, and then sets
     * mIsNeedLoad. Otherwise it returns the constructor defaults with mIsNeedLoad false.
     */
    static private OldGameDD loadOldConfigDD(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        OldGameDD out = new OldGameDD();
        if(prefs.getBoolean("save_config", false)) {
            out.mFirstRun       = prefs.getBoolean("firstRun", true);
            // Missing timestamps default to the current time, so they read as just having
            // happened.
            out.mLastTimeBanner = prefs.getLong("last_time_banner", Utils.getTime());
            // Flags were stored as ints, and only the value 1 counts as true.
            out.mSound          = (prefs.getInt("sound", 1) == 1 ? true : false);
            out.mMusic          = (prefs.getInt("music", 1) == 1 ? true : false);
            out.mVoice          = (prefs.getInt("voice", 1) == 1 ? true : false);
            out.mExtern.mLastBannerClick    = prefs.getLong("last_banner_click", Utils.getTime());
            out.mExtern.mLastPlayHavenClick = prefs.getLong("last_ph_click", Utils.getTime());
            out.mExtern.mLastReviewClick    = prefs.getLong("last_review_click", Utils.getTime());
            // The stored value is in seconds and is turned into frames here; saveOldConfigDD
            // divides by FPS again.
            out.mToolbar.mHintTimeout      = OldGameDD.FPS*prefs.getInt("hint_timeout", 0);
            out.mToolbar.mHintNum          = prefs.getInt("hint_num", 0);
            out.mToolbar.mErrorsNum        = prefs.getInt("err_num", 0);
            out.mExtraHints     = prefs.getInt("extra_hints", 0);
            out.mKidsSafe       = (prefs.getInt("kids_safe", 0) == 1 ? true : false);
            out.mMaxEpisode     = prefs.getInt("max_episode", 0);
            out.mEpisode        = prefs.getInt("episode", 0);
            out.mToolbar.mLastDailyRecharge    = prefs.getLong("last_recharge", 0);
            out.mToolbar.mLastReset            = prefs.getLong("last_reset", 0);
            out.mTapPoints      = prefs.getInt("tap_points", 0);
            out.mPinCode        = prefs.getInt("pin_code", 0);
            out.mHasGames       = prefs.getInt("has_games", 0) == 1 ? true : false;
            out.mHasFanPass     = prefs.getInt("has_fan_pass", 0) == 1 ? true : false;
            out.mHasDonateButton= prefs.getInt("has_donate_button", 0) == 1 ? true : false;
            // Always true no matter what is stored, so the written file always has "kick_cheaters
            // 1".
            out.mKickCheaters   = true;
            out.mKickPirates    = (prefs.getInt("kick_pirates", 0) == 1 ? true : false);
            out.mExtern.mLaunchConfirmed    = (prefs.getInt("launch", 0) == 1 ? true : false);
            out.mExtern.mPromoAwarded       = (prefs.getInt("promo", 0) == 1 ? true : false);
            out.mFeaturedURL        = prefs.getString("featured_url", "");
            out.mFeaturedImage      = prefs.getString("featured_image", "");
            out.mFeaturedTitle      = prefs.getString("featured_title", "");
            out.mFeaturedBannerID   = prefs.getString("featured_banner", "");
            out.mLastFacebookPress  = prefs.getLong("last_facebook_press", 0);
            out.mLastTwitterPress   = prefs.getLong("last_twitter_press", 0);
            out.mIsNeedLoad = true;
        }
        
        return out;
    }
    
    /**
     * Writes one "key value" line per setting in a fixed order, replacing the file at path. Like
     * saveOldFile, it only prints errors.
     */
    static private void saveOldConfigDD(String path, final OldGameDD saveDDData) {
        try {
            FileOutputStream fStream = new FileOutputStream(path, false); //not append
            DataOutputStream oStream = new DataOutputStream(fStream);

            String out = "sound " + saveDDData.getBoolToString(saveDDData.mSound);
            oStream.write(out.getBytes());
            oStream.write("\n".getBytes());

            out = "music " + saveDDData.getBoolToString(saveDDData.mMusic);
            oStream.write(out.getBytes());
            oStream.write("\n".getBytes());

            out = "voice " + saveDDData.getBoolToString(saveDDData.mVoice);
            oStream.write(out.getBytes());
            oStream.write("\n".getBytes());

            // Records when the conversion ran, not a stored value.
            out = "time " + Utils.getTime();
            oStream.write(out.getBytes());
            oStream.write("\n".getBytes());

            out = "last_recharge " + saveDDData.mToolbar.mLastDailyRecharge;
            oStream.write(out.getBytes());
            oStream.write("\n".getBytes());
            out = "last_reset " + saveDDData.mToolbar.mLastReset;
            oStream.write(out.getBytes());
            oStream.write("\n".getBytes());

            out = "hint_timeout " + saveDDData.mToolbar.mHintTimeout / OldGameDD.FPS;
            oStream.write(out.getBytes());
            oStream.write("\n".getBytes());

            // This line takes its value from mExtraHints; mToolbar.mHintNum and mErrorsNum are not
            // written.
            out = "hint_num " + saveDDData.mExtraHints;
            oStream.write(out.getBytes());
            oStream.write("\n".getBytes());

            out = "max_episode " + saveDDData.mMaxEpisode;
            oStream.write(out.getBytes());
            oStream.write("\n".getBytes());
            out = "episode " + saveDDData.mEpisode;
            oStream.write(out.getBytes());
            oStream.write("\n".getBytes());

            out = "tap " + saveDDData.mTapPoints;
            oStream.write(out.getBytes());
            oStream.write("\n".getBytes());

            out = "has_fan_pass " + saveDDData.getBoolToString(saveDDData.mHasFanPass);
            oStream.write(out.getBytes());
            oStream.write("\n".getBytes());

            out = "has_donate_button " + saveDDData.getBoolToString(saveDDData.mHasDonateButton);
            oStream.write(out.getBytes());
            oStream.write("\n".getBytes());

            out = "kids_safe " + saveDDData.getBoolToString(saveDDData.mKidsSafe);
            oStream.write(out.getBytes());
            oStream.write("\n".getBytes());

            out = "pin_code " + saveDDData.mPinCode;
            oStream.write(out.getBytes());
            oStream.write("\n".getBytes());

            out = "kick_cheaters " + saveDDData.getBoolToString(saveDDData.mKickCheaters);
            oStream.write(out.getBytes());
            oStream.write("\n".getBytes());
            out = "kick_pirates " + saveDDData.getBoolToString(saveDDData.mKickPirates);
            oStream.write(out.getBytes());
            oStream.write("\n".getBytes());

            out = "launch " + saveDDData.getBoolToString(saveDDData.mExtern.mLaunchConfirmed);
            oStream.write(out.getBytes());
            oStream.write("\n".getBytes());

            fStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the one-time migration and is safe to call on every launch. After a run the default
     * preferences are empty, so "save_config" reads false, every count reads -1 and mIsNeedLoad
     * stays false.
     */
    static public void ConvertOldSaveDD(Context context) {
        
        // Loaded first so the element pass below can raise mEpisode and mMaxEpisode before they
        // are written.
        OldGameDD saveDDData = loadOldConfigDD(context);
        // A non-empty element list alone sets mIsNeedLoad. In that case a config file is written
        // with the constructor defaults even when "save_config" was never set.
        loadOldFile(context, "found_elements_save.txt", saveDDData);
        
        if(saveDDData.mIsNeedLoad) {
            // The second list is moved only when a migration is under way; null keeps it from
            // changing the settings.
            loadOldFile(context, "found_elements_save_q1.txt", null);
            saveOldConfigDD(OldGameDD.PathOldDocDD + "config.txt", saveDDData);
            
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            Editor editor = prefs.edit();
            // Clears every key in the default preferences, including ones this class never read,
            // which makes the migration run once.
            editor.clear();
            editor.commit();
        }
    }

	/**
	 * True for any non-null string that contains "://"; the scheme and the rest are not checked.
	 */
	static public boolean validURL(String str) {
		if (str != null && str.length() > 0) {
			if (str.contains("://")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * True only for a non-null, non-empty string.
	 */
	static public boolean valid(String str) {
		if (str != null && str.length() > 0) {
			return true;
		}
		return false;
	}

	/**
	 * Immutable result of getRealDeviceSizeInPixels: pixel width, height and whether the screen
	 * counts as landscape.
	 */
	public static final class ScreenInfo {
		public final int mScreenHeight;
		public final int mScreenWidth;
		public final boolean mLandscape;

		public ScreenInfo(int screenWidth, int screenHeight, boolean landscape) {
			mScreenHeight = screenHeight;
			mScreenWidth = screenWidth;
			mLandscape = landscape;
		}
	}

	/**
	 * Runs the shell command "wm size" and logs its output split into pieces. It always returns
	 * null, so callers get no size from it.
	 */
	static public Rect getSize() {
		Process process = null;
		InputStream is = null;
		String[] strings = null;
		
		// Passing the command and argument as separate array items starts "wm" directly, with no
		// shell in between.
		String[] args = new String[]  {"wm", "size"};
		// Only one read of up to 1024 bytes is taken. The loop repeats only when the split
		// produced an empty array; end of stream or an exception leaves strings null and ends it.
		do {
			try 
			{
				process = new ProcessBuilder(args).start();
				is = process.getInputStream();
				byte[] bytes = new byte[1024];		
				if (is.read(bytes) == -1)
				{
					break;
				}
				String string = new String(bytes);
				// Splitting on newlines and colons breaks output like "Physical size: 1080x1920"
				// into the label and the value.
				strings = string.split("\n|:");
			} 
			catch(Exception ex) 
			{
				ex.printStackTrace();
			}
		} while (strings != null && strings.length <= 0);

		if (strings != null)
		{
			for (int i = 0; i < strings.length; i++)
			{
				Log(strings[i]);
			}
		}

		try {
			if (is != null) is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (process != null) process.destroy();
		// The parsed text is only logged; nothing is returned.
		return null;
	}

	// Determine the real screen size in pixels and the orientation
	static public  ScreenInfo getRealDeviceSizeInPixels(final Context context)
	{
		// Starts with getMetrics, which can leave out system decoration areas, then replaces the
		// size with the full display size where an API for it answers. If a call fails, the values
		// from the previous step stay.
		final DisplayMetrics metrics = new DisplayMetrics();
		final WindowManager windowManager = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE));
		final Display display = windowManager.getDefaultDisplay();
		display.getMetrics(metrics);

		final int rotation = windowManager.getDefaultDisplay().getRotation();

		int widthPixels = metrics.widthPixels;
		int heightPixels = metrics.heightPixels;

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
			// API levels 14..16 expose the raw display size only through hidden methods
			try {
				widthPixels = (Integer) Display.class.getMethod("getRawWidth").invoke(display);
				heightPixels = (Integer) Display.class.getMethod("getRawHeight").invoke(display);
			} catch (Exception e) {
			}

		}
		
		// From API 17 getRealSize fills the Point with the full display size; it is called through
		// reflection.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			try {
				Point realSize = new Point();
	            Display.class.getMethod("getRealSize", Point.class).invoke(display, realSize);
				widthPixels = realSize.x;
				heightPixels = realSize.y;
			} catch (Exception e) {
			}
		}

		// Rotations 0 and 180 are the display's natural orientation.
		final boolean landscapeNow = (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180);
		
		final boolean landscape;
		// The pixel size wins whenever width and height differ. 1920x1080 gives true and 1080x1920
		// gives false, whatever the rotation. Rotation decides only for a square display.
		if( widthPixels > heightPixels && landscapeNow == false) {
			landscape = true;
		} else if (widthPixels < heightPixels && landscapeNow == true) {
			landscape = false;
		} else {
			landscape = landscapeNow;
		}

		return new ScreenInfo(widthPixels, heightPixels, landscape);
	}

	/**
	 * On API 11 and above the task runs on the shared thread pool, so it can overlap other tasks
	 * instead of queuing behind them on the default serial executor.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static <T> void executeAsyncTask(AsyncTask<T, ?, ?> asyncTask, T... params) {
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
		else
			asyncTask.execute(params);
	}
	
	/**
	 * Returns whatever string pairs it can get from txt; on failure the map may be partial or
	 * empty, never null.
	 */
	public static HashMap<String, String> parseInJava(String txt) {
		HashMap<String, String> resultHash = new HashMap<String, String>();
		try {
			JSONObject json = new JSONObject(txt);
			// "picture" is optional; a missing "link" or "message" throws to the outer catch. Any
			// "picture" already stored stays in the map.
			try {
				resultHash.put("picture", json.getString("picture"));
			} catch (JSONException e) {
				Utils.Log("not picture in json mes");
			}
			resultHash.put("link", json.getString("link"));
			resultHash.put("message", json.getString("message"));
		} catch (Exception e) {
			e.printStackTrace();
			try {
				// The fallback expects exactly the layout { "k" : "v", "k2" : "v2" } with those
				// spaces. The outer braces and quotes are stripped first, leaving k" : "v", "k2" :
				// "v2.
				txt = txt.replace("{ \"", "");
				txt = txt.replace("\" }", "");
				ArrayList<String> pairs = new ArrayList<String>();
				ArrayList<String> parts = new ArrayList<String>();
				// Splitting on ", " gives ["k\" : \"v", "k2\" : \"v2"]. Splitting each on " : "
				// flattens them into [k, v, k2, v2], read below as name/value pairs.
				pairs.addAll(Arrays.asList(txt.split("\", \"")));
				for(int i = 0 ; i < pairs.size(); ++i) {
					parts.addAll(Arrays.asList(pairs.get(i).split("\" : \"")));
				}
				// An odd number of parts makes parts.get(i+1) throw at the last name. The catch
				// keeps the pairs already added.
				for(int i = 0; i < parts.size(); i+=2) {
					String name = parts.get(i);
					String value = parts.get(i+1);
					resultHash.put(name, value);
				}
				
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return resultHash;
	}

	/**
	 * The answer is cached in the SETTINGS preferences under "data10". Sources are tried in order:
	 * last known GPS fix, then the network fix, then the geocoded country, then SIM or network
	 * data. Nothing is cached when every source fails, and "" is returned, so the next call tries
	 * again.
	 */
	static public String getCountry(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(SETTINGS, android.content.Context.MODE_PRIVATE);
		
		String country = preferences.getString("data10", null);
		if (country != null && country.length() > 0) {
			return country;
		}
		LocationManager manager = (LocationManager) context.getSystemService( Context.LOCATION_SERVICE );
		
		Location location = null;
		// Both providers are tried separately, and a thrown exception, such as a denied
		// permission, counts as no location.
		if (manager != null) {
			try {
				location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			} catch (Exception e) {
			}
			
			if (location == null) {
				try {
					location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				} catch (Exception e) {
				}
			}
		}
		
		if (location != null) {
			Geocoder geocoder = new Geocoder(context, Locale.getDefault());
			try {
				// Only the first address is asked for. A geocoder failure is printed and falls
				// through to the SIM lookup.
				List<Address> lstAddress = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
				if ((lstAddress != null) && (!lstAddress.isEmpty())) {
					country = lstAddress.get(0).getCountryCode();
					if (country != null) {
						Editor editor = preferences.edit();
						editor.putString("data10", country);
						editor.commit();							
						return country;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// Codes from this path are lowercase; the geocoder path stores Address.getCountryCode as
		// returned.
		country = getCountryBasedOnSimCardOrNetwork(context);
		if (country != null && country.length() > 0) {
			Editor editor = preferences.edit();
			editor.putString("data10", country);
			editor.commit();							
			return country;
		}
		return ""; 		
	}

	/**
	 * Returns a lowercase two-letter code, or null when neither source gives one or the telephony
	 * lookup throws.
	 */
	private static String getCountryBasedOnSimCardOrNetwork(Context context) {
		try {
			final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			final String simCountry = tm.getSimCountryIso();
			// The SIM country is preferred; values that are not exactly two characters are
			// ignored.
			if (simCountry != null && simCountry.length() == 2) {
				return simCountry.toLowerCase(Locale.US);
			}
			else if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
				// The network country is used only for phones that are not CDMA.
				String networkCountry = tm.getNetworkCountryIso();
				if (networkCountry != null && networkCountry.length() == 2) {
					return networkCountry.toLowerCase(Locale.US);
				}
			}
		}
		catch(Exception e) {
		}
		return null;
	}
	
	/**
	 * Returns the connected access point's BSSID in lowercase, or "" when Wi-Fi is off or any step
	 * fails.
	 */
	public static String getCurrentBSSID(Context context) {
		String BSSID = "";
		
		try {
			WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			if( wifiManager.isWifiEnabled() )
			{
				WifiInfo wifiinfo = wifiManager.getConnectionInfo();
				// A null BSSID, for example when not associated, throws here; the catch turns that
				// into the "" result.
				BSSID = wifiinfo.getBSSID().toLowerCase();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return BSSID;
	}

}
