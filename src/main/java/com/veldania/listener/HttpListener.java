/*
 * Empty marker interface that declares no methods, so implementing it adds no behaviour.
 */
package com.veldania.listener;

public interface HttpListener
{
}
