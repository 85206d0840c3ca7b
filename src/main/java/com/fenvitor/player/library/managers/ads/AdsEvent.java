package com.fenvitor.player.library.managers.ads;

/**
 * An item of AdsManager's event bus: what the player views must do for the ad being played.
 */
public class AdsEvent {

    public enum Type {CHANGE_STREAM, SHOW_INLINE_AUDIO, SHOW_INLINE_VIDEO, SHOW_COMPANION_AD, HIDE_INLINE_VIDEO, HIDE_PLAYER_ADS}

    private final Type type;

    public AdsEvent(Type type) {
        this.type = type;
    }

    public Type getType() {
        return type;
    }
}
