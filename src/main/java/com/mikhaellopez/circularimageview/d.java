package com.mikhaellopez.circularimageview;

import com.selnedor.lib.service.SsaService;

public class d {

    /**
     * Which of the four exchange keys a package uses: 1 to 4, the same for the same name.
     */
    public static int a(String packageName) {
        return Math.abs(packageName.hashCode() % 4) + 1;
    }

    /**
     * The WP exchange list of a package on the app server.
     */
    public static String b(String packageName) {
        return SsaService.httpScheme + "//" + SsaService.serverHost + SsaService.pathSeparator
                + SsaService.wpPrefix + packageName + SsaService.jsonExtension;
    }
}
