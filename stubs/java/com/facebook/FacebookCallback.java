// Stand-in for the Facebook SDK's com.facebook.FacebookCallback: the sign-in stand-in only
// ever succeeds, so only onSuccess is called.
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);
}
