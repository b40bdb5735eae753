/*
 * Shows a yes/no dialog before leaving a screen.
 */
package com.mikhaellopez.circularimageview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class ExitDialog {

    /**
     * Asks before leaving: yes finishes the activity that context is, no only closes the dialog.
     */
    public static void show(final Context context, String title, String message) {
        // context must really be an Activity, since the yes handler casts it to one and the cast
        // would throw otherwise.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog is dismissed before finish so it isn't left attached to an
                        // activity that is closing.
                        dialog.dismiss();
                        ((Activity) context).finish();
                    }
                })
                .setNegativeButton(android.R.string.no, null)
                .show();
    }
}
