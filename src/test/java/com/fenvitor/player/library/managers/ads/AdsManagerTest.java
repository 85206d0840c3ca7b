/*
 * These tests check ad behaviour end to end against served configs. Each test calls start with a
 * time and a station, then applies configs by station name: adtest, station1, noads or vastselect.
 * It drives PlayerManager and the app's foreground state through controller. Each test then waits
 * on the looper and checks the count of full-screen ads, inline ad views and ads events. Counts
 * are taken before an action and compared with that count plus one, so ads shown by earlier steps
 * do not upset the checks.
 */
package com.fenvitor.player.library.managers.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.player.library.restrict.RestrictionsManager;
import com.fenvitor.player.library.ui.engine.views.player.AlarmState;
import com.fenvitor.playerlibrary.model.Station;
import com.fenvitor.playerlibrary.model.Stream;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;

import java.time.Duration;
import java.util.Calendar;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;

import retrofit2.HttpException;

public class AdsManagerTest extends AdsTestBase {

    private static PlayerManager player() {
        return PlayerManager.getInstance();
    }

    @Test
    public void startDownloadsAndAppliesTheStationConfig() {
        // The banner's AdView takes its ad unit from the station1 config.
        start(2 * HOUR, "station1");
        ViewGroup slot = slot();
        ads.loadBanner(slot);
        await(() -> showsAd(slot));
        assertEquals("admob-banner-station1", ((AdView) slot.getChildAt(0)).getAdUnitId());
        // a view ad without an ad unit hides its slot
        applyConfig("adtest");
        ViewGroup noUnit = slot();
        // The slot is checked right after the call with no await, so hiding it happens at once.
        ads.loadLayoutAd(noUnit, "no_unit", null);
        assertEquals(View.GONE, noUnit.getVisibility());
    }

    @Test
    public void unknownStationHasNoConfigAndClearsTheBanner() {
        start(2 * HOUR, "noads");
        applyConfig("station1");
        AtomicReference<Throwable> error = new AtomicReference<>();
        // The unknown station reaches onError as a retrofit HttpException, and the empty onNext
        // handler means no config needs to arrive.
        ads.getStationConfig("no-such-station").subscribe(config -> { }, error::set);
        await(() -> error.get() != null);
        assertEquals(404, ((HttpException) error.get()).code());
        // A Station with only an id stands in for a station that has no ad config, and the banner
        // loaded afterwards stays empty.
        ads.setupStationConfigs(activity, new Gson().fromJson("{\"id\":\"no-such-station\"}", Station.class));
        ViewGroup slot = slot();
        ads.loadBanner(slot);
        idle(Duration.ofSeconds(1));
        assertFalse(showsAd(slot));
    }

    @Test
    public void prerollPlaysBeforeTheStreamOnlyInTheForeground() {
        start(2 * HOUR, "noads");
        applyConfig("station1");
        RelativeLayout container = new RelativeLayout(activity);
        ads.setAdsContainer(container);
        Stream stream = stream("s1", false, 60000);
        // The app goes to the background first, so the tap that follows gets no preroll within 3
        // s.
        controller.pause().stop();
        player().triggerPlay(stream);
        idle(Duration.ofSeconds(3));
        assertFalse(showsAd(container));

        // After the resume, the same tap shows the preroll, and the stream is held until the ad is
        // done.
        controller.start().resume();
        player().triggerPlay(stream);
        await(() -> showsAd(container));
        assertFalse(playing("s1"));
        await(() -> adsEvents.contains(AdsEvent.Type.SHOW_INLINE_VIDEO));
        // the stream starts when the ad has played
        await(() -> playing("s1"));
        assertFalse(showsAd(container));
        await(() -> adsEvents.contains(AdsEvent.Type.HIDE_INLINE_VIDEO));
    }

