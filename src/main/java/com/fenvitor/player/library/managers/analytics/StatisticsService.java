/*
 * Declares a Retrofit POST of one Statistic as the request body to the statistics path under the
 * base URL; the Void response has no body.
 */
package com.fenvitor.player.library.managers.analytics;

import com.fenvitor.playerlibrary.model.Statistic;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * The player API's statistics upload.
 */
public interface StatisticsService {

    @POST("statistics")
    Call<Void> uploadStatisticsEvents(@Body Statistic statistic);
}
