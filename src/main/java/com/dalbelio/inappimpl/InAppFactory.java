package com.dalbelio.inappimpl;

import android.app.Activity;

import com.dalbelio.inappsystem.IInApp;
import com.dalbelio.inappsystem.IInAppFactory;

import java.util.HashMap;

/**
 * Creates the Google Play in-app system from the parameters GameService puts for its store.
 */
public class InAppFactory implements IInAppFactory {

	@Override
	public IInApp createImpl(HashMap<String, Object> parameters) {
		// Keys must match those the caller puts. A value of another type throws ClassCastException
		// here.
		return new InAppImpl((Activity) parameters.get("mMainActivity"), (String) parameters.get("mPublicKey"),
				(Integer) parameters.get("mActivityCode"));
	}
}
