/*
 * Stand-in for Google Play services' Wearable entry point: the API to add to a client and the
 * in-process message node.
 */
package com.google.android.gms.wearable;

public class Wearable {
    public static final Object API = new Object();

    public static final MessageApi MessageApi = new MessageApi();
}
