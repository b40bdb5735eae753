/*
 * Static helpers around PackageManager and URLs. toAppInfo builds an AppInfo from the launcher
 * activity label, the application label and the package name. The flag and version checks read
 * ApplicationInfo and Build. openMarketPage opens the store app and falls back to the web store.
 * extractFileName keeps the last path segment of a URL when it contains a dot.
 */
package com.selnedor.lib.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import com.selnedor.lib.model.AppInfo;

import java.net.URL;
import java.text.SimpleDateFormat;

public final class AppInfoUtil {

    public static String trunkPath = "/trunk";

    private static final SimpleDateFormat dateFormat;
    static
    {
        dateFormat = new SimpleDateFormat("yyyy/MM/dd");
    }

    /**
     * mainName is filled only when the package has a launch intent whose activity resolves.
     * Otherwise it keeps AppInfo's default, while appName and packageName are still set.
     */
    public static AppInfo toAppInfo(PackageManager pm, PackageInfo pkgInfo) {
        AppInfo appInfo = new AppInfo();
        ApplicationInfo applicationInfo = pkgInfo.applicationInfo;

        Intent intent = pm.getLaunchIntentForPackage(pkgInfo.packageName);
        if(intent != null) {
            try {
                ActivityInfo info = pm.getActivityInfo(intent.getComponent(), 0);
                if(info!=null){
                    appInfo.mainName = info.loadLabel(pm).toString();
                }
            } catch (PackageManager.NameNotFoundException e) {
                // A missing activity is printed and ignored, so the result is still returned.
                e.printStackTrace();
            }
        }

        appInfo.appName = pm.getApplicationLabel(applicationInfo).toString();

        appInfo.packageName = pkgInfo.packageName;
        return appInfo;
    }

    public static boolean isSystemApp(PackageInfo pInfo) {
        return isSystemApplication(pInfo.applicationInfo);
    }

    public static boolean isSystemApplication(ApplicationInfo appInfo) {
        // FLAG_SYSTEM is a single bit, so the masked compare is true exactly when that bit is set.
        return (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM;
    }

    public static boolean isMarshmallowOrLater() {
        // Build.VERSION_CODES.M is API level 23.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static void openMarketPage(Context context, String packageName)
    {
        Uri uri = Uri.parse("market://details?id=" + packageName);
        Intent goToMarket = new Intent(Intent. ACTION_VIEW,uri);
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            context.startActivity(goToMarket);
        } catch (Exception e) {
            Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName));
            webIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(webIntent);
        }
    }

    /**
     * Only the URL path is used, so the query string never appears. For example, /img/a.b.jpg
     * splits into "", img and a.b.jpg, then into a, b and jpg, giving name a.b and the result
     * a.b.jpg. A last segment without a dot, such as /img/readme, returns "". Every step is
     * printed to standard output.
     */
    public static String extractFileName(URL fileURL )
    {

        String fileName = "";
        // first, get and process the path (without query string)
        String path = fileURL.getPath();

        // Splits on forward or back slashes; Java drops trailing empty strings, so a path of just
        // / gives zero pieces and the length check returns "".
        String[] pathContents = path.split("[\\\\/]");
        if(pathContents != null && pathContents.length > 0)
        {
            int pathContentsLength = pathContents.length;
            System.out.println("Path Contents Length: " + pathContentsLength);
            for (int i = 0; i < pathContents.length; i++) {
                System.out.println("Path " + i + ": " + pathContents[i]);
            }

            // lastPart: s659629384_752969_4472.jpg
            String lastPart = pathContents[pathContentsLength-1];
            String[] lastPartContents = lastPart.split("\\.");
            if (lastPartContents != null && lastPartContents.length > 1)
            {
                int lastPartContentLength = lastPartContents.length;
                System.out.println("Last Part Length: " + lastPartContentLength);

                String name = "";
                String extension = "";

                for (int i = 0; i < lastPartContentLength; i++) {
                    System.out.println("Last Part " + i + ": " + lastPartContents[i]);
                    if (i < (lastPartContents.length - 1)) {
                        name += lastPartContents[i];
                        // Adds dots only between name pieces, never after the last one.
                        if (i < (lastPartContentLength - 2)) {
                            name += ".";
                        }
                    }
                }

                extension = lastPartContents[lastPartContentLength -1];

                fileName = name + "." + extension;
                System.out.println("Name: " + name);
                System.out.println("Extension: " + extension);
                System.out.println("Filename: " + fileName);
            }
        }

        return fileName;
    }
}
