/*
 * Application subclass that passes the application context to the wallet SDK and starts its setup
 * before the base onCreate, then stores itself and a GameResource in static fields and initializes
 * GameService. getGameResource and sharedGame return those statics, so both are null until
 * onCreate has run.
 */
package com.dalbelio.doodleeverything;

import android.support.multidex.MultiDexApplication;

import com.appcoins.migrator.InitialSetup;
import com.appcoins.sdk.billing.helpers.WalletUtils;
import com.dalbelio.Utils.GameResource;

public class Game extends MultiDexApplication {
  private static final String TAG = "Game";
  
  private static Game mApplication;
  private static GameResource gameResources;
  
  @Override
  public void onCreate() {
    setApplicationContextSDK();
    launchPOA();
    super.onCreate();
    mApplication = this;
    gameResources = new GameResource(mApplication);
    GameService.InitAppInit(this);
    GameService.CreateExtendsLibs(this);
  }
  
  synchronized public static GameResource getGameResource() {
    return gameResources;
  }
  
  static public Game sharedGame() {
    return mApplication;
  }
  
  public void launchPOA() {
    InitialSetup.startPOA(this, getApplicationContext());
  }
  
  public void setApplicationContextSDK() {
    WalletUtils.setContext(getApplicationContext());
  }
}
