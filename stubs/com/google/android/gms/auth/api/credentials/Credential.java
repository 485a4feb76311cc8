// Stand-in for play-services-auth's Credential (not served by any registry): a saved sign-in (id, password, account type).
package com.google.android.gms.auth.api.credentials;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Holds only id, password, account type and name, unlike play-services-auth's Credential, which
 * also carries a profile picture URI, given and family names and ID tokens, so those are lost here
 * and in the parcel.
 */
public final class Credential implements Parcelable {
    public static final String EXTRA_KEY = "com.google.android.gms.credentials.Credential";

    public static final Creator<Credential> CREATOR = new Creator<Credential>() {
        @Override
        public Credential createFromParcel(Parcel in) {
            return new Builder(in.readString()).setPassword(in.readString()).setAccountType(in.readString())
                    .setName(in.readString()).build();
        }

        @Override
        public Credential[] newArray(int size) {
            return new Credential[size];
        }
    };

    private final String id;
    private final String password;
    private final String accountType;
    private final String name;

    private Credential(Builder builder) {
        this.id = builder.id;
        this.password = builder.password;
        this.accountType = builder.accountType;
        this.name = builder.name;
    }

    public String getId() {
        return id;
    }

    public String getPassword() {
        return password;
    }

    public String getAccountType() {
        return accountType;
    }

    public String getName() {
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(password);
        dest.writeString(accountType);
        dest.writeString(name);
    }

    public static final class Builder {
        private final String id;
        private String password;
        private String accountType;
        private String name;

        public Builder(String id) {
            this.id = id;
        }

        public Builder setPassword(String password) {
            this.password = password;
            return this;
        }

        public Builder setAccountType(String accountType) {
            this.accountType = accountType;
            return this;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Credential build() {
            return new Credential(this);
        }
    }
}
