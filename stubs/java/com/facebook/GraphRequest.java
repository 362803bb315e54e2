/*
 * Stand-in for the Facebook SDK's GraphRequest (a sign-in service that is not part of this
 * project). It answers from what the stand-in holds: GET /me gives the account's id, and its mail
 * when the fields ask for it and "email" is granted; POST /me/feed needs "publish_actions" and
 * gives the new post's id; GET of a page link gives that page's id (one per link, given on first
 * sight); GET me/likes/<id> lists that page when the account likes it. The account likes only the
 * pages a test adds with addLike; no call of the app's adds one. A token that is not the current
 * one gets an OAuth error, any other path an error too.
 */
package com.facebook;

import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class GraphRequest {
    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    private static final Map<String, String> pages = new HashMap<String, String>();
    private static final Set<String> likes = new HashSet<String>();
    private static int posts;

    private final AccessToken accessToken;
    private final String graphPath;
    private final Bundle parameters;
    private final HttpMethod httpMethod;
    private final Callback callback;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.parameters = parameters == null ? new Bundle() : parameters;
        this.httpMethod = httpMethod;
        this.callback = callback;
    }

    /** For tests only: the account likes the page at this link. */
    public static void addLike(String pageLink) {
        synchronized (pages) {
            likes.add(pageId(pageLink));
        }
    }

    private static String pageId(String link) {
        if (!pages.containsKey(link)) {
            pages.put(link, String.valueOf(pages.size() + 1));
        }
        return pages.get(link);
    }

    void run() {
        GraphResponse response;
        try {
            response = answer();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        callback.onCompleted(response);
    }

    private GraphResponse answer() throws JSONException {
        // A token that is valid but no longer the current one gets error 190 here, whereas the
        // Graph API accepts any unexpired token it issued.
        if (accessToken == null || accessToken != AccessToken.getCurrentAccessToken() || accessToken.isExpired()) {
            return error(190, "Invalid OAuth access token");
        }
        String path = graphPath.startsWith("/") ? graphPath.substring(1) : graphPath;
        JSONObject json = new JSONObject();
        if (path.equals("me") && httpMethod == HttpMethod.GET) {
            json.put("id", accessToken.getUserId());
            if (parameters.getString("fields", "").contains("email") && accessToken.getPermissions().contains("email")) {
                json.putOpt("email", accessToken.getEmail());
            }
        } else if (path.equals("me/feed") && httpMethod == HttpMethod.POST) {
            if (!accessToken.getPermissions().contains("publish_actions")) {
                return error(200, "Requires the publish_actions permission");
            }
            synchronized (pages) {
                json.put("id", accessToken.getUserId() + "_" + (++posts));
            }
        } else if (path.startsWith("me/likes/") && httpMethod == HttpMethod.GET) {
            JSONArray data = new JSONArray();
            synchronized (pages) {
                String id = path.substring("me/likes/".length());
                if (likes.contains(id)) {
                    data.put(new JSONObject().put("id", id));
                }
            }
            json.put("data", data);
        } else if (path.startsWith("http") && httpMethod == HttpMethod.GET) {
            synchronized (pages) {
                json.put("id", pageId(path));
            }
        } else {
            return error(100, "Unknown path " + graphPath);
        }
        return new GraphResponse(json, null);
    }

    private static GraphResponse error(int code, String message) {
        return new GraphResponse(null, new FacebookRequestError(code, message));
    }
}
