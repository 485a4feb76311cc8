// Stand-in for the consent SDK's event listener (the SDK is not served by any registry).
package com.onetrust.otpublishers.headless.Public;

public abstract class OTEventListener {
    public abstract void allSDKViewsDismissed(String interactionType);

    public abstract void onBannerClickedAcceptAll();

    public abstract void onBannerClickedRejectAll();

    public abstract void onHideBanner();

    public abstract void onHidePreferenceCenter();

    public abstract void onHideVendorList();

    public abstract void onPreferenceCenterAcceptAll();

    public abstract void onPreferenceCenterConfirmChoices();

    public abstract void onPreferenceCenterPurposeConsentChanged(String groupId, int status);

    public abstract void onPreferenceCenterPurposeLegitimateInterestChanged(String groupId, int status);

    public abstract void onPreferenceCenterRejectAll();

    public abstract void onShowBanner();

    public abstract void onShowPreferenceCenter();

    public abstract void onShowVendorList();

    public abstract void onVendorConfirmChoices();

    public abstract void onVendorListVendorConsentChanged(String vendorId, int status);

    public abstract void onVendorListVendorLegitimateInterestChanged(String vendorId, int status);
}
