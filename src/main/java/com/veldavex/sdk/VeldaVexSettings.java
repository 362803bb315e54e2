/*
 * Holds one shared set of app id, secret key, publisher id and user id, stored by configInit on
 * the getInstance object and read through the getters, which return null before configInit runs.
 */
package com.veldavex.sdk;

public class VeldaVexSettings {

    private String appId;
    private String secretKey;
    private String pubId;
    private String userId;

    static VeldaVexSettings veldaVexSettings;
    /**
     * Synchronized so that concurrent first calls cannot each create their own instance.
     */
    public static synchronized VeldaVexSettings getInstance(){
        if (veldaVexSettings == null) {
            veldaVexSettings = new VeldaVexSettings();
        }
        return veldaVexSettings;
    }

    /**
     * Replaces all four values on each call and returns this, so it can be chained after
     * getInstance.
     */
    public VeldaVexSettings configInit(String appId,String secretKey,String pubId,String userId){
        this.appId = appId;
        this.secretKey = secretKey;
        this.pubId = pubId;
        this.userId = userId;
        return this;
    }

    public String getAppId() {
        return appId;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public String getPubId() {
        return pubId;
    }

    public String getUserId() {
        return userId;
    }
}
