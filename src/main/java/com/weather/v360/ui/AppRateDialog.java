/*
 * Shows a rating prompt after a delay, unless the stored preferences say not to ask or that the
 * user has already rated. show reads two boolean flags through PrefsHelper. If asking is still
 * allowed and rating is not recorded, it posts a Runnable on the given Handler that builds the
 * dialog after delay milliseconds. The later button only dismisses, so a later call can show the
 * prompt again. The rate button records both flags, opens the store page for the app's own
 * package, and dismisses. Exceptions from the check or from building the dialog are caught and
 * printed rather than thrown.
 */
package com.weather.v360.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.mikhaellopez.circularimageview.MenuActions;
import com.selnedor.lib.PrefsHelper;

public class AppRateDialog {
    /**
     * Preference keys. A missing ask_rate reads as true and a missing rated reads as false, so a
     * fresh install passes the check and is asked.
     */
    public static String askRateKey = "ask_rate", ratedKey = "rated";

    public static boolean rateEnabled = true;

    /**
     * delay goes straight to postDelayed as milliseconds; message, when non-null, replaces the
     * text of the message view in the layout.
     */
    public static void show(final Context ctx,
            final Handler handler, int delay, final String fullAppId, final String message) {
        try {
            // Declared final so the rate button's listener, which runs much later, writes through
            // this same helper.
            final PrefsHelper prefs = new PrefsHelper(ctx);
            // Example: nothing stored gives true && !false, so the prompt is posted; after a rate
            // click, false && !true stops every later call here.
            if (prefs.getBoolean(
                    askRateKey, true)
                    && !prefs.getBoolean(
                            ratedKey, false)) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The Runnable runs on the handler's thread after show has returned,
                        // outside the outer try, so it needs its own catch.
                        try {
                            final Dialog dialog = new Dialog(ctx,
                                    weather.daily.pro.forecast.R.style.DialogSlideAnim);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(weather.daily.pro.forecast.R.layout.device_rate);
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
                                                    // Writing both flags means either half of the check
                                                    // in show blocks future prompts.
                                                    prefs.putBoolean(
                                                                    askRateKey,
                                                                    false);
                                                    prefs.putBoolean(
                                                                    ratedKey,
                                                                    true);
                                                    MenuActions.openStorePage(ctx,
                                                            ctx.getPackageName());
                                                    dialog.dismiss();
                                                }
                                            });

                            // With a null message the text already in the layout stays.
                            if (message != null) {
                                TextView tvMessage = (TextView) dialog
                                        .findViewById(weather.daily.pro.forecast.R.id.tv_dialog_rate_smg);
                                tvMessage.setText(message);
                            }
                            dialog.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }, delay);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
