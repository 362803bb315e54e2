/*
 * Declares what a social network integration must support: activity lifecycle hooks, connecting
 * and sharing with a caller-supplied opaque value and callback, and creation from a key-value map.
 */
package com.dalbelio.socialnetwork;

import android.content.Intent;

import java.util.HashMap;

public interface ISocialNetwork {
    
    void onResume(String tag);
    
    void onStop();

    boolean isConnect();
    
    void connect(long opaque, ISocialNetworkCallback callback);
    
    void disconnect();

    void createImpl(HashMap<String, Object> data);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void connectAndShare(long opaque, String message, ISocialNetworkCallback callback);

    void share(long opaque, String message, ISocialNetworkCallback callback);

    void checkLike(long opaque, String message);

    void onStart();
    

}
