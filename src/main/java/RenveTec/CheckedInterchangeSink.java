package RenveTec;

/**
 * A sink which extends InterchangeSink.
 */
public interface CheckedInterchangeSink extends InterchangeSink {
}
