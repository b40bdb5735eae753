/*
 * Builds the exchange URLs for a given package from SsaService's scheme, host, separator, prefix
 * and extension fields. It also maps a package name to one of four key numbers.
 */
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

    /**
     * The TK exchange list of a package on the app server.
     */
    public static String getTkExchangeUrl(String packageName) {
        // The pieces are joined in the same order as in getWpExchangeUrl; only the prefix field
        // differs.
        return SsaService.httpScheme + "//" + SsaService.serverHost + SsaService.pathSeparator
                + SsaService.tkPrefix + packageName + SsaService.jsonExtension;
    }

    /**
     * Which of the four exchange keys a package uses: 1 to 4, the same for the same name.
     */
    public static int getKeyNumber(String packageName) {
        // Java's % keeps the sign, so hashCode % 4 falls between -3 and 3, abs turns that into 0
        // to 3, and +1 gives 1 to 4. For example, a hash of -7 gives -3, then 3, then 4.
        return Math.abs(packageName.hashCode() % 4) + 1;
    }

    /**
     * The WP exchange list of a package on the app server.
     */
    public static String getWpExchangeUrl(String packageName) {
        return SsaService.httpScheme + "//" + SsaService.serverHost + SsaService.pathSeparator
                + SsaService.wpPrefix + packageName + SsaService.jsonExtension;
    }
}
