package com.fenvitor.player.library.managers;

import com.fenvitor.player.library.R;
import com.fenvitor.playerlibrary.model.ArtWorkInfo;

import retrofit2.http.GET;
import retrofit2.http.Query;
import rx.Observable;
import rx.schedulers.Schedulers;

/**
 * Looks up the artwork of the track playing, from the now-playing metadata, through the player
 * API (R.string.an_player_api).
 */
public class ArtWorkManager {

    private static ArtWorkManager instance;

    private final ArtWorkApi api = new ANRetrofit.Builder<ArtWorkApi>()
            .baseUrl(StringsManager.getInstance().getString(R.string.an_player_api))
            .setService(ArtWorkApi.class)
            .build()
            .getService();

    interface ArtWorkApi {
        @GET("artwork")
        Observable<ArtWorkInfo> getArtWorkInfo(@Query("track") String track);
    }

    /** Built on first use: StringsManager must be initialized. */
    public static synchronized ArtWorkManager getInstance() {
        if (instance == null) {
            instance = new ArtWorkManager();
        }
        return instance;
    }

    /** @return the track's artwork, fetched on an io thread; an error when it has none */
    public Observable<ArtWorkInfo> getArtWorkInfo(String trackMetadata) {
        return api.getArtWorkInfo(trackMetadata).subscribeOn(Schedulers.io());
    }
}
