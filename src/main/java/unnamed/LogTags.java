/*
 * Builds one log tag at class load by passing a fixed label through Logger.tagWithPrefix, and
 * shares it as a constant.
 */
package unnamed;

public abstract class LogTags {
    public static final String TAG;

    static {
        TAG = Logger.tagWithPrefix("BatteryNotLowTracker");
    }
}
