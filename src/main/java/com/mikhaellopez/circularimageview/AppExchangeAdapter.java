/*
 * Fills a grid with the apps of an exchange list, reading each one by position from the list it
 * was given. getView shows the app's name, loads its icon from the photo URL through AQuery, and
 * sends a tap to MenuActions.openStorePage with the app's package name. getCount, getItem and
 * getView all index that same list.
 */
package com.mikhaellopez.circularimageview;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.selnedor.lib.model.AppExchange;

import java.util.List;

/**
 * Grid adapter of exchange apps: icon and name, a tap opens the app's store page.
 */
public class AppExchangeAdapter extends BaseAdapter {

    private Activity activity;
    private List<AppExchange> apps;

    public AppExchangeAdapter(Activity activity, List<AppExchange> apps) {
        this.activity = activity;
        this.apps = apps;
    }

    @Override
    public int getCount() {
        return apps.size();
    }

    @Override
    public Object getItem(int position) {
        return apps.get(position);
    }

    /**
     * The position doubles as the id, so ids follow list order and would change if the list were
     * reordered.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell is reused when the grid offers one; only a fresh cell inflates
        // item_app_exchange, with parent given for layout params but not attached.
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.item_app_exchange, parent, false);
        }
        final AppExchange app = apps.get(position);
        ((TextView) convertView.findViewById(R.id.textViewAppName)).setText(app.getName());
        // The icon is cached in memory and on file, sized to width 100, with ic_app_exchange shown
        // if loading fails.
        new AQuery(convertView).id(convertView.findViewById(R.id.imageViewAppIcon))
                .image(app.getPhoto(), true, true, 100, R.drawable.ic_app_exchange, null, 0, 0.0f);
        // The listener is set again on every bind, so a recycled cell opens the app now at this
        // position.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MenuActions.openStorePage(activity, app.getPackageName());
            }
        });
        return convertView;
    }
}
