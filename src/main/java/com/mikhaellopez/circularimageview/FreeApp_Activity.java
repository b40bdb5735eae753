/*
 * Shows the free apps screen as a grid, filled through AppExchangeAdapter.
 */
package com.mikhaellopez.circularimageview;

import android.app.Activity;
import android.os.Bundle;
import android.widget.GridView;

import com.selnedor.lib.config.AdDefaults;
import com.selnedor.lib.service.SsaService;

/**
 * The free apps screen: the default exchange list as downloaded at start, or the bundled one.
 */
public class FreeApp_Activity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_free_app);
        GridView gridView = (GridView) findViewById(R.id.gridViewFreeApps);
        // The list comes from the default exchange URL, with app_exchange_left.json as the bundled
        // file, the same arguments InterstitialAdHolder.prepare uses.
        gridView.setAdapter(new AppExchangeAdapter(this, SsaService.getAppsExchange(this, AdDefaults.getExchangeUrl(), null, "app_exchange_left.json")));
    }
}
