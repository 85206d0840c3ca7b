package com.fenvitor.player.library.managers.application;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.ANRetrofit;
import com.fenvitor.playerlibrary.model.Application;

import retrofit2.http.GET;
import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * The application's settings from the player API, fetched once and replayed to every subscriber,
 * and the id of the last station opened, kept in preferences.
 */
public class ApplicationManager {

    private static final String KEY_LAST_STATION_ID = "last_station_id";

    private static ApplicationManager instance;

    private final SharedPreferences sharedPreferences;
    private final String defaultStationId;
    private final Observable<Application> applicationObservable;

    /** The player API's application call. */
    interface ApplicationApi {
        @GET("application")
        Observable<Application> getApplication();
    }

    private ApplicationManager(Context context) {
        sharedPreferences = context.getSharedPreferences(ApplicationManager.class.getSimpleName(), Context.MODE_PRIVATE);
        defaultStationId = context.getString(R.string.an_cfg_station_id);
        // As for a station, the request starts on the first subscription and its outcome is kept.
        applicationObservable = new ANRetrofit.Builder<ApplicationApi>()
                .baseUrl(context.getString(R.string.an_player_api))
                .setService(ApplicationApi.class)
                .build()
                .getService()
                .getApplication()
                .subscribeOn(Schedulers.io())
                .replay(1)
                .autoConnect();
    }

    public static void initialize(Context context) {
        instance = new ApplicationManager(context);
    }

    public static ApplicationManager getInstance() {
        return instance;
    }

    public Subscription subscribeToApplication(Action1<Application> onApplication, Action1<Throwable> onError) {
        return applicationObservable.subscribe(onApplication, onError);
    }

    /**
     * @return the station opened last, or the configured station before any was opened
     */
    public static String getLastStationId() {
        return instance.sharedPreferences.getString(KEY_LAST_STATION_ID, instance.defaultStationId);
    }

    public static void setLastStationId(String stationId) {
        instance.sharedPreferences.edit().putString(KEY_LAST_STATION_ID, stationId).apply();
    }
}
