package com.fenvitor.player.library.ui.engine.views.programs;

import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.playerlibrary.model.Channel;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;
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

    /**
     * Opens the target of each clicked channel (the channel detail, or the list of its streams)
     * with openView, while the list's view is on screen.
     */
    public Subscription openChannels(UIComponent list, Action1<UIObject> openView) {
        return subject.subscribe(event -> {
            if (list.getView().isShown()) {
                String channelId = event.getChannel().getId();
                openView.call(ProgramChannelView.TYPENAME.equals(event.getChannelTarget()) ? ProgramChannelView.createUIObject(list, channelId)
                        : ProgramStreamsView.createUIObjectForChannel(list, channelId));
            }
        });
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
