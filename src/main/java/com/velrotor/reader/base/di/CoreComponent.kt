/*
 * Declares the app-wide Dagger graph, whose bindings come from CoreModule. The Application is
 * given to the builder before build, so the module's bindings can depend on it. The get methods
 * hand objects from the graph to code that holds the component. The inject methods fill the fields
 * of objects created outside Dagger. CoreComponentWrapper keeps the one instance that callers
 * share.
 */
package com.velrotor.reader.base.di

import android.app.Application
import com.google.android.exoplayer2.upstream.cache.Cache
import com.velrotor.reader.base.AnalyticsResources
import com.velrotor.reader.base.AppResources
import com.velrotor.reader.base.audio.AudioPlayerHelper
import com.velrotor.reader.base.audio.AudioRepository
import com.velrotor.reader.base.audio.download.AudioDownloadQueueService
import com.velrotor.reader.base.audio.download.AudioDownloadService
import com.velrotor.reader.base.audio.download.AudioDownloadTracker
import com.velrotor.reader.base.audio.player.AudioPlayerUIBottomSheet
import com.velrotor.reader.base.audio.utils.AudioPlayerManager
import com.velrotor.reader.base.audio.utils.AudioStreamingService
import com.velrotor.reader.base.authenticate.AuthenticateManager
import com.velrotor.reader.base.database.DatabaseHelper
import com.velrotor.reader.base.database.dao.PodcastDaoHelper
import com.velrotor.reader.base.navigator.Navigator
import com.velrotor.reader.base.network.DownloadJobService
import com.velrotor.reader.base.network.DownloadService
import com.velrotor.reader.base.network.api.ContentApi
import com.velrotor.reader.base.preferences.AppPrefs
import com.velrotor.reader.base.preferences.AudioPreferences
import com.velrotor.reader.base.preferences.UserPreferences
import com.velrotor.reader.base.utils.VolatileResources
import dagger.BindsInstance
import dagger.Component
import javax.inject.Singleton

@Singleton
@Component(modules = [CoreModule::class])
interface CoreComponent {
    @Component.Builder
    interface Builder {
        /**
         * Puts the given Application into the graph as a binding; build throws if this setter was
         * never called, because Dagger requires each non-nullable BindsInstance value.
         */
        @BindsInstance
        fun setApplication(application: Application): Builder
        fun build(): CoreComponent
    }

    fun getAppPrefs(): AppPrefs

    fun getUserPreferences(): UserPreferences

    fun getDatabaseHelper(): DatabaseHelper

    fun getPodcastDaoHelper(): PodcastDaoHelper

    fun getContentApi(): ContentApi

    fun getAudioPreferences(): AudioPreferences

    fun getAppResources(): AppResources

    fun analyticsResources(): AnalyticsResources

    fun getVolatileResources(): VolatileResources

    fun getNavigator(): Navigator

    fun injectDownloadService(downloadService: DownloadService)

    fun injectDownloadJobService(downloadJobService: DownloadJobService)

    fun injectAudioStreamingService(audioStreamingService: AudioStreamingService)

    fun injectAudioDownloadService(audioDownloadService: AudioDownloadService)

    fun injectAudioDownloadQueueService(audioDownloadQueueService: AudioDownloadQueueService)

    fun injectAudioPlayerUIBottomSheet(playerUIBottomSheet: AudioPlayerUIBottomSheet)

    fun getAudioRepository(): AudioRepository

    fun getAudioPlayerHelper(): AudioPlayerHelper

    fun getAuthenticateManager(): AuthenticateManager

    fun getAudioPlayerManager(): AudioPlayerManager

    /**
     * Returns the ExoPlayer cache instance bound in CoreModule.
     */
    fun getMediaCache(): Cache

    fun getAudioDownloadTracker(): AudioDownloadTracker

}
