package com.fenvitor.player.library.ui.engine.views.station;

import rx.Observable;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

/**
 * Requests to open HTML (or a URL) in a web view detail.
 */
public class OpenHtmlBus {
    private static final OpenHtmlBus instance = new OpenHtmlBus();
    private final Subject<String, String> subject = new SerializedSubject<>(PublishSubject.<String>create());

    public static OpenHtmlBus getInstance() {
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
