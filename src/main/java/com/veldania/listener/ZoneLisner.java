/*
 * Two argument-free callbacks signalling that a zone was received or that fetching it failed.
 */
package com.veldania.listener;

public interface ZoneLisner {
    void onZoneReceived();
    void onZoneError();
}
