package com.fenvitor.player.library.restrict;

import android.os.SystemClock;

import com.fenvitor.player.library.billing.PlayBillingManager;
import com.fenvitor.player.library.managers.media.EntryEvent;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.playerlibrary.model.Stream;

/**
 * Listening-time restriction of premium content: a user without the premium purchase plays a
 * premium stream only on listening time. A rewarded ad adds bonus time; playing premium streams
 * uses it up.
 */
public class RestrictionsManager {
    /** Seconds of listening time that one rewarded ad adds. */
    public static final int BONUS_TIME = 30 * 60;
    private static RestrictionsManager instance;
    private final PlayerManager playerManager = PlayerManager.getInstance();
    /** Milliseconds of listening time left. */
    private long listeningTime;
    /** Elapsed-realtime start of the premium stream playing, 0 when none plays. */
    private long playingSince;

    private RestrictionsManager() {
        playerManager.subscribeToEntryEvents(event -> {
            if (!isPremium(event.getEntry())) {
                return;
            }
            if (event.getState() == EntryEvent.State.STARTED) {
                if (playingSince == 0) {
                    playingSince = SystemClock.elapsedRealtime();
                }
            } else if (playingSince != 0 && event.getState() != EntryEvent.State.PREPARING) {
                listeningTime = Math.max(0, listeningTime - (SystemClock.elapsedRealtime() - playingSince));
                playingSince = 0;
            }
        });
    }

    /** The restriction that watches the current PlayerManager; a new PlayerManager gets a new one. */
    public static synchronized RestrictionsManager getInstance() {
        if (instance == null || instance.playerManager != PlayerManager.getInstance()) {
            instance = new RestrictionsManager();
        }
        return instance;
    }

    /** True for a premium stream when the user has neither the purchase nor listening time left. */
    public boolean isRestricted(Stream stream) {
        return isPremium(stream) && !PlayBillingManager.getInstance().isPremiumUser() && listeningTime <= 0;
    }

    /** Adds seconds of listening time. */
    public void addBonusTime(int seconds) {
        listeningTime += seconds * 1000L;
    }

    private static boolean isPremium(Stream stream) {
        return stream != null && stream.getChannel() != null && Boolean.TRUE.equals(stream.getChannel().getPremiumContent());
    }
}
