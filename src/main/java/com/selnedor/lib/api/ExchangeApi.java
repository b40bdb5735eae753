package com.selnedor.lib.api;

import com.selnedor.lib.config.AdDefaults;
import com.selnedor.lib.service.SsaService;

public class ExchangeApi {

    /**
     * The exchange list kept for one package, e.g. .../master/com.example.app.json.
     */
    public static String getExchangeUrl(String packageName) {
        return AdDefaults.repoUrl(packageName + SsaService.jsonExtension);
    }
}
