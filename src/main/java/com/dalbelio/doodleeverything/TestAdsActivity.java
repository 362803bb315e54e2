package com.dalbelio.doodleeverything;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import com.dalbelio.Utils.Utils;
import com.dalbelio.iad.IAdsManager;

import java.lang.reflect.Method;

public class TestAdsActivity extends Activity {
    IAdsManager mAdManager;
    Button m_button_showVideo;
    Button m_button_showInterstitial;
    Button m_button_showBanner;
    Button m_button_showOffer;
    Button m_button_showDebug;

    String[] inited_ads;

    String[] nameBonus = {
            Integer.toString(68920),
            "1",
            "bonus"};

    String currentAdsId = "";

    private static final String TAG = "TestAdsActivity";

    private String bonusName = nameBonus[0];

    boolean pause_updateUI = false;
    Long delay_update_UI = 1000L;

    /**
     * Logs under this activity's tag through Utils.Log.
     */
    public static void Log(String txt) {
        Utils.Log(TAG, txt);
    }

    @Override
    public void onLowMemory() {
        Log("onLowMemory");
        super.onLowMemory();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        Log("onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_ads);
        m_button_showVideo = findViewById(R.id.showVideo);
        m_button_showInterstitial = findViewById(R.id.showInterstitial);
        m_button_showBanner = findViewById(R.id.visibleBanner);
        m_button_showOffer = findViewById(R.id.showOffer);
        m_button_showDebug = findViewById(R.id.showDebug);
        setOrientation();

        mAdManager = GameService.getInstance().mAdManager;
        setDebug(true);
        initData();
    }

    /**
     * Calls setForceNameAd by reflection. getDeclaredMethod only finds methods declared on the
     * manager's concrete class, not inherited ones. Any failure is printed and swallowed, so the
     * flag is then left unchanged.
     */
    public void setForceNamed(boolean v) {
        try {
            Method method = mAdManager.getClass().getDeclaredMethod("setForceNameAd", new Class[]{boolean.class});
            method.invoke(mAdManager, v);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns on the manager's debug parameters by reflection, refreshes the list of ad libraries it
     * found, and passes v on as the forced-name flag. Reflection errors are printed and ignored.
     */
    void setDebug(boolean v) {
        try {
            Method method = mAdManager.getClass().getDeclaredMethod("setParam", new Class[]{boolean.class, long.class});
            method.invoke(mAdManager, true, 1L);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The library names come space-separated. split never returns an empty array, so
        // inited_ads[0] always exists; for an empty list it holds "".
        inited_ads = mAdManager.getFindedLibs().split(" ");
        setForceNamed(v);
    }

    /**
     * Each run reschedules itself every delay_update_UI ms (1000). A chain only stops when
     * pause_updateUI is true at the moment it fires.
     */
    public void runUpdateUI() {
        new Handler(getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (pause_updateUI)
                    return;
                updateUI();
                runUpdateUI();
            }
        }, delay_update_UI);
    }

    void initData() {
        // An empty first entry leaves currentAdsId as "", and ButtonPress then ignores every
        // click.
        currentAdsId = inited_ads[0];
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, inited_ads);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        Spinner spinner = findViewById(R.id.SelectADS);
        spinner.setAdapter(spinnerArrayAdapter);

        spinner.setPrompt("Select ads");
        spinner.setSelection(0);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View v, final int position, long id) {

                if (inited_ads == null) {
                    return;
                }
                // The current pause state is saved so it can be restored once the new selection
                // takes effect. This keeps a selection made while paused from restarting the
                // refresh.
                final boolean wasPaused = pause_updateUI;
                pause_updateUI = true;

                // Greys every button until the first refresh for the newly selected library has
                // run.
                m_button_showDebug.setBackgroundColor(color_def);
                m_button_showVideo.setBackgroundColor(color_def);
                m_button_showInterstitial.setBackgroundColor(color_def);
                m_button_showBanner.setBackgroundColor(color_def);
                m_button_showOffer.setBackgroundColor(color_def);

                new Handler(getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (currentAdsId) {
                            // The new id is applied only after one delay_update_UI interval, while
                            // refreshes are paused.
                            currentAdsId = inited_ads[position];
                        }
                        pause_updateUI = wasPaused;
                        runUpdateUI();
                    }
                }, delay_update_UI);
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }


    /**
     * Skips the call when the requested orientation is already set, so onResume does not request
     * it again.
     */
    void setOrientation() {
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR) {
            return;
        }
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
    }

    int color_def = Color.parseColor("#d7d7d7");
    int colorDisable = Color.parseColor("#dc887e");
    int colorEnable = Color.parseColor("#8bcf98");

    /**
     * Green means the selected library reports that ad type as available, and red means it does
     * not.
     */
    public void updateUI() {
        synchronized (currentAdsId) {
            m_button_showDebug.setBackgroundColor(hasDebug(currentAdsId) ? colorEnable : colorDisable);
            m_button_showVideo.setBackgroundColor(hasVideo(currentAdsId) ? colorEnable : colorDisable);
            m_button_showInterstitial.setBackgroundColor(hasInterstitial(currentAdsId) ? colorEnable : colorDisable);
            m_button_showBanner.setBackgroundColor(hasLoadedBanner(currentAdsId) ? colorEnable : colorDisable);
            m_button_showOffer.setBackgroundColor(hasOffer(currentAdsId) ? colorEnable : colorDisable);
        }
    }


    /**
     * Clicks are ignored when there is no manager or no library is selected. Otherwise the action
     * is chosen by the button's view id.
     */
    public void ButtonPress(View v) {
        if (mAdManager == null)
            return;
        if (currentAdsId.isEmpty())
            return;

        if (v instanceof Button) {
            int btn = v.getId();
            if (btn == R.id.showInterstitial) {
                showInterstitial(currentAdsId);
            } else if (btn == R.id.showOffer) {
                showOffer(currentAdsId);
            } else if (btn == R.id.showVideo) {
                // bonusName is the first entry of nameBonus.
                showVideo(currentAdsId, bonusName);
            } else if (btn == R.id.getPoint) {
                getAdPoints(currentAdsId);
            } else if (btn == R.id.spendPoint) {
                spendAdPoints(currentAdsId);
            } else if (btn == R.id.visibleBanner) {
                setVisibleBanner(currentAdsId, true);
            } else if (btn == R.id.hideBanner) {
                setVisibleBanner(currentAdsId, false);
            } else if (btn == R.id.showDebug) {
                showDebug(currentAdsId);
            }
        }
    }

    /**
     * Logs at error level and also shows a toast. The toast is posted to the UI thread, so any
     * thread may call this.
     */
    private void Logging(final int level, final String msg) {
        Log.e(TAG, msg);
        runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public boolean hasVideo(String name) {
        boolean res = false;
        if (mAdManager != null)
            res = mAdManager.hasVideo(name);
        return res;
    }

    /**
     * Returns 0 when there is no manager. The value is also shown as a toast.
     */
    public int getAdPoints(String name) {
        int pointAfter = 0;
        if (mAdManager != null) {
            pointAfter = mAdManager.getPoints(name);
        }

        Logging(4, "point ret:" + pointAfter);
        return pointAfter;
    }

    public void spendAdPoints(String name) {
        if (mAdManager != null) {
            mAdManager.spendPoints(name);
        }
    }

    public boolean hasLoadedBanner(String name) {
        boolean isReady = false;
        if (mAdManager != null) {
            isReady = mAdManager.hasBanner(name);
        }
        return isReady;
    }

    public boolean hasDebug(String name) {
        if (mAdManager != null) {
            return mAdManager.hasDebug(name);
        }
        return false;
    }

    public boolean showDebug(String name) {
        if (mAdManager != null) {
            mAdManager.showDebug(name);
        }
        return false;
    }


    public void setVisibleBanner(String name, final boolean visible) {
        if (mAdManager != null) {
            mAdManager.showBanner(name, visible);
        }
    }

    boolean hasOffer(String name) {
        boolean res = false;
        if (mAdManager != null) {
            res = mAdManager.hasOffer(name);
        }
        return res;
    }

    boolean hasInterstitial(String name) {
        boolean res = false;
        if (mAdManager != null) {
            res = mAdManager.hasInterstitial(name);
        }
        return res;
    }

    public void showInterstitial(String name) {
        if (mAdManager != null) {
            mAdManager.showInterstitial(name);
        }
    }

    public void showVideo(String name, String param) {
        if (mAdManager != null) {
            mAdManager.showVideo(name, param);
        }
    }

    public void showOffer(String name) {
        if (mAdManager != null) {
            mAdManager.showOffer(name);
        }
    }

    @Override
    protected void onPause() {
        Log("onPause");
        super.onPause();
        if (mAdManager != null) {
            mAdManager.onPause();
        }
        // Stops the refresh chain at its next tick. onResume starts it again.
        pause_updateUI = true;
    }

    @Override
    protected void onStart() {
        Log("onStart");
        super.onStart();
        if (mAdManager != null) {
            mAdManager.onStart();
        }
    }

    @Override
    protected void onStop() {
        Log("onStop");
        super.onStop();
        if (mAdManager != null) {
            mAdManager.onStop();
        }
    }

    @Override
    protected void onResume() {
        Log("onResume");
        super.onResume();
        if (mAdManager != null) {
            mAdManager.onResume();
        }
        setOrientation();
        pause_updateUI = false;
        runUpdateUI();
    }

    @Override
    public void onBackPressed() {
        // The manager gets first chance at the back press. If it consumes the event, the activity
        // stays open.
        if (mAdManager != null && mAdManager.onBackPressed()) {
            return;
        }

        super.onBackPressed();
        // The forced-name flag is cleared after the activity starts finishing.
        setDebug(false);
    }

    @Override
    protected void onDestroy() {
        Log("onDestroy");
        super.onDestroy();
        if (mAdManager != null) {
            mAdManager.onDestroy();
        }
        // The forced-name flag is cleared again on destroy, covering exits other than the back
        // button.
        setDebug(false);
    }

    @Override
    protected void onRestart() {
        Log("onRestart");
        super.onRestart();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log("onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
        if (mAdManager != null) {
            mAdManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public SharedPreferences getSharedPreferences(String name, int mode) {
        Log("getSharedPreferences");
        return super.getSharedPreferences(name, mode);
    }
}
