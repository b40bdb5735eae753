/*
 * Shows a version-notes dialog once for each installed version code, and only if a network is
 * available when show is called. show reads versionCode through the PackageManager and checks a
 * preference key built from the prefix and that code. If the key is unset, it posts a Runnable
 * that, after delay milliseconds, marks the key and builds the dialog. Both buttons dismiss the
 * dialog, and the second also opens this app's store page. Failures before posting, such as a
 * failed package lookup, are caught and printed.
 */
package com.weather.v360.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.Window;

import com.mikhaellopez.circularimageview.MenuActions;
import com.selnedor.lib.PrefsHelper;
import com.weather.v360.utils.NetworkUtils;

public class VersionLogDialog {
    /**
     * Example: version code 42 gives the key version_log_42, so each new version code starts with
     * an unset key and shows the dialog again.
     */
    public static String versionLogKeyPrefix = "version_log_";

    public static void show(final Context ctx,
                            final Handler handler, int delay, final String fullAppId, final String message) {
        try {
            // Read once and captured as final so the Runnable marks the same key that was checked.
            final int versionCode = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;

            final PrefsHelper prefs = new PrefsHelper(ctx);
            // Shown once per version code
            if (NetworkUtils.isNetworkAvailable(ctx)
                    && !prefs.getBoolean(
                    versionLogKeyPrefix + versionCode, false)) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // A screen left before the delay shows nothing; the key stays unmarked.
                        if (ctx instanceof Activity && ((Activity) ctx).isFinishing()) {
                            return;
                        }
                        // The key is set before the dialog is built, so this version counts as
                        // shown even if a later step throws.
                        prefs.putBoolean(
                                versionLogKeyPrefix + versionCode,
                                true);
                        final Dialog dialog = new Dialog(ctx,
                                weather.daily.pro.forecast.R.style.DialogSlideAnim);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(weather.daily.pro.forecast.R.layout.version_log);
                        // This button only closes the dialog.
                        dialog.findViewById(
                                weather.daily.pro.forecast.R.id.btn_dialog_rate_later)
                                .setOnClickListener(
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                dialog.dismiss();
                                            }
                                        });

                        dialog.findViewById(
                                weather.daily.pro.forecast.R.id.btn_dialog_rate_rate)
                                .setOnClickListener(
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // Opens the store page for this app's own package
                                                // before dismissing.
                                                MenuActions.openStorePage(ctx,
                                                        ctx.getPackageName());
                                                dialog.dismiss();
                                            }
                                        });
                        dialog.show();
                    }
                }, delay);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
