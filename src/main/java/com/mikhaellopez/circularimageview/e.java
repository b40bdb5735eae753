package com.mikhaellopez.circularimageview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.selnedor.lib.service.SsaService;

public class e {

    /**
     * The TK exchange list of a package on the app server.
     */
    public static String a(String packageName) {
        return SsaService.httpScheme + "//" + SsaService.serverHost + SsaService.pathSeparator
                + SsaService.tkPrefix + packageName + SsaService.jsonExtension;
    }

    /**
     * Asks before leaving: yes finishes the activity that context is, no only closes the dialog.
     */
    public static void a(final Context context, String title, String message) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        ((Activity) context).finish();
                    }
                })
                .setNegativeButton(android.R.string.no, null)
                .show();
    }
}
