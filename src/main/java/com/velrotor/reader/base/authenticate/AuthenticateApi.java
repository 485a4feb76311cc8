package com.velrotor.reader.base.authenticate;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Retrofit interface of the authentication server.
 */
public interface AuthenticateApi {

    /** Asks whether the user may open an issue; refused with 401 (credentials) or 403 (entitlement). */
    @FormUrlEncoded
    @POST("api/authenticate")
    Call<Authentication> authenticate(@Field("customer") String customer, @Field("catalog") int catalog,
                                      @Field("username") String username, @Field("password") String password,
                                      @Field("credential") String credential);

    /** Asks whether the user may read content of the source (an entitlement to any title). */
    @FormUrlEncoded
    @POST("api/authenticate")
    Call<Authentication> validate(@Field("username") String username, @Field("password") String password,
                                  @Field("source") String source);

    /** The server's answer. */
    class Authentication {
        public String userId;
        public String token;
        public boolean entitled;
        public String error;
    }
}
