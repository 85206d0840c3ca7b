package com.fenvitor.player.library.ui.engine.views.programs;

import com.fenvitor.playerlibrary.model.Channel;

import rx.Observable;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

/**
 * Carries the clicks on channel rows to the list that opens the channel.
 */
public class ProgramsListBus {
    private static final ProgramsListBus instance = new ProgramsListBus();
    private final Subject<ChannelEvent, ChannelEvent> subject = new SerializedSubject<>(PublishSubject.<ChannelEvent>create());

    public static ProgramsListBus getInstance() {
        return instance;
    }

    /** @return the events posted from now on */
    public Observable<ChannelEvent> observe() {
        return subject;
    }

    public void post(ChannelEvent event) {
        subject.onNext(event);
    }

    /** A click on a channel row, with the kind of view it opens ("program_channel" or a list). */
    public static class ChannelEvent {
        private final String channelTarget;
        private final Channel channel;

        public ChannelEvent(String channelTarget, Channel channel) {
            this.channelTarget = channelTarget;
            this.channel = channel;
        }

        public String getChannelTarget() {
            return channelTarget;
        }

        public Channel getChannel() {
            return channel;
        }
    }
}
