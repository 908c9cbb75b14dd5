package RenveTec;

/**
 * A listener interface which extends EdiEventSink.
 */
public interface CheckedInterchangeListener extends EdiEventSink {
}
