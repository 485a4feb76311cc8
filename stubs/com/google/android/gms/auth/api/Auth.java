// Stand-in for Google Play services' Auth entry point (play-services-auth, not served by any registry): the Smart Lock credentials API.
package com.google.android.gms.auth.api;

import com.google.android.gms.auth.api.credentials.CredentialsApi;

import standin.gms.SavedCredentials;

public final class Auth {
    /** The device's saved sign-ins; none unless the app (or a test) saved one. */
    public static final CredentialsApi CredentialsApi = new SavedCredentials();

    private Auth() {
    }
}
