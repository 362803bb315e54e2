/*
 * Asks at runtime for the platform permissions the app's manifest requests, on Android M and
 * later, and only during the first two launches counted by a stored setting. Each permission gets
 * a request code equal to its index and one allowed attempt. Checked walks the entries in order
 * and requests the first one not yet granted, returning false so the caller waits.
 * onRequestPermissionsResult updates that entry and, once every entry passes, StartGame waits a
 * second and runs the callback. On earlier versions or later launches neededPermission stays null
 * and Checked returns true at once.
 */
package com.dalbelio.doodleeverything;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.dalbelio.Utils.Utils;

import java.util.ArrayList;

public class CheckedPermission{
  public interface callback_after_check{
    void callback();
  }
  int count_starting;
  Activity mActivity;
  callback_after_check mCallback;
  public CheckedPermission(Activity _activity, callback_after_check callback)
  {
    mCallback = callback;
    mActivity = _activity;
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return;
    
    // The count defaults to 1 and is stored incremented, so launches 1 and 2 continue and launch 3
    // onward returns below.
    count_starting = Game.getGameResource().getSetting(GAME_IS_STARTING, 1);
    Game.getGameResource().setSetting(GAME_IS_STARTING, count_starting + 1);
    
    if (count_starting > 2) return;
    
    neededPermission = createPairPermission(mActivity);
  }
  
  /**
   * Keeps names containing "android.permission." and uses each one's list index as its request
   * code, so codes 0, 1, 2 match array positions; returns null when none match or the package is
   * not found.
   */
  protected PairPermission[] createPairPermission(Activity _activity){
    PairPermission[] pairs = null;
    try {
        PackageInfo packageInfo = _activity.getPackageManager().getPackageInfo(
        _activity.getPackageName(), PackageManager.GET_PERMISSIONS);

        ArrayList<PairPermission> list = new ArrayList<PairPermission>();

        for (String permission : packageInfo.requestedPermissions)
        {
            if (permission.contains("android.permission."))
              list.add(new PairPermission( permission, list.size(),1));
        }

        if (list.size() > 0)
          pairs = list.toArray(new PairPermission[list.size()]);
    }catch (PackageManager.NameNotFoundException e) {}
    return pairs;
  }
      
  public void StartGame(){
    try {
      // The one-second wait blocks the calling thread before the callback runs.
      Thread.sleep(1000);
    } catch (InterruptedException e) {  }
    
    mCallback.callback();
  }
      
  public boolean Checked(){
    return (neededPermission==null || CheckPermissions());
  }
      
      
  private boolean CheckPermissions(){
      for (PairPermission pair : neededPermission){
        if (pair.countRequest>0){
          if (!CheckPermission(pair.name, pair.request))
          {
            return false;
          }
          // A granted entry is zeroed so later walks skip it.
          pair.countRequest=0;
        }
      }
      return true;
  }
      
  private final String GAME_IS_STARTING = "game_is_starting";
  private boolean CheckPermission(String permission, int request){
      int permissionCheck = ContextCompat.checkSelfPermission(mActivity,
              permission);
      if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
        ActivityCompat.requestPermissions(mActivity,
                      new String[]{permission},
                      request);
        return false;
      }
    return true;
  }
      
      
  class PairPermission{
    public String name;
    public String text;
    /**
     * Attempts left for this permission; 0 means granted or given up.
     */
    public int countRequest = 1;
    public int request;
    PairPermission(String _name, int _request){
      name = _name;
      request=_request;
    }
    PairPermission(String _name, int _request, int _countRequest){
      name = _name;
      request=_request;
      countRequest = _countRequest;
    }
    PairPermission(String _name, int _request, int _countRequest, String _text){
      name = _name;
      request=_request;
      countRequest = _countRequest;
      text = _text;
    }
  }
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
    // mLastIdPermission ends as the index of the entry matching requestCode, which ShowDialog
    // reads.
    mLastIdPermission = -1;
    for (PairPermission pair : neededPermission){
      ++mLastIdPermission;

      if (requestCode==pair.request){
        pair.countRequest--;
        // With the default single attempt a denial drops countRequest to 0, so no dialog appears
        // and the walk below moves on to the next permission.
        if (grantResults.length>0 &&  grantResults[0] == PackageManager.PERMISSION_GRANTED) pair.countRequest=0;
        else
          if (pair.countRequest>0) {
            ShowDialog();
            return;
          }
        break;
      }
    }

    // Requests the next ungranted permission, or starts the game when every entry has passed.
    if (CheckPermissions()) StartGame();
  };
  
  private int mLastIdPermission=-1;
  
  /**
   * Explains the permission; the positive button asks for it again and the negative one does
   * nothing.
   */
  private void ShowDialog() {
      AlertDialog.Builder alertDialogBuilder = Utils.getAlertDialogBuilder(mActivity);
      alertDialogBuilder.setMessage(neededPermission[mLastIdPermission].text);
      alertDialogBuilder.setCancelable(false);
      alertDialogBuilder.setPositiveButton("Разрешить",
      new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog,int id) {
            PairPermission pair = neededPermission[mLastIdPermission];
            CheckPermission(pair.name, pair.request);
          }
      });

      alertDialogBuilder.setNegativeButton("Отклонить",new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog,int id) {
      }
      });

      AlertDialog alertDialog = alertDialogBuilder.create();
      alertDialog.show();
  }
  
  private PairPermission[] neededPermission;
}
