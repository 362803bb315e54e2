/*
 * Stand-in for the Facebook SDK's FacebookRequestError (a sign-in service that is not part of this
 * project): the graph's error body, {"error":{"code":..,"message":..}}.
 */
package com.facebook;

import org.json.JSONException;
import org.json.JSONObject;

public final class FacebookRequestError {
    private final JSONObject result = new JSONObject();

    FacebookRequestError(int code, String message) {
        try {
            result.put("error", new JSONObject().put("code", code).put("message", message));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public JSONObject getRequestResult() {
        return result;
    }
}
