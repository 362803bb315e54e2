package com.dalbelio.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

/**
 * Signs the player in to Google Play games for GSNImpl. It holds the GoogleApiClient, answers a
 * failed connection with its sign-in screen (request RC_SIGN_IN) and tells the listener how the
 * sign-in ended.
 */
public class GameHelper implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

	public interface GameHelperListener {
		void onSignInFailed();

		void onSignInSucceeded();
	}

	/** The sign-in screen's request code; GSNImpl reads RESULT_CANCELED for it as a log-out. */
	public static final int RC_SIGN_IN = 9001;
	/** Bit of the clients for the games API. */
	static final int CLIENT_GAMES = 1;

	private Activity mActivity;
	private final int mClients;
	/**
	 * By default every onStart connects.
	 */
	private boolean mConnectOnStart = true;
	private GameHelperListener mListener;
	private GoogleApiClient mClient;

	public GameHelper(Activity activity, int clients) {
		mActivity = activity;
		mClients = clients;
	}

	public void setConnectOnStart(boolean connectOnStart) {
		mConnectOnStart = connectOnStart;
	}

	public void setup(GameHelperListener listener) {
		mListener = listener;
		// This object receives both the connection callbacks and the failures.
		GoogleApiClient.Builder builder = new GoogleApiClient.Builder(mActivity, this, this);
		if ((mClients & CLIENT_GAMES) != 0) {
			builder.addApi(Games.API);
		}
		mClient = builder.build();
	}

	public GoogleApiClient getApiClient() {
		return mClient;
	}

	public boolean isSignedIn() {
		return mClient != null && mClient.isConnected();
	}

	public boolean isConnecting() {
		return mClient != null && mClient.isConnecting();
	}

	public void onStart(Activity activity) {
		// Kept for onConnectionFailed, which starts the sign-in screen from it. Updating it here
		// makes a recreated activity the one that is used.
		mActivity = activity;
		if (mConnectOnStart && mClient != null) {
			mClient.connect();
		}
	}

	public void onStop() {
		if (mClient != null) {
			// Disconnects in every onStop, even when connect-on-start is off.
			mClient.disconnect();
		}
	}

	/**
	 * Connects, showing the sign-in screen if the player is not signed in. Returns false when this
	 * helper has no client to sign in with (setup was not called).
	 */
	public boolean beginUserInitiatedSignIn() {
		if (mClient == null) {
			return false;
		}
		if (mClient.isConnected()) {
			// Already connected: the listener hears success at once, with no new connect.
			mListener.onSignInSucceeded();
		} else {
			// If this connect fails, onConnectionFailed shows the sign-in screen when the failure
			// has a resolution.
			mClient.connect();
		}
		return true;
	}

	public void reconnectClient() {
		if (mClient != null) {
			mClient.reconnect();
		}
	}

	public void onActivityResult(int requestCode, int responseCode, Intent intent) {
		if (requestCode != RC_SIGN_IN || mClient == null) {
			return;
		}
		if (responseCode == Activity.RESULT_OK) {
			// The player finished the sign-in screen; connecting again completes the sign-in.
			mClient.connect();
		} else {
			// Cancelled or failed: disconnect to drop the pending attempt, then report the
			// failure.
			mClient.disconnect();
			mListener.onSignInFailed();
		}
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		// Called on every successful connect, including those started by onStart.
		mListener.onSignInSucceeded();
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		if (result.hasResolution()) {
			// The outcome returns through the activity's onActivityResult with RC_SIGN_IN, which
			// must be forwarded to this helper.
			result.startResolutionForResult(mActivity, RC_SIGN_IN);
		} else {
			mListener.onSignInFailed();
		}
	}
}