    @Test
    public void aVastPrerollThatDoesNotPlayLeavesTheStreamToPlay() {
        // Passing 0 to start puts the app in the install grace time, as the comment below the
        // setup says.
        start(0, "noads");
        applyConfig("adtest");
        RelativeLayout container = new RelativeLayout(activity);
        ads.setAdsContainer(container);
        // held back in the install grace time
        player().triggerPlay(stream("t_vast", false, 60000));
        await(() -> playing("t_vast"));
        // no tag
        player().triggerPlay(stream("t_vast_untagged", false, 60000));
        await(() -> playing("t_vast_untagged"));
        assertFalse(showsAd(container));
        // let through at the tap, then held back as the app is hidden before it shows
        applyConfig("station1");
        player().triggerPlay(stream("s1", false, 60000));
        // The stop comes after the tap, so the ad is let through by the tap but has not shown yet
        // when the app is hidden.
        controller.pause().stop();
        await(() -> playing("s1"));
    }

    @Test
    public void aStationSelectVastAdPlaysOnlyOnItsStation() {
        start(2 * HOUR, "noads");
        RelativeLayout container = new RelativeLayout(activity);
        ads.setAdsContainer(container);
        applyConfig("vastselect");
        // No play tap is made; applying the vastselect config is enough to show its ad, and 6 s of
        // idling lets it run.
        await(() -> showsAd(container));
        idle(Duration.ofSeconds(6));
        // a station without a station-select ad
        applyConfig("noads");
        idle(Duration.ofSeconds(1));
        assertFalse(showsAd(container));
    }

    @Test
    public void pauseShowsAnInterstitialOncePerRate() throws InterruptedException {
        start(2 * HOUR, "noads");
        applyConfig("adtest");
        Stream stream = stream("t1", false, 60000);
        int shown = playThenPause(stream);
        // The first pause shows exactly one interstitial.
        await(() -> fullScreenAds() == shown + 1);
        closeAd();
        // within the config's rate of 5 s
        playThenPause(stream);
        idle(Duration.ofSeconds(1));
        assertEquals(shown + 1, fullScreenAds());
        // the rate is in the device's wall-clock time
        Thread.sleep(5100);
        playThenPause(stream);
        await(() -> fullScreenAds() == shown + 2);
    }

    @Test
    public void installGraceHoldsThePauseAdButNotTheStreamEndAd() {
        start(0, "noads");
        applyConfig("adtest");
        // The 1000 ms duration makes the replay end within the awaited time, and that end brings
        // the ad that the grace time does not hold.
        Stream stream = stream("t1", false, 1000);
        int shown = playThenPause(stream);
        idle(Duration.ofSeconds(1));
        assertEquals(shown, fullScreenAds());
        player().triggerPlay(stream);
        await(() -> fullScreenAds() == shown + 1);
    }

    @Test
    public void hiddenAppShowsNoInterstitial() {
        start(2 * HOUR, "noads");
        applyConfig("adtest");
        Stream stream = stream("t1", false, 60000);
        player().triggerPlay(stream);
        await(() -> playing("t1"));
        int shown = fullScreenAds();
        // Pausing while the app is hidden shows nothing; the same pause after the resume shows one
        // ad.
        controller.pause().stop();
        player().pause();
        idle(Duration.ofSeconds(1));
        assertEquals(shown, fullScreenAds());
        controller.start().resume();
        playThenPause(stream);
        await(() -> fullScreenAds() == shown + 1);
    }

    @Test
    public void streamConfigDisablingAdsDropsTheStationTriggers() {
        start(2 * HOUR, "noads");
        applyConfig("adtest");
        // The t_no_ads stream's config removes the station's pause trigger, while t1 still has it.
        int shown = playThenPause(stream("t_no_ads", false, 60000));
        idle(Duration.ofSeconds(1));
        assertEquals(shown, fullScreenAds());
        playThenPause(stream("t1", false, 60000));
        await(() -> fullScreenAds() == shown + 1);
    }

