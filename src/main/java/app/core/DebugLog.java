/*
 * Writes verbose log lines only while a debugger is attached.
 */
package app.core;

import android.util.Log;

public class DebugLog {

    public static void logDebug(String tag, String text) {
        if (android.os.Debug.isDebuggerConnected()) {
            Log.v(tag,text);
        }
    }
}
