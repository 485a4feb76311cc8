// Stand-in for play-services-auth's CredentialRequestResult (not served by any registry).
package com.google.android.gms.auth.api.credentials;

import com.google.android.gms.common.api.Result;

public interface CredentialRequestResult extends Result {
    /** The saved sign-in; null unless the status is a success. */
    Credential getCredential();
}
