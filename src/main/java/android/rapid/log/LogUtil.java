/*
 * Wraps a tag name in a Tag and passes it with the message to android.util.Log at error level.
 */
package android.rapid.log;

import android.util.Log;

/**
 * Writes the library's messages to Android's log under a tag.
 */
public class LogUtil {

    public static class Tag {
        private final String mName;

        public Tag(String name) {
            mName = name;
        }
    }

    public static void e(Tag tag, String msg) {
        Log.e(tag.mName, msg);
    }
}
