package com.soldelor.sdk.pojo;

/**
 * The "consumer" part of a server reply's data; the SDK keeps it as it comes.
 */
public class Consumer {
}
