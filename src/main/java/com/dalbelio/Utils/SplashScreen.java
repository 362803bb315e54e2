/*
 * Builds full-screen splash views, one per game code, from image names listed in a JSON asset, and
 * shows the selected one with a progress bar. The constructor first finds an existing asset path
 * for each image role. It then builds a white FrameLayout per game, keeps only groups that have a
 * bar object and at least two children, and inserts every kept group hidden into the caller's
 * frame. After that, typeSplash picks the active group, and show, hide, progress and type changes
 * act on that group while holding a lock on this instance.
 */
package com.dalbelio.Utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashScreen {
	private static final String TAG = "SplashScreen";
	private static final String SPLASH_FILE_NAME = "splash.json";
	private static final String SPLASH_FILE_NAME_2 = "splash.json.amr";

	/**
	 * this is list games for that we searching name game
	 */
	private final static String LIST_GAMES[] = {
		"DGX",
		"DGR",
		"DGM",
		"DG",
		"DC",
		"DK",
		"DKM",
		"DOT",
		"DD",
		"DT",
		"DM",
		"DF",
	};
	/**
	 * Each key names a JSON array of candidate file names under a game object, and it also keys
	 * the found path in that game's map.
	 */
	private final static String BKG_1 = "bkg_splash";
	private final static String BKG_2 = "logo_planet";
	private final static String LOGO = "jb_logo";
	private final static String TEXT = "text";
	private final static String LOAD_BAR = "load_bar";
	private final static String LOAD_DEVIDER = "load_devider";
	private final static String SPLASH_START = "start";

	/**
	 * this is list params splash
	 */
	private final static String LIST_PARAMS[] = {
		BKG_1,      // background
		BKG_2, 		// logo_planet
		LOGO,       // jB logo
		TEXT,		// text
		LOAD_BAR,   // load_bar
		LOAD_DEVIDER,// load_devider
	};

	/**
	 * Maps each game code to its built view and progress bar. It stays null when parsing or
	 * building yields nothing, and every public method checks it, so null means the splash is
	 * unsupported.
	 */
	private HashMap<String, GroupSplash> splashScreen = null;
	/**
	 * Key of the active group. After construction it is startSplash when that code was built;
	 * otherwise it is the last key in the map's iteration order, which HashMap does not fix.
	 */
	private String typeSplash;
	/**
	 * Tracks whether splashShow has made the active group visible; splashShow and splashHide act
	 * only when it differs from the wanted state.
	 */
	private Boolean visibleSplashScreen = false;

	/**
	 * Maps game code to role to asset path; it is needed only during construction and is released
	 * as soon as the views exist.
	 */
	private HashMap<String, HashMap<String, String>> mapSplashImg;

	/**
	 * Every message, including normal progress notes, is logged at error level under TAG.
	 */
	private static final void Log( String text ) 
	{
		Log.e( TAG, text );
	}

	public SplashScreen( Context context, ViewGroup baseFrame, Utils.ScreenInfo screenInfo, 
		ArrayList<Pair<Float, String>> supportResList, String startSplash )
	{
		mapSplashImg = ParseSplashImg(context, supportResList);
		if(mapSplashImg == null) {
			Log("Splash screen not parsed");
			return;
		}
		// Image loading may fall back to the native decoder, so its Init and Destroy bracket the
		// whole build.
		UniversalImage.Init();
		splashScreen = CreateSplash(context, screenInfo, supportResList, mapSplashImg);
		UniversalImage.Destroy();
		if(splashScreen == null) {
			new Exception("Splash screen not created");
		}
		mapSplashImg.clear();
		mapSplashImg = null;

		if(splashScreen == null) return;
		int pos = 0;
		boolean find = false;
		for (Map.Entry<String, GroupSplash> entry : splashScreen.entrySet()) 
		{
			GroupSplash gs = entry.getValue();
			ViewGroup view = gs.splash;
			this.typeSplash = entry.getKey();

			if(find == false && startSplash.compareTo(typeSplash) == 0) {
				find = true;
			}

			// Inserts each group just below the frame's current last child, so that child stays on
			// top: with three children the splash goes to index 2, and with none it goes to index
			// 0.
			pos = baseFrame.getChildCount();
			if(pos != 0) pos--;
			baseFrame.addView(view, pos);
			visibleSplashScreen = false;
			// Groups start hidden, and splashShow later makes the active one visible.
			view.setVisibility(View.GONE);
		}
		if(find) {
			this.typeSplash = startSplash;
		}
	}

	/**
	 * Returns, for each game code, a map from image role to the first asset path that exists.
	 * Candidates are tried in array order, and for each one every folder prefix of supportResList
	 * is tried in list order. For candidates a.png and b.png with prefixes hd/ and an empty
	 * prefix, it checks hd/a.png, a.png, hd/b.png, then b.png. The result is null when the JSON
	 * cannot be read or no game found any role.
	 */
	private static HashMap<String, HashMap<String, String>> ParseSplashImg(Context context, ArrayList<Pair<Float, String>> supportResList) {
		try {
			context.getResources().getAssets().open(SPLASH_FILE_NAME).close();
		} catch (IOException e) {
		}
		InputStream is = null;
		// The JSON is read from the second name; if that cannot be opened, the read below fails
		// and the method returns null.
		try {
			is = context.getResources().getAssets().open(SPLASH_FILE_NAME_2);
		} catch (IOException e) {
		}
		if (is == null) Log(SPLASH_FILE_NAME + " not found"); 
		JSONObject json;
		try {
			byte[] bytes;
			bytes = new byte[is.available()];
			is.read(bytes);
			is.close();
			json = new JSONObject(new String(bytes));
		} catch (Exception e) {
			return null;
		}

		int i;
		HashMap<String, HashMap<String, String>> fullMap = null;
		for(String game : LIST_GAMES) {
			// A JSONException from a missing game object or role array drops the whole game,
			// including roles it had already found.
			try 
			{
				JSONObject curObject = json.getJSONObject(game);
				HashMap<String, String> splashTerms = null;
				for(String item : LIST_PARAMS) {
					JSONArray candidates = curObject.getJSONArray(item);
					String assetPath = null;
					for(i=0; i<candidates.length(); i++) 
					{
						String curName = candidates.optString(i, "");
						if(curName.isEmpty()) continue;
						for(Pair<Float, String> resFolder : supportResList) 
						{
							try
							{
								InputStream ais = context.getResources().getAssets().open(resFolder.second + curName, AssetManager.ACCESS_UNKNOWN);
								if(ais != null) {
									ais.close();
									assetPath = resFolder.second + curName;
									break;
								}
							} catch (IOException e) {
							}
						}
						// The first existing path ends the search for this role, so later
						// candidates are not checked.
						if(assetPath != null) break;
					}
					// A role with no existing asset is left out of the map, so later code must
					// test for each key.
					if(assetPath != null) 
					{
						if(splashTerms == null) splashTerms = new HashMap<String, String>() ;
						splashTerms.put(item, assetPath);
					}
				}
				if(splashTerms != null) {
					if(fullMap == null) {
						fullMap = new HashMap<String, HashMap<String, String>>();
					}
					fullMap.put(game, splashTerms);
				}
			}
			catch (JSONException e)
			{}
		}
		return fullMap;
	}

	/**
	 * Builds one FrameLayout per game from its found paths and returns them keyed by game code, or
	 * null when params is empty or no game qualifies. Layers are added in the order background,
	 * planet, logo, bar, text, so later ones draw on top.
	 */
	private static HashMap<String, GroupSplash> CreateSplash( Context context, Utils.ScreenInfo screenInfo, ArrayList<Pair<Float, String>> supportResList, HashMap<String, HashMap<String, String>> params) {


		if(params.isEmpty()) return null;

		AssetManager am = context.getResources().getAssets();
		HashMap<String, GroupSplash> splashes = new HashMap<String, GroupSplash>();
		for(Map.Entry<String, HashMap<String, String>> item : params.entrySet() ) {
			HashMap<String, String> nameTerms = item.getValue();
			ImageView curImageView;
			FrameLayout group = new FrameLayout(context);
			// The white fill shows wherever the images leave the screen uncovered.
			group.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
			group.setBackgroundColor(0xffffffff);
			if(nameTerms.containsKey(BKG_1)) {
						// SCALE_MAX ignores the size fractions and covers the whole screen.
						curImageView = createImageView(context, am, screenInfo, nameTerms.get(BKG_1), 0, 0, 0.0f, 0.0f, StateScale.SCALE_MAX, Gravity.CENTER);
						group.addView(curImageView);
			}
			if(nameTerms.containsKey(BKG_2)) {
						// Centred, at 0.8 of the screen width in landscape and 1.3 in portrait.
						curImageView = createImageView(context, am, screenInfo, nameTerms.get(BKG_2), 0, 0, 0.8f, 1.3f, StateScale.SENSOR, Gravity.CENTER);
						group.addView(curImageView);
			}
			if(nameTerms.containsKey(LOGO)) {
						// Offset by 20-pixel left and top margins, at 0.2 of the screen width in
						// landscape and 0.4 in portrait.
						curImageView = createImageView(context, am, screenInfo, nameTerms.get(LOGO), 20, 20, 0.2f, 0.4f, StateScale.SENSOR, -1);
						group.addView(curImageView);
			}

			int bottom = 0;
			float barHeight = -1;
			ClippingImageView clippingImage = null;
			Bitmap bkgBar = null;
			// A missing divider entry makes get return null and isEmpty throw; clippingImage then
			// stays null and the game is discarded below.
			try {
				if(!nameTerms.get(LOAD_DEVIDER).isEmpty())
				{
					String name = nameTerms.get(LOAD_BAR);
					bkgBar = UniversalImage.getImage(context, am, name);
					clippingImage = new ClippingImageView(context);
				}
			} catch (Exception e) {
				clippingImage = null;
			}

			if(clippingImage != null)
			{
				// a progress view whose setup below fails is dropped, and the game with it
				try {
					Bitmap srcBkg = UniversalImage.getImage(context, am, nameTerms.get(LOAD_DEVIDER));
					clippingImage.setImage(bkgBar, srcBkg);
					clippingImage.changeStateProgress(ClippingImageView.ProgressState.INFINITY);
					// barHeight is first the bitmap height, used only to form the height-to-width
					// ratio, and is then replaced by the on-screen height.
					barHeight = bkgBar.getHeight();
					float ratio = barHeight / bkgBar.getWidth();
					{
						// The bar spans 70% of the screen width, with its bottom at 99% of the
						// screen height. On a 1000x600 screen with a 200x20 bitmap, the ratio is
						// 0.1, the bar is 700x70, and bottom (its top margin) is 594 - 70 = 524;
						// the text then gets a top of 524 - 35 = 489.
						float imageW = 0.7f * screenInfo.mScreenWidth;
						float imageH = imageW * ratio;
						barHeight = imageH;
						try {
							FrameLayout.LayoutParams barParams = new android.widget.FrameLayout.LayoutParams((int)imageW, (int)imageH, Gravity.CENTER_HORIZONTAL);

							bottom = (int)(screenInfo.mScreenHeight * 0.99f - imageH);
							barParams.setMargins(0,bottom, 0, 0);
							clippingImage.setLayoutParams(barParams);
							group.addView(clippingImage);
							// Lets children such as the bar draw past their own bounds.
							group.setClipChildren(false);
						} catch (Exception e) {
						}
					}
				} catch (Exception e) {
					clippingImage = null;
				}

			}

			if(nameTerms.containsKey(TEXT)) {
						// Places the text half a bar height above the bar. Without a bar, bottom
						// is 0 and barHeight is -1, giving a top of 0.
						curImageView = createImageView(context, am, screenInfo, nameTerms.get(TEXT), 0, (int)(bottom - 0.5f * barHeight), 0.26f, 0.4f, StateScale.ONLY_LANDSCAPE, Gravity.CENTER_HORIZONTAL);
						group.addView(curImageView);
			}

			int countChild = group.getChildCount();
			// A group is kept only with a bar object and at least two child views; otherwise its
			// children are removed and that game gets no splash.
			if( countChild >= 2 && clippingImage != null)
			{
				Log("From game " + item.getKey() + " splash created(" + countChild + ")");
				GroupSplash gs = new GroupSplash(group, clippingImage);
				splashes.put(item.getKey(), gs);
			}
			else
			{
				group.removeAllViews();
				Log("From game " + item.getKey() + " splash not supposted");
			}
		}
		// Returns null rather than an empty map, so callers test a single condition.
		return splashes.isEmpty() ? null : splashes;
	}
	/**
	 * SCALE_MAX covers the screen, ONLY_LANDSCAPE always uses the landscape fraction, and SENSOR
	 * picks the fraction from the current orientation.
	 */
	private enum StateScale { SCALE_MAX, ONLY_LANDSCAPE, SENSOR }
	/**
	 * Wraps an asset image in an ImageView, sized by stateScale and placed by gravity and the left
	 * and top margins. The bitmap is set as the background, so it stretches to the computed size.
	 * SCALE_MAX takes the larger of the two screen-to-image ratios, so the image covers the screen
	 * and may overflow one side: a 500x500 image on a 1000x600 screen gets scale max(2, 1.2) = 2,
	 * giving 1000x1000. Otherwise the width is the chosen fraction of the screen width, and the
	 * height keeps the aspect ratio.
	 */
	private static ImageView createImageView(Context context, AssetManager am, Utils.ScreenInfo screenInfo, String nameImage, int left, int top, float sizeLandscape, float sizePortrait, StateScale stateScale, int gravity)
	{
		Bitmap bitmap = UniversalImage.getImage(context, am, nameImage);
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();

		float ratio = w / (float)h;

		float newW;
		float newH;
		if(stateScale == StateScale.SCALE_MAX) {
			float scaleW = screenInfo.mScreenWidth / (float)w;
			float scaleH = screenInfo.mScreenHeight / (float)h;
			float scale = scaleW >= scaleH ? scaleW : scaleH;
			newW = w * scale;
			newH = h * scale;
		}
		else {
			if(screenInfo.mLandscape || stateScale == StateScale.ONLY_LANDSCAPE) {
				newW = screenInfo.mScreenWidth * sizeLandscape;
				newH = newW / ratio;
			}
			else {
				newW = screenInfo.mScreenWidth * sizePortrait;
				newH = newW / ratio;
			}
		}
		FrameLayout.LayoutParams params = new android.widget.FrameLayout.LayoutParams((int)newW, (int)newH, gravity);
		params.setMargins(left, top, 0, 0);

		Drawable bkgDrawable = new BitmapDrawable(context.getResources(), bitmap); 
		ImageView iv = new ImageView(context);
		iv.setBackgroundDrawable(bkgDrawable);
		iv.setLayoutParams(params);
		return iv;
	}

	public boolean splashIsSupport() {
		return (splashScreen != null);
	}
	/**
	 * On the first call, switches the bar from the endless animation to controlled mode, then sets
	 * the percent and status; the active type must have a group.
	 */
	public void setProgress(float percent, String status) {
		synchronized (this) {
			if(splashScreen != null) {
				GroupSplash gs = splashScreen.get(this.typeSplash);
				ClippingImageView loadBar = gs.loadBar;
				if(ClippingImageView.ProgressState.INFINITY == loadBar.getStateProgress()) {
					loadBar.changeStateProgress(ClippingImageView.ProgressState.CONTROLL);
				}
				loadBar.setPercent(percent, status);
			}
		}

	}
	/**
	 * Shows the active group only if it is hidden, and starts its endless animation if no progress
	 * has been set yet; returns the visibility flag afterwards.
	 */
	public boolean splashShow()
	{
		synchronized (this) {
			if(!visibleSplashScreen && splashScreen != null) 
			{
				GroupSplash gs = splashScreen.get(this.typeSplash);
				ViewGroup view = gs.splash;
				if(view != null) {
					view.getChildCount();
					view.setVisibility(View.VISIBLE);
				}
				if(gs.loadBar != null) {
					if(ClippingImageView.ProgressState.INFINITY == gs.loadBar.getStateProgress()) {
						gs.loadBar.playInfinity();
					}
				}
				visibleSplashScreen = true;

			}
			return visibleSplashScreen.booleanValue();
		}
	}
	/**
	 * Hides the active group and stops its bar; returns the flag, which is false after a hide.
	 */
	public boolean splashHide()
	{
		synchronized (this) {
			if(visibleSplashScreen && splashScreen != null) {
				GroupSplash gs = splashScreen.get(this.typeSplash);
				ViewGroup view = gs.splash;
				if(view != null) {
					view.getChildCount();
					view.setVisibility(View.GONE);
				}
				if(gs.loadBar != null) {
					gs.loadBar.stop();
				}
				visibleSplashScreen = false;
			}
			return visibleSplashScreen.booleanValue();
		}
	}
	/**
	 * Reads the view's actual visibility rather than visibleSplashScreen.
	 */
	public boolean splashIsShowing() {
		synchronized (this) {
			if(splashScreen != null && splashScreen.get(this.typeSplash).splash.getVisibility() == View.VISIBLE) return true;
			return false;
		}
	}
	/**
	 * Accepts only names in LIST_GAMES that have a splash and returns true only when the type
	 * changes. A visible splash is hidden and re-shown under the new type.
	 */
	boolean setTypeSplash(String typeSplash) {
		// Stays null for a name outside LIST_GAMES; containsKey(null) on the HashMap is then
		// false, so such names are rejected below.
		String gameName = null;
		for(String game : LIST_GAMES)
		{
			if(game.compareTo(typeSplash) == 0) 
			{
				gameName = game;
				break;
			}
		}
		synchronized (this) {
			if(splashScreen == null) {
				Log(" splash screen is empty" );
				return false;
			}
			else if(!splashScreen.containsKey(gameName) || splashScreen.get(gameName) == null) {
				Log("Not Found splash " + gameName );
				return false;
			}
		}
		// The lock is released before this point because splashHide and splashShow take it
		// themselves. The visible state is read once, so the new group is shown only if the old
		// one was.
		if(gameName != null && gameName.compareTo(this.typeSplash) != 0) {
			boolean needShow = visibleSplashScreen.booleanValue();
			if(needShow) splashHide();
			this.typeSplash = gameName;
			if(needShow) splashShow();
			return true;
		}
		return false;
	}
	public String getTypeSplash() {
		return this.typeSplash;
	}
	/**
	 * Destroys every bar and detaches every group from its parent; exceptions are printed, not
	 * rethrown. The loop also leaves typeSplash set to the last key it visited.
	 */
	public void destroy()
	{
		try {
			if(splashScreen != null)
			{
				for (Map.Entry<String, GroupSplash> entry : splashScreen.entrySet()) {
					GroupSplash gs = entry.getValue();
					ViewGroup view = gs.splash;
					ClippingImageView loadBar = gs.loadBar;
					this.typeSplash = entry.getKey();
					if(loadBar != null) loadBar.Destroy();

					if (view != null) {
						ViewManager viewManager = (ViewManager) view.getParent();
						if (viewManager != null) viewManager.removeView(view);
						view.removeAllViews();
						view.destroyDrawingCache();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Pairs a splash's root view with the progress bar built for it.
	 */
	private static class GroupSplash {
		public ViewGroup splash = null;
		public ClippingImageView loadBar = null;
		public GroupSplash(ViewGroup splash, ClippingImageView loadBar) {
			this.splash = splash;
			this.loadBar = loadBar;
		}
	}
}
