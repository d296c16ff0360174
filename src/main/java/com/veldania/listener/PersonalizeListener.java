/*
 * Generic single-method callback that hands one value of type T to its implementer.
 */
package com.veldania.listener;

public interface PersonalizeListener<T> {
    void loadPersonalizeBlock(T data);
}
