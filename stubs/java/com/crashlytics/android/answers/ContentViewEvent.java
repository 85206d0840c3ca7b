// Stand-in for Crashlytics Answers' com.crashlytics.android.answers.ContentViewEvent (not on Maven
// Central): a content view with its name.
package com.crashlytics.android.answers;

public class ContentViewEvent {

    String contentName;

    public ContentViewEvent putContentName(String contentName) {
        this.contentName = contentName;
        return this;
    }
}
