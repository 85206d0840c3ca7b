package com.fenvitor.playerlibrary.api;

import com.fenvitor.playerlibrary.model.Channel;
import com.fenvitor.playerlibrary.model.SocialGroup;
import com.fenvitor.playerlibrary.model.SocialNews;
import com.fenvitor.playerlibrary.model.Station;

import java.util.List;
import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;
import rx.Observable;

/** Player API: stations, their layout, news, social links and channels. */
public interface StationsApi {

    @GET("station/{stationId}")
    Observable<Station> getStation(@Path("stationId") String stationId, @Query("carrier") String carrier);

    /** The station's layout as a JSON object, at most layoutVersion; devLayout asks for the test layout. */
    @GET("station/{stationUid}/layout")
    Observable<Map<String, Object>> getStationView(@Path("stationUid") String stationUid,
                                                   @Query("version") long layoutVersion,
                                                   @Query("dev") boolean devLayout);

    /** A null category asks for all news. */
    @GET("station/{stationId}/news")
    Observable<List<SocialNews>> getStationNews(@Path("stationId") String stationId, @Query("category") String category);

    @GET("station/{stationId}/social")
    Observable<List<SocialGroup>> getSocialItems(@Path("stationId") String stationId);

    /** quality: "High", "Med" or "Low". */
    @GET("station/{stationId}/channels")
    Observable<List<Channel>> getChannels(@Path("stationId") String stationId, @Query("quality") String quality,
                                          @Query("carrier") String carrier);
}
