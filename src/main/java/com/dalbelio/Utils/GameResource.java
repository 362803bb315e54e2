/*
 * Looks up the app's own resources by type and name, falling back to a caller's default when none
 * exists, and keeps key-value settings in one private SharedPreferences file opened in the
 * constructor. Every resource getter goes through getResourceId, whose 0 means absent;
 * getDrawableId and getAnimId without a default turn that 0 into Resources.NotFoundException
 * through getRequiredId. Every setter writes with commit, which returns only once the value is on
 * disk.
 */
package com.dalbelio.Utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

/**
 * The game's configuration, read by name from the app's resources, and the settings the game
 * keeps between launches in SharedPreferences.
 */
public class GameResource {
	private static final String SETTINGS = "GameSettings";

	private final Context mContext;
	private final SharedPreferences mSettings;

	public GameResource(Context context) {
		mContext = context;
		mSettings = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
	}

	/**
	 * Returns 0 when the app has no resource of that type and name.
	 */
	public int getResourceId(String type, String name) {
		// getIdentifier takes the name before the type, the reverse of this method's parameters;
		// for example type "string" and name "title" look up R.string.title of this package.
		return mContext.getResources().getIdentifier(name, type, mContext.getPackageName());
	}

	public String getString(String name, String defaultValue) {
		int id = getResourceId("string", name);
		return id == 0 ? defaultValue : mContext.getResources().getString(id);
	}

	public boolean getBoolean(String name) {
		return getBoolean(name, false);
	}

	public boolean getBoolean(String name, boolean defaultValue) {
		int id = getResourceId("bool", name);
		return id == 0 ? defaultValue : mContext.getResources().getBoolean(id);
	}

	public int getInteger(String name, int defaultValue) {
		int id = getResourceId("integer", name);
		return id == 0 ? defaultValue : mContext.getResources().getInteger(id);
	}

	public int getDrawableId(String name) {
		return getRequiredId("drawable", name);
	}

	public int getDrawableId(String name, int defaultValue) {
		int id = getResourceId("drawable", name);
		return id == 0 ? defaultValue : id;
	}

	public int getAnimId(String name) {
		return getRequiredId("anim", name);
	}

	private int getRequiredId(String type, String name) {
		int id = getResourceId(type, name);
		if (id == 0) {
			// The message names the missing resource as type/name, such as drawable/icon.
			throw new Resources.NotFoundException(type + "/" + name);
		}
		return id;
	}

	public String getSetting(String key, String defaultValue) {
		return mSettings.getString(key, defaultValue);
	}

	public int getSetting(String key, int defaultValue) {
		return mSettings.getInt(key, defaultValue);
	}

	public boolean getSetting(String key, boolean defaultValue) {
		return mSettings.getBoolean(key, defaultValue);
	}

	/**
	 * A null value removes the key.
	 */
	public void setSetting(String key, String value) {
		if (value == null) {
			// Removing the key rather than storing null makes getSetting return its default for
			// this key again.
			mSettings.edit().remove(key).commit();
		} else {
			mSettings.edit().putString(key, value).commit();
		}
	}

	public void setSetting(String key, int value) {
		mSettings.edit().putInt(key, value).commit();
	}

	public void setSetting(String key, boolean value) {
		mSettings.edit().putBoolean(key, value).commit();
	}
}
