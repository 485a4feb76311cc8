// Stand-in for Google Mobile Ads (play-services-ads, not served by any registry): an ad request and its error codes.
package com.google.android.gms.ads;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class AdRequest {
    public static final int ERROR_CODE_INTERNAL_ERROR = 0;
    public static final int ERROR_CODE_INVALID_REQUEST = 1;
    public static final int ERROR_CODE_NETWORK_ERROR = 2;
    public static final int ERROR_CODE_NO_FILL = 3;

    private final Map<String, String> customTargeting;
    private final Map<Class<?>, Bundle> networkExtras;

    protected AdRequest(Map<String, String> customTargeting, Map<Class<?>, Bundle> networkExtras) {
        this.customTargeting = new HashMap<>(customTargeting);
        this.networkExtras = new HashMap<>(networkExtras);
    }

    public Map<String, String> getCustomTargeting() {
        return customTargeting;
    }

    /** The extras for the given mediation adapter, or null. */
    public Bundle getNetworkExtrasBundle(Class<?> adapterClass) {
        return networkExtras.get(adapterClass);
    }
}
