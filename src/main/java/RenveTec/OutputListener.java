package RenveTec;

/**
 * An interface which provides output event notification methods.
 */
public interface OutputListener {
    /**
     * Triggered upon a general error within the listener logic.
     */
    void fireError(int errorCode, String errorSource);

    /**
     * Triggered to convey a general, non-fatal warning.
     */
    void fireWarning(int warnCode, String message, int segmentNumber,
                     String segmentTag, String segmentErrorCode, String elementErrorCode,
                     int elementPosition);

    /**
     * Triggered with a block of output bytes.
     */
    void fireOutput(byte[] outputData);
}
