package com.velrotor.reader.base.network.api;

import com.velrotor.reader.base.model.room.Podcast;
import com.velrotor.reader.base.model.room.PodcastEpisode;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

/**
 * Retrofit interface of the cache server.
 */
public interface CacheApi {
    @GET("api/podcasts")
    Call<Podcasts> getPodcasts();

    @GET("api/podcasts/{id}")
    Call<PodcastDetails> getPodcast(@Path("id") String id);

    /** {"podcasts":[Podcast...]} */
    final class Podcasts {
        public List<Podcast> podcasts;
    }

    /** {"podcast":Podcast,"episodes":[PodcastEpisode...]} */
    final class PodcastDetails {
        public Podcast podcast;
        public List<PodcastEpisode> episodes;
    }
}
