/*
 * Stand-in for Google Play services' Person (sign-in is a service that is not rebuilt here): the
 * signed-in account's person, named after the account; it has no image or profile page.
 */
package com.google.android.gms.plus.model.people;

public class Person {
    private final String displayName;

    public Person(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getImage() {
        return null;
    }

    public String getUrl() {
        return null;
    }
}
