// Stand-in for Crashlytics Answers' com.crashlytics.android.answers.Answers (not on Maven
// Central): it sends nothing and records the content views it is given in CONTENT_VIEWS.
package com.crashlytics.android.answers;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Answers {

    public static final List<String> CONTENT_VIEWS = new CopyOnWriteArrayList<>();

    private static final Answers instance = new Answers();

    public static Answers getInstance() {
        return instance;
    }

    public void logContentView(ContentViewEvent event) {
        CONTENT_VIEWS.add(event.contentName);
    }
}
