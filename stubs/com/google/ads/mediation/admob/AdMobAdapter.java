// Stand-in for Google Mobile Ads (play-services-ads, not served by any registry): the AdMob adapter, named as the key of its request extras (e.g. "npa").
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}
