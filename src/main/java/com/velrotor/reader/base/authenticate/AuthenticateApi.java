package com.velrotor.reader.base.authenticate;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Retrofit interface of the authentication server.
 */
public interface AuthenticateApi {

    /**
     * Both calls post to this path, and the server tells them apart by their fields. The path is
     * relative, so Retrofit resolves it against the base URL, and serverUrl strips it off again.
     */
    String PATH = "api/authenticate";

    /**
     * Asks whether the user may open an issue; refused with 401 (credentials) or 403 (entitlement). The user is
     * known by user name and password and/or subscription number; vouchers (comma-separated) add entitlements.
     */
    @FormUrlEncoded
    @POST(PATH)
    Call<Authentication> authenticate(@Field("customer") String customer, @Field("catalog") int catalog,
                                      @Field("username") String username, @Field("password") String password,
                                      @Field("subscription_number") String subscriptionNumber,
                                      @Field("vouchers") String vouchers, @Field("credential") String credential);

    /** Asks whether the user may read content of the source (an entitlement to any title). */
    @FormUrlEncoded
    @POST(PATH)
    Call<Authentication> validate(@Field("username") String username, @Field("password") String password,
                                  @Field("subscription_number") String subscriptionNumber,
                                  @Field("vouchers") String vouchers, @Field("source") String source);

    /** The server's answer. */
    class Authentication {
        /**
         * Filled by name from the server's JSON, from success and error bodies alike; renaming a
         * field breaks parsing.
         */
        public String userId;
        public String token;
        public boolean entitled;
        public String error;
    }
}
