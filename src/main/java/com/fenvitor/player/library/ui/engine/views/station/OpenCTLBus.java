package com.fenvitor.player.library.ui.engine.views.station;

import rx.Observable;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

/**
 * Requests to call a call-to-listen number (a stream url or a phone number).
 */
public class OpenCTLBus {
    private static final OpenCTLBus instance = new OpenCTLBus();
    private final Subject<String, String> subject = new SerializedSubject<>(PublishSubject.<String>create());

    public static OpenCTLBus getInstance() {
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
