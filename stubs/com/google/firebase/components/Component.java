/*
 * Stand-in for Firebase's com.google.firebase.components.Component (firebase-components), which may not
 * come onto the class path here. It holds only what the SDK piece zzb of the first commit calls.
 */
package com.google.firebase.components;

public final class Component {

    private Component() {
    }

    /** A component made of a ready instance hands that same instance out. */
    static <T> T access$9600(T instance) {
        return instance;
    }
}
