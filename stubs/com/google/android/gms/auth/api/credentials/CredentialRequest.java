// Stand-in for play-services-auth's CredentialRequest (not served by any registry): which saved sign-ins are asked for.
package com.google.android.gms.auth.api.credentials;

public final class CredentialRequest {
    private final boolean passwordLoginSupported;
    private final String[] accountTypes;

    private CredentialRequest(Builder builder) {
        this.passwordLoginSupported = builder.passwordLoginSupported;
        this.accountTypes = builder.accountTypes;
    }

    public boolean isPasswordLoginSupported() {
        return passwordLoginSupported;
    }

    public String[] getAccountTypes() {
        return accountTypes;
    }

    public static final class Builder {
        private boolean passwordLoginSupported;
        private String[] accountTypes = new String[0];

        public Builder setPasswordLoginSupported(boolean supported) {
            this.passwordLoginSupported = supported;
            return this;
        }

        public Builder setAccountTypes(String... accountTypes) {
            this.accountTypes = accountTypes;
            return this;
        }

        /**
         * Builds even a request with no password login and no account types, which
         * play-services-auth rejects with IllegalStateException.
         */
        public CredentialRequest build() {
            return new CredentialRequest(this);
        }
    }
}
