package RenveTec;

/**
 * A sink interface for parser events.
 */
public interface InterchangeSink {

    /**
     * Fired on general error.
     *
     * @param errorCode   The error code.
     * @param description The error message.
     */
    void fireError(int errorCode, String description);

    /**
     * Warning message callback.
     */
    void fireWarning(int warnCode, String message, int segmentNumber,
                     String segmentTag, String technicalErrorCode, String segmentErrorCode,
                     String elementErrorCode, int elementPosition);

    /**
     * Fired to request that a schema be resolved.
     */
    void fireResolveSchema(String transactionCode, String standardVersion);

    /**
     * Fired on interchange begin.
     */
    void fireStartInterchange(String tag,
                              String controlNumber, String fullSegment);

    /**
     * Fired on functional group begin.
     */
    void fireStartFunctionalGroup(String tag, String controlNumber,
                                  String fullSegment);

    /**
     * Fired on transaction begin with the tag, control number, transaction code and segment
     * text.
     */
    void fireStartTransaction(String tag, String controlNumber,
                              String code, String fullSegment);

    void fireStartLoop(String loopName);

    void fireEndLoop();

    /**
     * Fired on transaction end with its control number and segment count.
     */
    void fireEndTransaction(String tag, String controlNumber,
                            int count, String fullSegment);

    /**
     * Fired on functional group end with its control number and transaction count.
     */
    void fireEndFunctionalGroup(String tag, String controlNumber,
                                int count, String fullSegment);

    /**
     * Fired on interchange end with its control number.
     */
    void fireEndInterchange(String tag, String controlNumber,
                            String fullSegment);

    void fireSegment(String tag, String name, String loopName,
                     String fullSegment);
}
