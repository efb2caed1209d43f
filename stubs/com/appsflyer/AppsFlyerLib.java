// Stand-in for AppsFlyerLib: start(context, devKey) starts tracking; here it only keeps the key and
// never calls the network.
package com.appsflyer;

import android.content.Context;

public class AppsFlyerLib {

    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    private String devKey;

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public void start(Context context, String devKey) {
        this.devKey = devKey;
    }
}
