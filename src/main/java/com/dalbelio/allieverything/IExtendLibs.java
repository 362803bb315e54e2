/*
 * Base hook class whose init and onResume do nothing; setCallback stores a listener receiving
 * string updates.
 */
package com.dalbelio.allieverything;

import android.content.Context;

public class IExtendLibs {
  public void init(Context gameService){}
  public void onResume(){}

  callbackUpdateData mCallback;
  public void setCallback(callbackUpdateData callback){
    mCallback = callback;
  }

  interface callbackUpdateData {
    void callback(String info);
  }
}
