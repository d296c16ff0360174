/*
 * Stand-in for Firebase's com.google.firebase.components.ComponentContainer (firebase-components): the
 * container handed to a ComponentFactory. Nothing here looks components up in it.
 */
package com.google.firebase.components;

public interface ComponentContainer {
}
