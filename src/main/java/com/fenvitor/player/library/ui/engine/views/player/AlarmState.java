package com.fenvitor.player.library.ui.engine.views.player;

import com.fenvitor.playerlibrary.model.Stream;

import java.util.Calendar;

/**
 * The alarm clock: whether it is on, its time of day (taken from the date) and the stream it
 * starts.
 */
public class AlarmState {
    private boolean enabled;
    private Calendar alarmDate = Calendar.getInstance();
    private Stream streamToPlay;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public Calendar getAlarmDate() {
        return alarmDate;
    }

    public void setAlarmDate(Calendar alarmDate) {
        this.alarmDate = alarmDate;
    }

    public Stream getStreamToPlay() {
        return streamToPlay;
    }

    public void setStreamToPlay(Stream streamToPlay) {
        this.streamToPlay = streamToPlay;
    }
}
