/*
 * Requests the external storage read and write permissions for a given activity and passes the
 * outcome to a PermissionCallback. forActivity wraps the activity. requestStoragePermission asks
 * at once when no rationale is due; otherwise it first shows a red dialog whose Grant button asks
 * and whose Cancel button reports a denial. onRequestPermissionsResult forwards only results that
 * carry at least one permission and one grant value.
 */
package com.weather.v360.utils;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.selnedor.lib.SdkCore;
import com.selnedor.lib.util.AppInfoUtil;

public class PermissionHelper extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Request code sent with both permission requests and returned in the result callback.
     */
    public static final int REQ_CODE_STORAGE = 252;
    Activity activity;
    private PermissionCallback callback;

    public void setCallback(PermissionCallback callback) {
        this.callback = callback;
    }

    /**
     * The helper is created with new and keeps the activity in a field; every permission call goes
     * through that activity.
     */
    public static PermissionHelper forActivity(Activity activity) {
        PermissionHelper helper = new PermissionHelper();
        helper.activity = activity;
        return helper;
    }

    /**
     * Needs API 23 or later, because requestPermissions and shouldShowRequestPermissionRationale
     * exist on Activity only from that level; with a null activity nothing happens.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public void requestStoragePermission(String title) {
        if (activity != null) {
            // Android asks for a rationale after an earlier denial without never-ask-again; only
            // when neither permission needs one does the system prompt appear at once.
            if (
                    !activity.shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            && !activity.shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                activity.requestPermissions(new String[]{
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                        },
                        REQ_CODE_STORAGE);
            } else {
                // The null fifth entry leaves the dialog without a neutral button.
                final MaterialDialog dialog = DialogFactory.buildColorDialog(activity, "#F44336",
                        new String[]{title, "Grant Permission to save photo", "Grant", "Cancel", null});
                dialog.getActionButton(DialogAction.POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    @TargetApi(Build.VERSION_CODES.M)
                    public void onClick(View v) {
                        if (AppInfoUtil.isMarshmallowOrLater()) {
                            activity.requestPermissions(new String[]{
                                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                            Manifest.permission.READ_EXTERNAL_STORAGE,
                                    },
                                    REQ_CODE_STORAGE);
                        }
                        dialog.dismiss();
                    }
                });
                dialog.getActionButton(DialogAction.NEGATIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (callback != null) {
                            // Cancel reports the write permission as denied, with
                            // isFirstTimeNeverAsk set to false.
                            callback.onPermissionDenied(Manifest.permission.WRITE_EXTERNAL_STORAGE, false);
                        }
                        dialog.dismiss();

                    }
                });
                // Making the dialog non-cancelable means back presses and outside taps do not
                // close it, so the user must choose Grant or Cancel.
                dialog.setCancelable(false);
                dialog.show();
            }
        }
    }

    public static boolean hasPermission(Activity activity, String permName) {
        return (ActivityCompat.checkSelfPermission(activity, permName) == PackageManager.PERMISSION_GRANTED);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A request that is interrupted produces empty arrays, which are dropped without a
        // callback; only the first entry is logged, but the full arrays go to the callback.
        if (permissions != null
                && grantResults != null
                && permissions.length > 0
                && grantResults.length > 0) {
            SdkCore.log("PermissionUtils",
                    String.format("ReqCode: %d, ResCode: %d, PermissionName: %s", requestCode, grantResults[0], permissions[0]));

            if (callback != null) {
                SdkCore.log("PermissionUtils", "Calling BACK Result to requester");
                callback.onPermissionResult(requestCode, permissions, grantResults);
            }
        }
    }

    public interface PermissionCallback {
        void onPermissionResult(int reqCode, String[] permission, int[] grantResult);

        void onPermissionDenied(String perm, boolean isFirstTimeNeverAsk);
    }
}
