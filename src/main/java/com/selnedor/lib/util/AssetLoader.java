/*
 * Reads text files from the app's assets and parses two JSON layouts into model lists. Both
 * loaders return an empty list rather than null when the asset is missing or the JSON cannot be
 * read.
 */
package com.selnedor.lib.util;

import android.content.Context;

import com.selnedor.lib.SdkCore;
import com.selnedor.lib.model.AppExchange;
import com.selnedor.lib.model.AppUpdateItem;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AssetLoader {

    public static String readAssetText(Context context, String fileName) {
        String assetContents = null;
        try {
            InputStream is = context.getAssets().open(fileName);
            // The buffer is sized by available() and filled by a single read call, then decoded as
            // UTF-8.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            assetContents = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            // Null tells the callers the asset could not be opened or read.
            return null;
        }
        return assetContents;
    }

    /**
     * Expects an AppExchange object holding a values object keyed by entry. Each entry is kept
     * only if its name is non-empty. A failing entry is logged and skipped, while the others
     * continue.
     */
    public static List<AppExchange> loadAppExchanges(Context context, String fileName) {
        SdkCore.log("--------------- loadAppExchangeAsset --------------- At file: " + fileName);
        List<AppExchange> list = new ArrayList<>();

        String jsonString = readAssetText(context, fileName);
        if (jsonString == null) return list;
        try {
            JSONObject root = new JSONObject(jsonString);
            JSONObject exchangeObject = root.optJSONObject("AppExchange");
            if (exchangeObject == null) return list;
            JSONObject values = exchangeObject.optJSONObject("values");
            if (values == null) return list;
            JSONArray keys = values.names();
            // names() is null for an empty object
            if (keys == null) return list;
            for (int i = 0; i < keys.length(); i++) {
                String key = keys.get(i).toString();
                try {
                    JSONObject item = values.optJSONObject(key);
                    AppExchange appExchange = new AppExchange(item);
                    if (appExchange.getName() != null && appExchange.getName().length() > 0) {
                        list.add(appExchange);
                    }
                } catch (Exception e) {
                    SdkCore.logError(e);
                }
            }
        } catch (JSONException e) {
            // Reached only when the root text is not valid JSON, so the list is still empty.
            SdkCore.logError(e);
        }
        SdkCore.log("--------------- loadAppExchangeAsset --------------- list app size: " + list.size());

        return list;
    }

    /**
     * Returns at most one item: the entry under tk_app, then values, then the package name with
     * dots replaced, so a.b.c looks up a_b_c. A missing level throws, is logged, and leaves the
     * list empty.
     */
    public static List<AppUpdateItem> loadAppUpdates(Context context, String fileName) {

        List<AppUpdateItem> list = new ArrayList<>();

        String jsonString = readAssetText(context, fileName);
        if (jsonString == null) return list;
        try {
            JSONObject root = new JSONObject(jsonString);
            JSONObject tkAppObject = root.getJSONObject("tk_app");

            String currentAppPackageName = context.getPackageName().replace('.', '_');

            list.add(new AppUpdateItem(tkAppObject.getJSONObject("values").getJSONObject(currentAppPackageName)));
        } catch (JSONException e) {
            SdkCore.logError(e);
        }

        return list;
    }

}
