/*
 * Drives the ads shown inside the player view. The constructor collects the control and container
 * views, hands the video frame to AdsManager, loads a bottom banner only for the floating player,
 * and subscribes to AdsManager events. Events switch between three modes: inline video ads that
 * lock the controls, a companion ad that replaces the main content, and timed player ads shown for
 * playerAdsDuration seconds before a timer hides them. The isVideoAdVisible and isAdVisible flags
 * and the adsTimer subscription are shared across these methods and stop the show and hide paths
 * from re-entering. An ads-free purchase makes every show path remove ads instead.
 */
package com.fenvitor.player.library.ui.engine.views.player;

import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.minimize.com.seek_bar_compat.SeekBarCompat;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.billing.PlayBillingManager;
import com.fenvitor.player.library.managers.ads.AdsEvent;
import com.fenvitor.player.library.managers.ads.AdsManager;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.player.library.ui.engine.Util;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class PlayerViewAdUtils {
    private static final String TAG = "PlayerViewAdUtils";
    private PlayerView playerView;
    private ImageView playButton;
    private TextView remainingTime;
    private SeekBarCompat seekBar;
    private View mainContentHolder;
    private TextView elapsedTime;

    private RelativeLayout adsContainer;
    private RelativeLayout dfpContainer;
    private FrameLayout bottomBanner;
    private Subscription subscription;

    private View prevBtn;
    private ImageView playBtn;
    private View nextBtn;
    private ImageView shareBtn;
    /**
     * Read from the "player_ads_duration" UI attribute in the constructor, with 60 seconds as the
     * fallback.
     */
    private int playerAdsDuration = 60; // seconds default
    private boolean adsLoaded = false;
    /**
     * Falls back to "player_ad_" followed by the station id when "player_ads_view" is not set.
     */
    private String playerAdViewId = null;
    private boolean isAdVisible = false;
    private boolean isVideoAdVisible = false;
    private Subscription adsTimer;
    private int adTime = 0;

    public PlayerViewAdUtils(final PlayerView playerView) {
        this.playerView = playerView;
        playButton = this.playerView.getView().findViewById(R.id.play_button);
        remainingTime = this.playerView.getView().findViewById(R.id.remaining_time);
        seekBar = this.playerView.getView().findViewById(R.id.video_progress);
        mainContentHolder = this.playerView.getView().findViewById(R.id.main_content);
        elapsedTime = this.playerView.getView().findViewById(R.id.elapsed_time);

        // The video_frame view is registered with AdsManager as the ads container.
        dfpContainer = this.playerView.getView().findViewById(R.id.video_frame);
        adsContainer = this.playerView.getView().findViewById(R.id.ads_container);
        bottomBanner = this.playerView.getView().findViewById(R.id.player_banner);

        // setup ads
        AdsManager.getInstance().setAdsContainer(dfpContainer);

        // Controls
        View v = playerView.getView();
        prevBtn = v.findViewById(R.id.prev_button_holder);
        playBtn = v.findViewById(R.id.play_button);
        nextBtn = v.findViewById(R.id.next_button_holder);
        shareBtn = v.findViewById(R.id.share_button);

        playerAdsDuration = playerView.getUIAttributeIntValue("player_ads_duration", playerAdsDuration);
        playerAdViewId = playerView.getUIAttributeStringValue("player_ads_view", "player_ad_" + playerView.getStationId());

        // Cleared first so that a banner is loaded only when the floating-player branch below asks
        // for one.
        bottomBanner.removeAllViews();

        if (playerView.isFloatingPlayer()) {
            // A floating player gets a fixed banner height from resources; otherwise a height of 0
            // collapses the banner slot.
            bottomBanner.getLayoutParams().height = playerView.getContext().getResources().getDimensionPixelSize(R.dimen.an_banner_ad_height);
            if (!playerView.getHideBanner()) {
                setupBottomAd();
            }
        } else {
            // Hide banner
            bottomBanner.getLayoutParams().height = 0;
        }

        // Kept so that clean can unsubscribe it.
        subscription = AdsManager.getInstance().subscribeToEntryEvents(new Action1<AdsEvent>() {
            @Override
            public void call(AdsEvent event) {
                Log.d(TAG, "AdsEvent:" + event.getType().name());
                switch (event.getType()) {
                    // While isVideoAdVisible is set, showPlayerAds and hidePlayerAds return early,
                    // so the video ad cannot be disturbed by other ad events.
                    case SHOW_INLINE_VIDEO:
                        // Move the player in the ad frame
                        lockUi();
                        adsContainer.setVisibility(View.GONE);
                        isVideoAdVisible = true;
                        playerView.getVideoUtil().showVideoPlayer();
                        return;
                    case SHOW_COMPANION_AD:
                        showCompanionAd();
                        return;
                    // Clears the video-ad flag and removes any companion ad, which also starts a
                    // player-ad cycle. The video player is hidden again only if the last entry is
                    // not video, and then the controls are unlocked.
                    case HIDE_INLINE_VIDEO:
                        isVideoAdVisible = false;
                        if (adsContainer.getVisibility() == View.VISIBLE)
                            hideCompanionAd();
                        // Back the player
                        if (!Util.isVideo(PlayerManager.getInstance().getLastEvent().getEntry()))
                            playerView.getVideoUtil().hideVideoPlayer();
                        unlockUi();
                        return;
                    case HIDE_PLAYER_ADS:
                        hidePlayerAds();
                        return;
                    case SHOW_INLINE_AUDIO:
                        hidePlayerAds();
                        return;
                    // Hides ads for video or CTL streams or when the player has no room, and
                    // otherwise starts ads if none are showing. This case, like unmatched event
                    // types, falls through to unlockUi, while the other cases return before it.
                    case CHANGE_STREAM:
                        if (Util.isVideo(playerView.getCurrentStream()) || Util.isCTLStream(playerView.getCurrentStream()) || !playerView.hasRoomForAds()) {
                            hidePlayerAds();
                        } else {
                            if (!isAdVisible)
                                showPlayerAds();
                        }
                }

                unlockUi();
            }
        });
    }

    private void setupBottomAd() {
        // Ads-free users get an emptied banner and nothing is loaded.
        if (PlayBillingManager.getInstance().isAdsFree()) {
            bottomBanner.removeAllViews();
            return;
        }
        AdsManager.getInstance().loadBanner(bottomBanner);
    }

    private void lockUi() {
        // Disables the seek bar and makes the transport and share buttons unclickable at half
        // opacity while an inline video ad plays.
        seekBar.setEnabled(false);
        prevBtn.setClickable(false);
        prevBtn.setAlpha(0.5f);
        playBtn.setAlpha(0.5f);
        playBtn.setClickable(false);
        nextBtn.setClickable(false);
        nextBtn.setAlpha(0.5f);
        shareBtn.setClickable(false);
        shareBtn.setAlpha(0.5f);
    }

    private void unlockUi() {
        seekBar.setEnabled(true);
        prevBtn.setClickable(true);
        prevBtn.setAlpha(1f);
        playBtn.setClickable(true);
        playBtn.setAlpha(1f);
        nextBtn.setClickable(true);
        nextBtn.setAlpha(1f);
        shareBtn.setClickable(true);
        shareBtn.setAlpha(1f);
    }

    /**
     * Ends the event subscription and any running ad timer, then drops the player view reference.
     */
    public void clean() {
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }
        if (adsTimer != null) {
            adsTimer.unsubscribe();
            adsTimer = null;
        }

        this.playerView = null;
    }

    public void showCompanionAd() {
        Log.d(TAG, "showCompanionAd");
        if (PlayBillingManager.getInstance().isAdsFree()) {
            removePlayerAds();
            return;
        }
        // The companion ad replaces the main content with GONE, so the content's space is not
        // kept.
        isAdVisible = true;
        adsContainer.setVisibility(View.VISIBLE);
        mainContentHolder.setVisibility(View.GONE);
    }

    public void hideCompanionAd() {
        Log.d(TAG, "hideCompanionAd");
        // showPlayerAds at the end starts a new cycle only if no timer is running; for example,
        // during an active 60-second cycle it returns without rendering.
        isAdVisible = false;
        removePlayerAds();

        mainContentHolder.setVisibility(View.VISIBLE);
        showPlayerAds();
    }


    public void showPlayerAds() {
        Log.d(TAG, "showPlayerAds");
        // The checks run in order: ads-free, inline video, video or CTL stream, a running timer,
        // an ad already visible. Any of them stops the render.
        if (PlayBillingManager.getInstance().isAdsFree()) {
            removePlayerAds();
            return;
        }
        if (isVideoAdVisible) {
            return;
        }

        if (Util.isVideo(playerView.getCurrentStream()) || Util.isCTLStream(playerView.getCurrentStream()))
            return;

        if (adsTimer != null)
            return;

        if (isAdVisible) return;

        Log.d(TAG, "renderAdsInPlayer");
        // onAdLoaded shows the ad only while adsTimer is still set, so an ad that finishes loading
        // after hidePlayerAds has run stays hidden.
        AdsManager.getInstance().renderAdsInPlayer(adsContainer, playerAdViewId, new AdsManager.AdsListener() {
            @Override
            public void onAdLoaded() {
                Log.d(TAG, "playerads onAdLoaded");
                if (adsTimer == null)
                    return;

                adsContainer.setVisibility(View.VISIBLE);
                // INVISIBLE keeps the main content's layout space while the ad covers it.
                mainContentHolder.setVisibility(View.INVISIBLE);

                isAdVisible = true;
            }

            @Override
            public void onAdFailedToLoad() {
                Log.d(TAG, "playerads onAdFailedToLoad");
                isAdVisible = false;
            }
        });

        // Emits once after playerAdsDuration seconds on the main thread and then hides the ads;
        // with the default of 60 the ad ends after one minute.
        adsTimer = Observable
                .timer(playerAdsDuration, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long tick) {
                        adTime = tick.intValue();
                        hidePlayerAds();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * Hides the container, lets AdsManager clean the banner, and then empties the container.
     */
    private void removePlayerAds() {
        adsContainer.setVisibility(View.GONE);
        AdsManager.getInstance().cleanBanner(adsContainer);
        adsContainer.removeAllViews();
    }

    public void hidePlayerAds() {
        // Inline video ads cannot be hidden here; they end only through HIDE_INLINE_VIDEO.
        if (isVideoAdVisible) {
            return;
        }

        Log.d(TAG, "hidePlayerAds");
        if (adsTimer != null) {
            adsTimer.unsubscribe();
        }

        // Resetting the timer to null lets the next showPlayerAds start a fresh cycle.
        adsTimer = null;
        isAdVisible = false;

        // For video streams the main content visibility is left alone.
        if (!Util.isVideo(playerView.getCurrentStream())) {
            mainContentHolder.setVisibility(View.VISIBLE);
        }
        removePlayerAds();

    }

    public boolean isAdVisible() {
        return isAdVisible;
    }
}
