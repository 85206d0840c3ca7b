package com.fenvitor.player.library.managers.media;

/**
 * The alarm went off: its stream is starting and the alarm is off again.
 */
public class AlarmDataEvent {
}
