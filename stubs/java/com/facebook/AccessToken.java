/*
 * Stand-in for the Facebook SDK's AccessToken (a sign-in service that is not part of this
 * project). The current token is the one the stand-in login (LoginManager) granted last; logOut
 * clears it. A token is good for 60 days and carries its account's id and mail for the graph.
 */
package com.facebook;

import java.util.Collections;
import java.util.Set;

public final class AccessToken {
    private static final long LIFETIME = 60L * 24 * 60 * 60 * 1000;
    private static AccessToken current;

    private final String token;
    private final String userId;
    private final String email;
    private final Set<String> permissions;
    private final long expires = System.currentTimeMillis() + LIFETIME;

    public AccessToken(String token, String userId, String email, Set<String> permissions) {
        this.token = token;
        this.userId = userId;
        this.email = email;
        this.permissions = Collections.unmodifiableSet(permissions);
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }

    public String getToken() {
        return token;
    }

    public Set<String> getPermissions() {
        return permissions;
    }

    /** The stand-in's login grants every permission asked for, so none is declined. */
    public Set<String> getDeclinedPermissions() {
        return Collections.emptySet();
    }

    public boolean isExpired() {
        return System.currentTimeMillis() >= expires;
    }

    String getUserId() {
        return userId;
    }

    String getEmail() {
        return email;
    }
}