    @Test
    public void rewardedAdAddsListeningTimeThatPlayingUsesUp() {
        start(2 * HOUR, "noads");
        applyConfig("adtest");
        idle(Duration.ofSeconds(1));
        RestrictionsManager restrictions = RestrictionsManager.getInstance();
        Stream premium = stream("p1", true, 2 * HOUR);
        // The premium stream is restricted before any rewarded ad has been watched.
        assertTrue(restrictions.isRestricted(premium));
        int shown = fullScreenAds();
        player().triggerPlay(premium);
        // A tap on the restricted stream shows the rewarded ad instead of playing, and the stream
        // starts only after closeAd.
        await(() -> fullScreenAds() == shown + 1);
        assertFalse(playing("p1"));
        closeAd();
        await(() -> playing("p1"));
        assertFalse(restrictions.isRestricted(premium));
        // Idling BONUS_TIME plus 60 s uses up the bonus, and the pause that follows finds the
        // stream restricted again.
        idle(Duration.ofSeconds(RestrictionsManager.BONUS_TIME + 60));
        player().pause();
        assertTrue(restrictions.isRestricted(premium));
        // the next tap has a new ad (after the pause's own)
        idle(Duration.ofSeconds(1));
        int before = fullScreenAds();
        player().triggerPlay(premium);
        await(() -> fullScreenAds() == before + 1);
    }

    @Test
    public void theAlarmOnARestrictedPremiumStreamDoesNotPlayItUnpaid() {
        start(2 * HOUR, "noads");
        applyConfig("adtest");
        idle(Duration.ofSeconds(1));
        AlarmState alarm = new AlarmState();
        alarm.setEnabled(true);
        alarm.setStreamToPlay(stream("p1", true, 2 * HOUR));
        Calendar at = Calendar.getInstance();
        at.add(Calendar.MINUTE, 1);
        alarm.setAlarmDate(at);
        int shown = fullScreenAds();
        player().handleAlarm(activity, alarm);
        // Two minutes of idling passes the alarm set one minute ahead.
        idle(Duration.ofMinutes(2));
        // the rewarded ad comes first, as on a tap
        assertEquals(shown + 1, fullScreenAds());
        assertFalse(playing("p1"));
    }

    @Test
    public void restrictedStreamPlaysWithoutBonusWhenTheStationHasNoRewardedAd() {
        start(2 * HOUR, "noads");
        applyConfig("noads");
        // noads has no rewarded ad, so the stream plays even though it stays restricted.
        Stream premium = stream("p1", true, 60000);
        player().triggerPlay(premium);
        await(() -> playing("p1"));
        assertTrue(RestrictionsManager.getInstance().isRestricted(premium));
    }

    @Test
    public void adsFreeUserSeesNoAds() {
        // Set before start, so every later load and trigger sees a paying user.
        setPaid(true);
        start(2 * HOUR, "noads");
        applyConfig("station1");
        RelativeLayout container = new RelativeLayout(activity);
        ads.setAdsContainer(container);
        ViewGroup slot = slot();
        ads.loadBanner(slot);
        idle(Duration.ofSeconds(1));
        int shown = fullScreenAds();
        // station1's preroll is skipped: the stream starts at once
        player().triggerPlay(stream("s1", false, 60000));
        await(() -> playing("s1"));
        applyConfig("adtest");
        player().play(stream("t1", false, 60000));
        await(() -> playing("t1"));
        player().pause();
        idle(Duration.ofSeconds(3));
        // After a banner load, a preroll-bearing tap, a play and a pause, no slot, no container
        // and no full-screen ad has shown anything.
        assertFalse(showsAd(slot) || showsAd(container));
        assertEquals(shown, fullScreenAds());
    }

    /** Plays the stream until it has started, then pauses it; returns the full-screen ads shown before the pause. */
    private int playThenPause(Stream stream) {
        // triggerPlay is used rather than play, as the other tests do for taps; the count is taken
        // only once the stream plays, so a preroll or rewarded ad is already included.
        player().triggerPlay(stream);
        await(() -> playing(stream.getId()));
        int shown = fullScreenAds();
        player().pause();
        return shown;
    }
}
