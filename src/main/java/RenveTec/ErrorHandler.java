package RenveTec;

/**
 * Error interface for handling errors.
 */
interface ErrorHandler {
    /**
     * Triggered when a recoverable error is encountered.
     */
    void onWarning(int errorCode, String message, int errorId, String loopName,
                   String segmentName, String groupName, String dataValue, int id);
}
