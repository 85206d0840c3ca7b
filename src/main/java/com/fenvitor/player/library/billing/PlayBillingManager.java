package com.fenvitor.player.library.billing;

/**
 * The user's purchase state: the premium purchase removes the ads and unlocks premium content.
 * Stand-in for Google Play billing, which can't be reached here: no purchase can be made, so the
 * user is always unpaid.
 */
public class PlayBillingManager {
    private static final PlayBillingManager instance = new PlayBillingManager();
    /** True once the premium purchase is owned; nothing here can buy it. */
    private boolean paid;

    public static PlayBillingManager getInstance() {
        return instance;
    }

    public boolean isAdsFree() {
        return paid;
    }

    public boolean isPremiumUser() {
        return paid;
    }
}
