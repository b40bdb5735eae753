/*
 * Static helpers behind the app menu, each of which starts an Intent or shows a dialog from the
 * Context it is given. None of them keeps any state. Store links are built from a package name,
 * either this app's own or the one passed in.
 */
package com.mikhaellopez.circularimageview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.selnedor.lib.config.AdPreferences;
import com.selnedor.lib.util.AppInfoUtil;

/**
 * The menu's actions: rate, feedback, share, about and the developer's store page.
 */
public class MenuActions {

    /**
     * Opens the store page of packageName so the user can rate it.
     */
    public static void openStorePage(Context context, String packageName) {
        // Delegates entirely to AppInfoUtil.openMarketPage.
        AppInfoUtil.openMarketPage(context, packageName);
    }

    /**
     * Starts an e-mail to the feedback address with the app name as subject and text as body.
     */
    public static void sendFeedback(Context context, String text) {
        // ACTION_SENDTO with a mailto: URI offers only apps that handle mailto, and the chooser is
        // titled with send_feedback.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + context.getString(R.string.feedback_email)));
        // feedback_subject is a format string that takes the app name as its argument.
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.feedback_subject, context.getString(R.string.app_name)));
        intent.putExtra(Intent.EXTRA_TEXT, text);
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.send_feedback)));
    }

    /**
     * Shares the store link of this app.
     */
    public static void shareApp(Context context) {
        // ACTION_SEND with text/plain offers any app that accepts shared text.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
        // The link uses context.getPackageName, so it always points at the app that is running
        // this code.
        intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + context.getPackageName());
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.share_app)));
    }

    /**
     * Shows the app name and version, followed by text when it is not empty.
     */
    public static void showAbout(Context context, String text) {
        // version starts empty, so if the lookup fails (the stack trace is printed) the about text
        // is still built, with an empty version.
        String version = "";
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String message = context.getString(R.string.about_version, version);
        // A null or empty text adds nothing; any other text goes on a new line after the version.
        if (text != null && text.length() > 0) {
            message += "\n" + text;
        }
        new AlertDialog.Builder(context)
                .setTitle(R.string.app_name)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * Opens the developer's page in the store. The id comes from the downloaded config, else
     * from the developer_id string.
     */
    public static void openDeveloperPage(Context context) {
        // An id that was never stored reads back as the empty string, so length 0 covers both an
        // unset id and an empty one.
        String developerId = AdPreferences.getInstance(context).getDeveloperId();
        if (developerId.length() == 0) {
            developerId = context.getString(R.string.developer_id);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/dev?id=" + developerId));
        context.startActivity(intent);
    }
}
