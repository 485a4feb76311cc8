/*
 * Builds the HTTP stack: one OkHttpClient, one Retrofit.Builder aimed at appPrefs.serverUrl with
 * Moshi conversion and RxJava 2 call adapters, and three API interfaces created from that builder.
 * Every binding is @Singleton, so the server URL and the Moshi instance are read once, when the
 * builder is first requested, and these APIs do not see later changes to either.
 */
package com.velrotor.reader.base.di

import com.squareup.moshi.Moshi
import com.velrotor.reader.base.AppResources
import com.velrotor.reader.base.authenticate.AuthenticateApi
import com.velrotor.reader.base.network.api.CacheApi
import com.velrotor.reader.base.network.api.ContentApi
import com.velrotor.reader.base.preferences.AppPrefs
import dagger.Module
import dagger.Provides
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.moshi.MoshiConverterFactory
import javax.inject.Singleton

/**
 * HTTP client and the Retrofit interfaces of the app's servers.
 */
@Module
class CoreNetworkModule {

    /**
     * Default client settings; the same instance also reaches CoreAudioModule's data source
     * factory.
     */
    @Provides
    @Singleton
    fun provideOkHttpClient(): OkHttpClient = OkHttpClient()

    /** All servers answer under the base URL of the app's settings. */
    @Provides
    @Singleton
    fun provideRetrofitBase(
        okHttpClient: OkHttpClient,
        appResources: AppResources,
        moshiBuilder: Moshi.Builder,
        appPrefs: AppPrefs
    ): Retrofit.Builder = Retrofit.Builder()
        .client(okHttpClient)
        .baseUrl(appPrefs.serverUrl)
        .addConverterFactory(MoshiConverterFactory.create(moshiBuilder.build()))
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())

    /**
     * build() makes a new Retrofit from the shared builder, so each of the three API bindings owns
     * a Retrofit that shares the client, base URL and converters.
     */
    @Provides
    @Singleton
    fun provideContentApi(builder: Retrofit.Builder, appResources: AppResources): ContentApi =
        builder.build().create(ContentApi::class.java)

    @Provides
    @Singleton
    fun provideCacheApi(builder: Retrofit.Builder, appResources: AppResources): CacheApi =
        builder.build().create(CacheApi::class.java)

    @Provides
    @Singleton
    fun provideAuthenticateApi(builder: Retrofit.Builder, appResources: AppResources): AuthenticateApi =
        builder.build().create(AuthenticateApi::class.java)
}
