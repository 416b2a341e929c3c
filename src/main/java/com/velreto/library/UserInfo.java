/*
 * Carries the ua, ref and ref2 strings that Debugger copies into its Report during init.
 */
package com.velreto.library;

public class UserInfo {
    public String ua = "";
    public String ref = "";
    public String ref2 = "";
}
