// Stand-in for the Facebook Login SDK's com.facebook.login.LoginManager, a sign-in service that
// can't be had here: logIn signs in a made-up user at once (or keeps the one signed in) and hands
// it to the callback; logOut signs it out.
package com.facebook.login;

import android.app.Activity;

import com.facebook.FacebookCallback;
import com.facebook.Profile;

public class LoginManager {

    private static final LoginManager instance = new LoginManager();

    public static LoginManager getInstance() {
        return instance;
    }

    public void logIn(Activity activity, FacebookCallback<Profile> callback) {
        if (Profile.getCurrentProfile() == null) {
            Profile.setCurrentProfile(new Profile("fb-user-1", "Chat Tester"));
        }
        callback.onSuccess(Profile.getCurrentProfile());
    }

    public void logOut() {
        Profile.setCurrentProfile(null);
    }
}
