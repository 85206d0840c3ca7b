/*
 * A Retrofit interface: the station uid fills the path, and the station's ads configuration
 * arrives as an RxJava Observable.
 */
package com.fenvitor.playerlibrary.api;

import com.fenvitor.playerlibrary.model.StationAdConfig;

import retrofit2.http.GET;
import retrofit2.http.Path;
import rx.Observable;

/** Player API: a station's ads configuration. */
public interface AdsApi {

    @GET("station/{stationUid}/ads")
    Observable<StationAdConfig> getStationConfigs(@Path("stationUid") String stationUid);
}
