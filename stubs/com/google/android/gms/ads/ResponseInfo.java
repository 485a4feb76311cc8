// Stand-in for Google Mobile Ads (play-services-ads, not served by any registry): what the ad server answered.
package com.google.android.gms.ads;

public class ResponseInfo {
}
