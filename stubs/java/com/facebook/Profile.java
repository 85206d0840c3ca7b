// Stand-in for the Facebook SDK's com.facebook.Profile: the signed-in user of the Facebook
// sign-in stand-in (see login.LoginManager), kept in memory.
package com.facebook;

public class Profile {

    private static Profile currentProfile;

    private final String id;
    private final String name;

    public Profile(String id, String name) {
        this.id = id;
        this.name = name;
    }

    /** @return the signed-in user, or null when nobody is signed in */
    public static Profile getCurrentProfile() {
        return currentProfile;
    }

    public static void setCurrentProfile(Profile profile) {
        currentProfile = profile;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
