package com.fenvitor.player.library.ui.engine.views.chat;

import com.fenvitor.player.library.managers.facebook.FacebookManagerChat;

import rx.Observable;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

/**
 * The chat EULA round trip: FacebookManagerChat posts an OPEN event of the screen that asked for
 * a login, that screen shows the EULA in a ChatWebView, and its agree action posts the AGREE event
 * back, on which the screen finishes the login with the event's listener.
 */
public class ChatEulaBus {
    private static final ChatEulaBus instance = new ChatEulaBus();
    private final Subject<ChatEulaEvent, ChatEulaEvent> subject = new SerializedSubject<>(PublishSubject.<ChatEulaEvent>create());

    public static ChatEulaBus getInstance() {
        return instance;
    }

    /** @return the events posted from now on */
    public Observable<ChatEulaEvent> observe() {
        return subject;
    }

    public void post(ChatEulaEvent event) {
        subject.onNext(event);
    }

    /** One step of the round trip, for the login that waits on it. */
    public static class ChatEulaEvent {
        /** The step, and the screen (ChatPreview or ChatListView) that handles it. */
        public enum Type { OPEN_FROM_PREVIEW, AGREE_FROM_PREVIEW, OPEN_FROM_LIST, AGREE_FROM_LIST }

        private Type type;
        private final FacebookManagerChat.ChatLoginListener listener;

        public ChatEulaEvent(Type type, FacebookManagerChat.ChatLoginListener listener) {
            this.type = type;
            this.listener = listener;
        }

        public Type getType() {
            return type;
        }

        public void setType(Type type) {
            this.type = type;
        }

        public FacebookManagerChat.ChatLoginListener getListener() {
            return listener;
        }
    }
}
