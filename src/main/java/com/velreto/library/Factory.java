/*
 * Constructs a Debugger, starting its worker thread, and returns it as an IDebugger.
 */
package com.velreto.library;

public class Factory {
    public static IDebugger createDebugger(Debugger.MediaInfoCapture infoCapture) {
        return new Debugger(infoCapture);
    }
}
