package RenveTec;

/**
 * A callback interface for handling leaf (value) parsing.
 */
public interface ValueHandler {
    /**
     * Each callback receives one piece of a parsed leaf value.
     */
    void onText(String text);
    void onName(String name);
    void onCode(int code, String message);
    void onValue(String value);
    void onEnd(String text);
}
