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
     * Called to report that a loop has begun.
     */
    void beginLoop(String loopName);

    /**
     * Called to report that a loop has ended.
     */
    void endLoop();

    /**
     * Called to report a segment.
     */
    void onSegment(Segment segment);

    /**
     * Called when the tag of a segment has been read.
     */
    void onSegmentTag(String tag);

    /**
     * Called when a segment has been parsed, before onSegment reports it.
     */
    void prepareSegment(Segment segment);

    /**
     * Called to request schema resolution.
     */
    void resolveSchema(EdiFormatBase format, String transactionCode);
}
