package com.velrotor.reader.base.network.api;

import com.velrotor.reader.base.model.ProvisionalKt;
import com.velrotor.reader.base.model.Teaser;
import com.velrotor.reader.base.model.TitlesKt;

import java.util.List;

import io.reactivex.Single;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * Retrofit interface of the content server: the issues on offer, their teasers and their content.
 */
public interface ContentApi {

    /** Issues of the titles from the date on in the direction ("older" or "newer"), skipping position. */
    @GET("api/provisionals")
    Single<ProvisionalKt> getProvisionals(@Query("titles") String titles, @Query("date") String date,
                                          @Query("count") int count, @Query("direction") String direction,
                                          @Query("position") int position);

    @GET("api/provisional")
    Single<ProvisionalKt> getProvisional(@Query("customer") String customer, @Query("catalog") int catalog);

    /** Issues of the titles that carry the tags (one of them, or all in tagsMode "all") and one of the match tags. */
    @GET("api/related")
    Single<ProvisionalKt> getRelatedProvisionals(@Query("titles") String titles, @Query("tags") String tags,
                                                 @Query("match_tags") String matchTags, @Query("tags_mode") String tagsMode,
                                                 @Query("limit") int limit);

    @GET("api/titles")
    Single<TitlesKt> getTitles(@Query("titles") String titles);

    @GET("api/teasers")
    Single<Teasers> getTeasers(@Query("customer") String customer, @Query("catalog") String catalog);

    /** The content package (pages, articles, images), read by Catalog. */
    @GET("api/catalog")
    Call<ResponseBody> getCatalog(@Query("customer") String customer, @Query("catalog") int catalog);

    /** A file named by a URL of the content package. */
    @Streaming
    @GET
    Call<ResponseBody> download(@Url String url);

    /** The teasers of an issue in their current version. */
    class Teasers {
        public int version;
        public List<Teaser> teasers;
    }
}
