package com.fenvitor.player.library.ui;

import rx.Observable;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

/**
 * Full-screen state changes: true when the player went full screen.
 */
public class FullScreenStatusBus {
    private static final FullScreenStatusBus instance = new FullScreenStatusBus();
    private final Subject<Boolean, Boolean> subject = new SerializedSubject<>(PublishSubject.<Boolean>create());

    public static FullScreenStatusBus getInstance() {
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
