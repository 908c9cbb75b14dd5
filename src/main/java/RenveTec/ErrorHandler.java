package RenveTec;

/**
 * Error interface for handling errors.
 */
interface ErrorHandler {
    /**
     * Triggered when a recoverable error is encountered.
     */
    void report(int errorCode, String message, int errorId, String loopName,
                   String segmentName, String groupName, String dataValue, int id);

    default void onWarning(int errorCode, String message, int errorId, String loopName, String segmentName, String groupName, String dataValue, int id) { report(errorCode, message, errorId, loopName, segmentName, groupName, dataValue, id); }
    default void reportError(int errorCode, String message, int errorId, String loopName, String segmentName, String groupName, String dataValue, int id) { report(errorCode, message, errorId, loopName, segmentName, groupName, dataValue, id); }
}
