/*
 * Abstract base whose subclasses handle an event object passed to update.
 */
package com.veldania.eventbus;

public abstract class Observer {
    abstract protected void update(Object eventPacket);
}
