/*
 * Holds the library's default remote locations as static strings and getters, all of which are
 * built by repoUrl.
 */
package com.selnedor.lib.config;

import com.selnedor.lib.service.SsaService;

/**
 * Where the exchange lists, the upgrade config and the popup ads are fetched from. Everything is
 * built from SsaService's scheme, host and path fields; the key fields take them when this class
 * loads, the get methods on every call.
 */
public class AdDefaults {

    public static String defaultInterstitialAdId = "ca-app-pub-3940256099942544/1033173712";

    /**
     * repoUrl reads SsaService's static fields, so referencing them here loads SsaService before
     * these keys are set.
     */
    public static String keyDefault = repoUrl("AppExchange" + SsaService.jsonExtension);
    public static String keySecond = repoUrl("AppExchange2" + SsaService.jsonExtension);
    public static String keyThird = repoUrl("AppExchange3" + SsaService.jsonExtension);
    public static String keyFourth = repoUrl("AppExchange4" + SsaService.jsonExtension);

    /**
     * Joins httpsScheme, "//", githubHost, repoPath, separator, repoBranch, separator and then
     * file; for example, AppExchange plus jsonExtension ends keyDefault.
     */
    public static String repoUrl(String file) {
        return SsaService.httpsScheme + "//" + SsaService.githubHost + SsaService.repoPath
                + SsaService.pathSeparator + SsaService.repoBranch + SsaService.pathSeparator + file;
    }

    public static String getUpgradeUrl() {
        return repoUrl("tkbit" + SsaService.jsonExtension);
    }

    public static String getExchangeUrl() {
        return repoUrl(SsaService.appExchangeFile);
    }

    public static String getPopupAdsUrl() {
        return repoUrl(SsaService.mainProductFile);
    }
}
