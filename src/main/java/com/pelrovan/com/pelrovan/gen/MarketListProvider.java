package com.pelrovan.com.pelrovan.gen;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Names the app stores installed on the device, out of a fixed list of store packages.
 */
public class MarketListProvider {
    static final String[] MARKETS = {"com.android.vending", "com.farsitel.bazaar", "ir.mservices.market"};

    /** The installed stores' package names, comma-separated. */
    public String getMarkets(Context context) {
        StringBuilder markets = new StringBuilder();
        for (String market : MARKETS) {
            try {
                context.getPackageManager().getPackageInfo(market, 0);
                if (markets.length() > 0) markets.append(',');
                markets.append(market);
            } catch (PackageManager.NameNotFoundException e) {
                // not installed
            }
        }
        return markets.toString();
    }
}
