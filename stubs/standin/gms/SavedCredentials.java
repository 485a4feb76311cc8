// Stand-in for Smart Lock's store of saved sign-ins (Google Play services, which this host lacks): kept in memory, empty at start.
package standin.gms;

import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.CredentialRequest;
import com.google.android.gms.auth.api.credentials.CredentialRequestResult;
import com.google.android.gms.auth.api.credentials.CredentialsApi;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Answers a request with the first saved sign-in of one of the asked account types (any type when
 * none is asked for; with a password only when password sign-ins are asked for), or with
 * SIGN_IN_REQUIRED when there is none.
 */
public final class SavedCredentials implements CredentialsApi {
    private final List<Credential> saved = new ArrayList<>();

    @Override
    public synchronized PendingResult<CredentialRequestResult> request(GoogleApiClient client, CredentialRequest request) {
        List<String> types = Arrays.asList(request.getAccountTypes());
        for (Credential credential : saved) {
            boolean typeMatches = types.isEmpty() || types.contains(credential.getAccountType());
            boolean kindMatches = credential.getPassword() == null || request.isPasswordLoginSupported();
            if (typeMatches && kindMatches) {
                // With several matches the first one is returned, while Smart Lock answers
                // RESOLUTION_REQUIRED so the user can pick.
                return PendingResults.immediatePendingResult(new Answer(new Status(CommonStatusCodes.SUCCESS), credential));
            }
        }
        return PendingResults.immediatePendingResult(new Answer(new Status(CommonStatusCodes.SIGN_IN_REQUIRED), null));
    }

    /** Saves the sign-in, replacing a saved one with the same id and account type. */
    @Override
    public synchronized PendingResult<Status> save(GoogleApiClient client, Credential credential) {
        for (int i = saved.size() - 1; i >= 0; i--) {
            Credential old = saved.get(i);
            if (old.getId().equals(credential.getId()) && String.valueOf(old.getAccountType()).equals(String.valueOf(credential.getAccountType()))) {
                saved.remove(i);
            }
        }
        saved.add(credential);
        return PendingResults.immediatePendingResult(new Status(CommonStatusCodes.SUCCESS));
    }

    private static final class Answer implements CredentialRequestResult {
        private final Status status;
        private final Credential credential;

        Answer(Status status, Credential credential) {
            this.status = status;
            this.credential = credential;
        }

        @Override
        public Status getStatus() {
            return status;
        }

        @Override
        public Credential getCredential() {
            return credential;
        }
    }
}
