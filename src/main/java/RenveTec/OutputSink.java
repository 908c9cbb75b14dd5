package RenveTec;

/** An output listener interface extending OutputListener. */
public interface OutputSink extends OutputListener {
}
