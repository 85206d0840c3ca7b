package com.fenvitor.player.library.ui.engine.views;

import rx.Observable;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

/**
 * App-wide bus of general actions ("show_player", "open_left_menu", "close_left_menu", "show_home",
 * "purchase_premium").
 */
public class GeneralActionBus {
    private static final GeneralActionBus instance = new GeneralActionBus();
    private final Subject<String, String> subject = new SerializedSubject<>(PublishSubject.<String>create());

    public static GeneralActionBus getInstance() {
        return instance;
    }

    /** @return the values posted from now on */
    public Observable<String> observe() {
        return subject;
    }

    public void post(String value) {
        subject.onNext(value);
    }
}
