/*
 * Call-direction strings; CusView treats any other state as outgoing.
 */
package com.zenberex.free.model;

public class Contain {
    public static final String INCOMING = "incoming";
    public static final String OUTGOING = "outgoing";
}
