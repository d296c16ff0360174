/*
 * Empty class with no fields or methods, so its instances carry no state.
 */
package com.veldania.listener;

public class SessionStatusCallback{
}
