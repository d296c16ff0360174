/*
 * Stand-in for Firebase's com.google.firebase.components.ComponentFactory (firebase-components): makes
 * a component's instance from the container of the components it depends on.
 */
package com.google.firebase.components;

public interface ComponentFactory<T> {

    T create(ComponentContainer container);
}
