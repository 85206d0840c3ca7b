package com.fenvitor.player.library.ui;

import rx.Observable;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

/**
 * Requests to enter (true) or leave (false) full screen, answered by the full-screen player.
 */
public class FullScreenRequestBus {
    private static final FullScreenRequestBus instance = new FullScreenRequestBus();
    private final Subject<Boolean, Boolean> subject = new SerializedSubject<>(PublishSubject.<Boolean>create());

    public static FullScreenRequestBus getInstance() {
        return instance;
    }

    /** @return the values posted from now on */
    public Observable<Boolean> observe() {
        return subject;
    }

    public void post(Boolean value) {
        subject.onNext(value);
    }
}
