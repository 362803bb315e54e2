/*
 * Wraps the Facebook Android SDK behind ISocialNetwork so the host can log in, post to the user's
 * feed and test whether the user likes a page. Each result goes back as a HashMap through one of
 * three static callbacks, with the caller's opaque value under "opaq". createImpl must run first
 * to supply the activity and callbacks. onStart must run before any login, and onActivityResult
 * then feeds login results into mStatusCallback, which drives both connecting and pending shares.
 * Connect and share share static state (mOpaque, mIsConnect, mShareMsg); like checks keep their
 * own mOpaqueLike.
 */
package com.dalbelio.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.GraphRequestAsyncTask;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.dalbelio.socialnetwork.ISocialNetwork;
import com.dalbelio.socialnetwork.ISocialNetworkCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookImpl implements ISocialNetwork{
    private static final String TAG = "FacebookImpl";


    /**
     * Built in onStart. Until then onActivityResult dereferences null, and its catch only prints
     * the trace, so the login result is lost.
     */
    private CallbackManager     callbackManager;
    private final String Permission_profile = "public_profile";
    private final String Permission_mail = "email";

    private final String Permission_publish_pages = "publish_pages";
    private final String Permission_publish_actions = "publish_actions";
    private final String Permission_manage_pages = "manage_pages";


    static void Log(String msg){
        Log.e(TAG, msg);
    }

    /**
     * Static, so every instance shares them, and a new request overwrites the value before an
     * earlier request's result reports it. Like checks use mOpaqueLike so they do not disturb the
     * connect and share value.
     */
    private static long mOpaque = 0, mOpaqueLike = 0;
    /**
     * True from connect until connectCallback runs. postEvent walks the permission chain only
     * while it is set, and connectCallback ignores calls once it is cleared, so each connect
     * yields at most one connect result.
     */
    private static boolean mIsConnect = false;
    /**
     * Non-null means a share is pending. share and connectAndShare set it; share clears it once it
     * has read it, and postEvent clears it when a login fails.
     */
    private static String mShareMsg = null;

    private Activity mParentActivity = null;

    @Override
    public void createImpl(HashMap<String, Object> params) {
        // A missing key leaves the field null, and the first call that uses it throws
        // NullPointerException. The three callback fields are static, so the last createImpl call
        // sets them for every instance.
        mParentActivity = (Activity) params.get("mActivity");
        connectFacebookCallback = (ISocialNetworkCallback) params.get("connectFacebookCallback");
        checkLikeFacebookCallback = (ISocialNetworkCallback) params.get("checkLikeFacebookCallback");
        shareFacebookCallback = (ISocialNetworkCallback) params.get("shareFacebookCallback");
    }

    @Override
    public void onActivityResult(int requestCode, int responseCode, Intent intent) {
        try{
            // Hands the login activity result to LoginManager, which then calls mStatusCallback.
            callbackManager.onActivityResult(requestCode, responseCode, intent);
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        // Each onStart replaces the CallbackManager and registers mStatusCallback again on the
        // singleton LoginManager.
        callbackManager = CallbackManager.Factory.create();

        LoginManager.getInstance().registerCallback(callbackManager, mStatusCallback);
    }

    @Override
    public void onResume(String message) {
        // The app activation event is logged only when the caller passes a non-null message.
        if(message != null){
			AppEventsLogger.activateApp(mParentActivity.getApplication());
        }
    }

    @Override
    public void onStop() {

    }

    @Override
    public void connect(long opaque, ISocialNetworkCallback _connectFacebookCallback) {
        // mIsConnect is set before the token check so that the direct onSuccess call below takes
        // the connect branch of postEvent.
        mOpaque = opaque;
        mIsConnect = true;

        // With an unexpired token no login is started here: the flow goes on as after a login.
        if(AccessToken.getCurrentAccessToken() != null){
            AccessToken.getCurrentAccessToken().getDeclinedPermissions();
            AccessToken.getCurrentAccessToken().getPermissions();

            // isConnect also rejects an expired token, so an expired session falls through to a
            // fresh login.
            if(isConnect()) {
                mStatusCallback.onSuccess(null);
                return;
            }
        }

        // Only email is requested here. postEvent asks for public_profile afterwards if the token
        // neither holds it nor declined it.
        LoginManager.getInstance().logInWithReadPermissions(mParentActivity, Arrays.asList(Permission_mail));
    }

    /**
     * Asks for publish_pages first, then publish_actions with manage_pages, one login at a time.
     * Returns false while a login is in flight. With no current token it returns true and requests
     * nothing. A declined permission is not asked again; the post then reports the error.
     */
    private boolean checkPermission(){
        if(AccessToken.getCurrentAccessToken() != null){
            Set<String> declined = AccessToken.getCurrentAccessToken().getDeclinedPermissions();
            Set<String> permission = AccessToken.getCurrentAccessToken().getPermissions();
            // The second step is keyed on manage_pages alone. For example, with publish_pages
            // granted and manage_pages absent, the method asks for publish_actions and
            // manage_pages together and returns false; once they are granted, the next call passes
            // both checks.
            if(!(declined.contains(Permission_publish_pages) || permission.contains(Permission_publish_pages))){

                // The login result reaches postEvent, which finds mShareMsg still set and calls
                // share again, so this check runs once more.
                LoginManager.getInstance().logInWithPublishPermissions(mParentActivity, Arrays.asList(Permission_publish_pages));
                return false;
            }
            else{
                if(!(declined.contains(Permission_manage_pages) || permission.contains(Permission_manage_pages))){
                    LoginManager.getInstance().logInWithPublishPermissions(mParentActivity, Arrays.asList(Permission_publish_actions, Permission_manage_pages));
                    return false;
                }
            }

        }




        return true;
    }

    public static long getOpaque(){
        return mOpaque;
    }

    public static String getShareMsg(){
        return mShareMsg;
    }

    public static void setShareMsg(String share){
        mShareMsg = share;
    }

    public boolean isSharing(){
        return mShareMsg != null;
    }

    @Override
    public boolean isConnect(){
        AccessToken token = AccessToken.getCurrentAccessToken();
        return token != null && !token.isExpired();
    }

    private void clearId(){
        // Clears every entry in the "facebookImpl" preferences, not only facebook_id.
        mParentActivity.getSharedPreferences("facebookImpl", Context.MODE_PRIVATE).edit().clear().apply();
    }

    private void setId(String id){
        SharedPreferences prefs = mParentActivity.getSharedPreferences("facebookImpl", Context.MODE_PRIVATE);
        prefs.edit().putString("facebook_id", id).apply();
    }

    private String getId(){
        SharedPreferences prefs = mParentActivity.getSharedPreferences("facebookImpl", Context.MODE_PRIVATE);
        // Returns "" when no id has been stored.
        return prefs.getString("facebook_id", "");
    }


    /**
     * The mIsConnect guard and its reset run on the calling thread before the result is posted to
     * the UI thread. The map always holds "opaq". With a non-empty token it adds isConnect,
     * accessToken, and id and mail when they are non-empty. Without a token it holds only "opaq"
     * and then logs out. For example, postEvent(false) with an older token still present reports
     * isConnect true with no id.
     */
    public void connectCallback(final String id, final String mail){
        if(!mIsConnect)
            return;
        mIsConnect = false;


        mParentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                HashMap<String, Object> data = new HashMap<String, Object>();
                data.put("opaq", mOpaque);

                String token = null;
                try{
                    // With no current token this throws NullPointerException. The catch leaves
                    // token null, which takes the failure branch.
                    token = AccessToken.getCurrentAccessToken().getToken();
                }
                catch(Exception e){
                    e.printStackTrace();
                }

                if(token != null && !token.equals("")){
                    data.put("isConnect", true);
                    data.put("accessToken", token);
                    if(id != null && !id.isEmpty()){
                        data.put("id", id);
                    }
                    if(mail != null && !mail.isEmpty()){
                        data.put("mail", mail);
                    }
                    connectFacebookCallback.callback(data);
                }
                else{
                    connectFacebookCallback.callback(data);
                    disconnect();
                }
            }
        });
    }

    /**
     * Also called directly from connect, as onSuccess(null), when a valid token already exists.
     * The LoginResult argument is never read.
     */
    private FacebookCallback mStatusCallback = new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(LoginResult loginResult) {
            postEvent(true);
        }

        // Backing out of a follow-up permission dialog still counts as success if the existing
        // token holds public_profile. Without any token it is a failure, and so is backing out
        // of a share's publish dialog.
        @Override
        public void onCancel() {
            // isSharing with mIsConnect clear means a plain share's publish dialog was cancelled.
            // During connectAndShare, mIsConnect is still set, so the profile test below decides.
            // A token without public_profile matches neither branch, and no result is sent.
            if (AccessToken.getCurrentAccessToken() == null || (isSharing() && !mIsConnect)) {
                postEvent(false);
                return;
            }
            if (AccessToken.getCurrentAccessToken().getPermissions().contains(Permission_profile)) {
                postEvent(true);
            }
        }

        @Override
        public void onError(FacebookException exception) {
            // Log is the static helper and writes at error level under TAG.
            Log(exception.toString());
            postEvent(false);
        }

        // loggedIn true means a usable login. While connecting, each missing permission is requested
        // in turn. Every extra login lands back here, so the chain goes email, then
        // public_profile, then the user id. A pending share is resumed or failed on the same
        // result.
        void postEvent(final boolean loggedIn) {
            Log("postEvent = " + loggedIn);

            if (mIsConnect) {



                if(loggedIn){
                    // In the loggedIn case a current token is expected. Every success here follows
                    // a login or the token check in connect.
                    Set<String> declinedPermission = AccessToken.getCurrentAccessToken().getDeclinedPermissions();
                    Set<String> permission = AccessToken.getCurrentAccessToken().getPermissions();
                    if(!(declinedPermission.contains(Permission_mail) || permission.contains(Permission_mail))){
                        LoginManager.getInstance().logInWithReadPermissions(mParentActivity, Arrays.asList(Permission_mail));
                        return;
                    }

                    if(!(declinedPermission.contains(Permission_profile) || permission.contains(Permission_profile))){
                        LoginManager.getInstance().logInWithReadPermissions(mParentActivity, Arrays.asList(Permission_profile));
                        return;
                    }

                    // Starts the /me request; its callback delivers the connect result through
                    // connectCallback.
                    getUserId(getOpaque());
                }
                else{
                    // connectCallback still reports success with the access token if an older
                    // token survives the failed login.
                    connectCallback("", "");
                }
            }

            // This also runs after getUserId has been started, so a connectAndShare share begins
            // without waiting for the id. Permission requests above return early, so the share
            // waits until that chain ends.
            if(isSharing()){
                if(loggedIn){
                    // share ignores its callback argument and always reports through the static
                    // shareFacebookCallback.
                    share(getOpaque(), getShareMsg(), null);
                }
                else{
                    setShareMsg(null);
                    errorShare();
                }
            }

        }
    };

    /**
     * Sleeps about two seconds on a background thread, then runs the task in onPostExecute on the
     * UI thread.
     */
    class AddPermission extends AsyncTask<Void, Void, String> {
        private Runnable task;

        AddPermission(Runnable _task){
            task = _task;

        }


        @Override
        protected String doInBackground(Void... voids) {
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            task.run();
        }

    }



    public void disconnect(){
        // Ends the SDK session and wipes the stored id.
        LoginManager.getInstance().logOut();
        clearId();
    }

    @Override
    public synchronized void share(final long opaque, String parameters, ISocialNetworkCallback _shareFacebookCallback) {
        // Stored before the permission check so that, if the check starts a login, postEvent finds
        // the message and calls share again.
        setShareMsg(parameters);
        mOpaque = opaque;
        if(!checkPermission()){
            return;
        }

        mParentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String message = null, picture = null, link = null;
                try {
                    HashMap<String, String> map = parseInJava(getShareMsg());

                    picture = map.get("picture");
                    link = map.get("link");
                    message = map.get("message");
                } catch (Exception e) {
                    Log("Faild parse json message mes=" + getShareMsg() + "\n\n message=" + message + "\n picture=" + picture + "\n link=" + link);
                    e.printStackTrace();
                }

                // Cleared before the request, so a later login result does not restart this share.
                setShareMsg(null);


                // All three keys are required, though only message and link are sent. For example,
                // JSON with message and link but no picture ends in errorShare.
                if (message == null || picture == null || link == null) {
                    //error parse message
                    Log("error parse json message 2");
                    errorShare();
                    return;
                }

                GraphRequest.Callback callback = new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        FacebookRequestError error = response.getError();
                        if(error == null) {
                            //успешно
                            successfulShare();
                        }else{
                            //ошибка
                            Log("share: " + error.getRequestResult());
                            errorShare();
                        }
                    }
                };
                Bundle params = new Bundle();
                params.putString("message", message);
                params.putString("link", link);

                // Posts to the current user's feed with whatever token is current at this point.
                GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(), "/me/feed", params, HttpMethod.POST, callback);

                new GraphRequestAsyncTask(request).execute();
            }
        });

    }

    @Override
    public void connectAndShare(long opaque, String msg, ISocialNetworkCallback _shareFacebookCallback) {
        setShareMsg(msg);
        connect(opaque, _shareFacebookCallback);
    }

    /**
     * Reports the current mOpaque, which a later connect or share may already have replaced.
     */
    public static void errorShare(){
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("isShare", false);
        data.put("opaq", getOpaque());
        shareFacebookCallback.callback(data);
    }

    public static void successfulShare(){
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("isShare", true);
        data.put("opaq", getOpaque());
        shareFacebookCallback.callback(data);
    }

    /**
     * The JSON path needs link and message; a missing one throws and drops to the fallback, and
     * the map keeps a picture already put. A null or unparsable str ends in the outer catches and
     * returns a map with whatever was found.
     */
    public static HashMap<String, String> parseInJava(String str) {
        HashMap<String, String> map = new HashMap<String, String>();
        try {

            JSONObject jObject = new JSONObject(str); // json

            try {
                map.put("picture", jObject.getString("picture"));
            } catch (JSONException e) {
                Log("not picture in json mes");
            }

            map.put("link", jObject.getString("link"));
            map.put("message", jObject.getString("message"));

            return map;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Fallback: split a flat { "key" : "value", ... } string by hand
        try {
            String jsonData = str;
            jsonData = jsonData.replace("{ \"", "");
            jsonData = jsonData.replace("\" }", "");

            ArrayList<String> list = new ArrayList<String>();
            ArrayList<String> sublist = new ArrayList<String>();

            final String delimiter1 = "\", \"";
            sublist.addAll(Arrays.asList(jsonData.split(delimiter1)));

            final String delimiter2 = "\" : \"";

            for (int i = 0; i < sublist.size(); i++) {
                list.addAll(Arrays.asList(sublist.get(i).split(delimiter2)));
            }

            String key = null;
            String value = null;
            // Items pair up as key then value. An odd leftover key gets no entry, and a repeated
            // key keeps its last value.
            for (int i = 0; i < list.size(); i++) {
                if (i % 2 == 0) {
                    key = list.get(i);
                } else {
                    value = list.get(i);
                    map.put(key, value);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return map;
    }

    /**
     * Static and set by createImpl; every result method dereferences them directly.
     */
    public static ISocialNetworkCallback connectFacebookCallback;

    public static ISocialNetworkCallback shareFacebookCallback;

    public static ISocialNetworkCallback checkLikeFacebookCallback;

    /**
     * A non-empty "data" array from me/likes/{pageId} counts as a like. A request error, a missing
     * array or an empty one all report errorLike with an empty message.
     */
    private void checkLikeAuth(final String pageId){

        mParentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GraphRequest.Callback callback = new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        FacebookRequestError error = response.getError();

                        if(error == null) {
                            JSONObject result = response.getJSONObject();
                            try {
                                JSONArray data = result.getJSONArray("data");
                                if(data.length() != 0){
                                    successfulLike();
                                }
                                else{
                                    errorLike("");
                                }
                            } catch (Exception e) {
                                errorLike("");
                            }
                        }else {
                            errorLike("");
                        }
                    }
                };
                Bundle params = new Bundle();

                // The token is also sent as an explicit access_token parameter, besides being
                // passed to the request.
                params.putString("access_token", AccessToken.getCurrentAccessToken().getToken());

                GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(), "me/likes/"+pageId, params, HttpMethod.GET, callback);

                new GraphRequestAsyncTask(request).execute();
            }
        });

    }

    @Override
    public void checkLike(final long opaque, String pageName) {
        mOpaqueLike = opaque;
        mParentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GraphRequest.Callback callback = new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        FacebookRequestError error = response.getError();

                        if(error == null) {
                            JSONObject result = response.getJSONObject();
                            try {
                                String id = result.getString("id");
                                checkLikeAuth(id);
                            } catch (Exception e) {
                                errorLike("invalid link");
                            }
                        }else {
                            errorLike("invalid link");
                        }
                    }
                };

                // The page lookup uses the current token, which may be null when the user is not
                // logged in.
                GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(), pageName, null, HttpMethod.GET, callback);
                new GraphRequestAsyncTask(request).execute();
            }
        });
    }

    private void errorLike(String mes){
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("isLike", false);
        data.put("opaq", mOpaqueLike);
        data.put("msg", mes);
        checkLikeFacebookCallback.callback(data);
    }

    private void successfulLike(){
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("isLike", true);
        data.put("opaq", mOpaqueLike);
        checkLikeFacebookCallback.callback(data);
    }

    /**
     * The Runnable runs at once on the calling thread; nothing posts it elsewhere. Any request
     * error or missing id yields connectCallback with empty id and mail.
     */
    private void getUserId(long opaque_id){

        new Runnable() {
            @Override
            public void run() {
                GraphRequest.Callback callback = new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        FacebookRequestError error = response.getError();

                        if(error == null) {
                            JSONObject result = response.getJSONObject();
                            try {
                                String id = result.getString("id");
                                // Stored in preferences before the result is reported; disconnect
                                // clears it again.
                                setId(id);

                                String mail;
                                // isNull is also true when the key is absent, so a token without
                                // email permission gives an empty mail.
                                if(!result.isNull("email")){
                                    mail = result.getString("email");
                                }
                                else{
                                    mail = "";
                                }

                                connectCallback(id, mail);
                            } catch (Exception e) {
                                connectCallback("", "");
                            }
                        }else {
                            connectCallback("", "");
                        }
                    }
                };

                Bundle params = new Bundle();
                params.putString("fields", "id,email");

                GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(), "/me", params, HttpMethod.GET, callback);

                new GraphRequestAsyncTask(request).execute();
            }
        }.run();
    }


    public void onSaveInstanceState(Bundle outState) {

    }


}
