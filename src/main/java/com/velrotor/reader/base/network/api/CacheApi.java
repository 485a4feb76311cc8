/*
 * Declares three cache-server endpoints as Retrofit Calls, plus holder classes whose public fields
 * mirror the JSON keys shown in their comments. The paths have no leading slash, so Retrofit
 * appends them to the base URL's path.
 */
package com.velrotor.reader.base.network.api;

import com.velrotor.reader.base.model.room.AudioItem;
import com.velrotor.reader.base.model.room.Podcast;
import com.velrotor.reader.base.model.room.PodcastEpisode;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Retrofit interface of the cache server.
 */
public interface CacheApi {
    @GET("api/podcasts")
    Call<Podcasts> getPodcasts();

    /**
     * Retrofit URL-encodes the id into the {id} path segment.
     */
    @GET("api/podcasts/{id}")
    Call<PodcastDetails> getPodcast(@Path("id") String id);

    /** The narrated articles of the issue customer/catalog. */
    @GET("api/narrated")
    Call<NarratedArticles> getNarratedArticles(@Query("customer") String customer, @Query("catalog") int catalog);

    /** {"podcasts":[Podcast...]} */
    final class Podcasts {
        public List<Podcast> podcasts;
    }

    /** {"podcast":Podcast,"episodes":[PodcastEpisode...]} */
    final class PodcastDetails {
        public Podcast podcast;
        public List<PodcastEpisode> episodes;
    }

    /** {"articles":[AudioItem...]} */
    final class NarratedArticles {
        public List<AudioItem> articles;
    }
}
