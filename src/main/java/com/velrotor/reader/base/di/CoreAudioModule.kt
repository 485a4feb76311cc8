package com.velrotor.reader.base.di

import android.app.Application
import com.google.android.exoplayer2.database.DatabaseProvider
import com.google.android.exoplayer2.database.StandaloneDatabaseProvider
import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSource
import com.google.android.exoplayer2.offline.DownloadManager
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.cache.Cache
import com.google.android.exoplayer2.upstream.cache.NoOpCacheEvictor
import com.google.android.exoplayer2.upstream.cache.SimpleCache
import com.velrotor.reader.R
import com.velrotor.reader.base.AppResources
import com.velrotor.reader.base.ContextHolder
import com.velrotor.reader.base.preferences.UserPreferences
import dagger.Module
import dagger.Provides
import okhttp3.OkHttpClient
import java.io.File
import java.util.concurrent.Executors
import javax.inject.Singleton

/**
 * The media side of the audio part: the database and cache of downloaded audio, the HTTP client and data
 * sources audio is read with, and the download manager.
 */
@Module
class CoreAudioModule {

    /**
     * One DatabaseProvider serves both the cache and the download manager, so their index data
     * sits in one database. Being a singleton, it is built once for the graph.
     */
    @Provides
    @Singleton
    fun provideAudioDatabaseProvider(application: Application): DatabaseProvider =
        StandaloneDatabaseProvider(application)

    /** Downloaded audio lives in the app's files folder R.string.audio_cache_folder; nothing is evicted. */
    @Provides
    @Singleton
    fun provideAudioCache(appResources: AppResources, databaseProvider: DatabaseProvider): Cache =
        SimpleCache(
            File(ContextHolder.getInstance().context.filesDir, appResources.getString(R.string.audio_cache_folder)),
            NoOpCacheEvictor(),
            databaseProvider
        )

    /** Audio is read with the app's HTTP client. */
    @Provides
    @Singleton
    fun getAudioHttpClient(okHttpClient: OkHttpClient, userPreferences: UserPreferences): OkHttpClient = okHttpClient

    /**
     * Network URIs are read through OkHttp with the injected client. File, asset and content URIs
     * are handled by DefaultDataSourceFactory itself. The download manager gets this same factory,
     * so downloads go through the same client.
     */
    @Provides
    @Singleton
    fun provideDefaultDataSourceFactory(application: Application, okHttpClient: OkHttpClient): DefaultDataSourceFactory =
        DefaultDataSourceFactory(application, OkHttpDataSource.Factory(okHttpClient))

    /** Downloads run one at a time. */
    @Provides
    @Singleton
    fun provideAudioDownloadManager(
        application: Application,
        databaseProvider: DatabaseProvider,
        cache: Cache,
        dataSourceFactory: DefaultDataSourceFactory
    ): DownloadManager =
        DownloadManager(application, databaseProvider, cache, dataSourceFactory, Executors.newSingleThreadExecutor())
}
