/*
 * Callback interface for recoverable errors that carry segment and element position details.
 */
package RenveTec;

/**
 * Error interface for handling errors.
 */
interface ErrorHandler {
    /**
     * Triggered when a recoverable error is encountered.
     */
    void report(int code, String message, int segmentNumber, String segmentTag,
                   String technicalErrorCode, String segmentErrorCode, String elementErrorCode, int elementPosition);

    /**
     * Both defaults pass every argument unchanged to report, so an implementer only has to write
     * report, and warnings and errors reach it the same way unless one default is overridden.
     */
    default void onWarning(int code, String message, int segmentNumber, String segmentTag, String technicalErrorCode, String segmentErrorCode, String elementErrorCode, int elementPosition) { report(code, message, segmentNumber, segmentTag, technicalErrorCode, segmentErrorCode, elementErrorCode, elementPosition); }
    default void reportError(int code, String message, int segmentNumber, String segmentTag, String technicalErrorCode, String segmentErrorCode, String elementErrorCode, int elementPosition) { report(code, message, segmentNumber, segmentTag, technicalErrorCode, segmentErrorCode, elementErrorCode, elementPosition); }
}
