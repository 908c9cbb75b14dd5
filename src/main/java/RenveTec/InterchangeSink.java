package RenveTec;

/**
 * A sink interface for parser events.
 */
public interface InterchangeSink {

    /**
     * Fired on general error.
     *
     * @param errorCode   The error code.
     * @param errorSource Details on the source of the error.
     */
    void fireError(int errorCode, String errorSource);

    /**
     * Warning message callback.
     */
    void fireWarning(int warningCode, String errorSource, int data1,
                     String messageType, String loopName, String segmentName,
                     String unused, int errorCodeOverload);

    /**
     * Fired to request that a schema be resolved.
     */
    void fireResolveSchema(String name, String version);

    /**
     * Fired on interchange begin.
     */
    void fireStartInterchange(String interchangeId,
                              String senderName, String receiverName);

    /**
     * Fired on functional group begin.
     */
    void fireStartFunctionalGroup(String groupId, String senderName,
                                  String receiverName);

    /**
     * Fired on transaction begin with the loop name, schema name, transaction id and control
     * number.
     */
    void fireStartTransaction(String loopName, String schemaName,
                              String transactionId, String controlNumber);

    void fireStartLoop(String loopName);

    void fireEndLoop();

    /**
     * Fired on transaction end with its control number and segment count.
     */
    void fireEndTransaction(String transactionId, String controlNumber,
                            int transSegmentCount, String loopName);

    /**
     * Fired on functional group end with its control number and transaction count.
     */
    void fireEndFunctionalGroup(String groupId, String controlNumber,
                                int groupTransactionCount, String loopName);

    /**
     * Fired on interchange end with its control number.
     */
    void fireEndInterchange(String interchangeId, String controlNumber,
                            String loopName);

    void fireSegment(String tagName, String element, String component,
                     String value);
}
