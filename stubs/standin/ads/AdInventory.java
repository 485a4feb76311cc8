// Stand-in for the ad server's inventory (Google Ad Manager, which this host can't reach): empty, so requests get no fill, unless a test puts an ad.
package standin.ads;

import com.google.android.gms.ads.formats.NativeCustomTemplateAd;

import java.util.HashMap;
import java.util.Map;

public final class AdInventory {
    private static final Map<String, NativeCustomTemplateAd> ADS = new HashMap<>();

    private AdInventory() {
    }

    /** Serves the ad for requests of the ad unit (null: any unit) for the template. */
    public static synchronized void put(String adUnitId, String templateId, NativeCustomTemplateAd ad) {
        ADS.put(adUnitId + "/" + templateId, ad);
    }

    public static synchronized void clear() {
        ADS.clear();
    }

    public static synchronized NativeCustomTemplateAd find(String adUnitId, String templateId) {
        NativeCustomTemplateAd ad = ADS.get(adUnitId + "/" + templateId);
        return ad != null ? ad : ADS.get(null + "/" + templateId);
    }
}
