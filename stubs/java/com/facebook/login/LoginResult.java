/*
 * Stand-in for the Facebook SDK's LoginResult (a sign-in service that is not part of this
 * project): the token a login granted.
 */
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginResult {
    private final AccessToken accessToken;

    LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }
}
