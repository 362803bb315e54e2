/*
 * Provides a default in-app purchase interface whose every method does nothing or returns a fixed
 * value: purchases disabled, an empty bonus, request code -1 and activity results left unhandled.
 * A subclass that overrides these methods supplies a real store, and callers can keep using this
 * base type. OperatinInfo pairs an opaque value with its callback, so a later result can be tagged
 * with the id of the request that started it.
 */
package com.dalbelio.inappsystem;

import android.content.Intent;

import java.util.HashMap;
import java.util.List;

public class IInApp {
    public class OperatinInfo {
        private final long mOpaque;
        private final InAppCallback mCallback;
        
        public OperatinInfo(long opaque, InAppCallback callback) {
            mOpaque = opaque;
            mCallback = callback;
        }

        public long getOpaque() { return mOpaque; }
        public InAppCallback getCallback() { return mCallback; }
        
        /**
         * Writes the opaque value into the caller's own map, replacing any existing "opaque"
         * entry, then invokes the callback. Any exception is printed and swallowed, including a
         * null map or the NullPointerException thrown by an InAppCallback that does not override
         * this overload.
         */
        public void doCallback(HashMap<String, Object> args) {
            try {
                args.put("opaque", mOpaque);
                mCallback.callback(args);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        
        /**
         * Reports failure using the exception's localized message, which may be null.
         */
        public void doFail(Exception e) {
            try {
                HashMap<String, Object> args = new HashMap<String, Object>();
                args.put("success", false);
                args.put("errorMsg", e.getLocalizedMessage());
                args.put("opaque", mOpaque);
                mCallback.callback(args);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
    public boolean isInAppEnabled() {return false;}
    public void buyInApp(String sku, long opaque, InAppCallback callback) {}
    public String getBonusForInApp(String sku) {return "";}
    public void consumeInApp(String sku, long opaque, InAppCallback callback) {}
    public void retrievePriceList(final List<String> skuList, long opaque, InAppCallback callback) {}
    public void retrievePurchases(long opaque, InAppCallback callback) {}
    public void setDefaultBuyInAppCallback(InAppCallback callback) {}
    public void setSplashCallback(InAppCallbackBool callback) {}
    public void onCreate() {}
    public void onStop() {}
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {return false;}
    public int getRequestCode() {return -1;}
    public void onRestart() {}
    public void onResume() {}
    public void onPause() {}
    public void onNewIntent(Intent intent) {}
    public void logOut() {}
    public void onDestroy() {}
    public boolean hasExternalExitDialog() {return false;}
    public void showExternalExitDialog(Runnable onok, Runnable oncancel) {}
    public boolean hasNonConsumableInApps() {return false;}
}
