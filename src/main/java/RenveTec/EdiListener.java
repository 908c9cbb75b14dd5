package RenveTec;

/**
 * The interface for handling segment parsing events.
 */
interface EdiListener {
    /**
     * Called to report that an interchange has begun.
     * @param segment The interchange header.
     */
    void beginInterchange(Segment segment);

    /**
     * Called to report that an interchange has ended.
     */
    void endInterchange(Segment segment);

    /**
     * Called to report that a grouping element has been found.
     */
    void beginGroup(Segment segment);

    /**
     * Called to report that a grouping element's parsing has ended.
     */
    void endGroup(Segment segment);

    /**
     * Called to report that a message's parsing has begun.
     */
    void beginMessage(Segment segment);

    /**
     * Called to report that a message's parsing has ended.
     */
    void endMessage(Segment segment);

    /**
     * Called to pass a notice string.
     */
    void onNotice(String str);

    /**
     * Called when parsing has completed.
     */
    void onFinish();

    /**
     * Called to report a segment.
     */
    void onBinary(Segment segment);

    /**
     * Called to pass a comment string.
     */
    void onComment(String str);

    /**
     * Called to report a segment.
     */
    void onEmpty(Segment segment);

    /**
     * Called to request schema resolution.
     */
    void resolveSchema(EdiFormatBase context, String name);
}
