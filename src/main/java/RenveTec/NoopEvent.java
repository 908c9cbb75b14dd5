package RenveTec;

import java.awt.AWTEvent;
import java.awt.ActiveEvent;

/**
 * An empty ActiveEvent whose dispatch does nothing.
 */
class NoopEvent extends AWTEvent implements ActiveEvent {
    NoopEvent() {
        // AWTEvent rejects a null source, so a fresh Object is passed; the id 0 has no meaning
        // here.
        super(new Object(), 0);
    }

    public void dispatch() {
    }
}
