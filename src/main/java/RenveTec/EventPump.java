/*
 * Drains pending AWT events on the calling thread, keeping the queue, the dispatch thread and the
 * mode in static fields shared by every call. The first call only sets up: it finds the system
 * queue, or marks the host unavailable if there is none. In mode 1 it then uses the system queue
 * directly; otherwise it pushes a DispatchEventQueue, but only when the host needs dispatch or the
 * caller is the dispatch thread. Each later call either dispatches one event (mode 1) or drains
 * the pushed queue.
 */
package RenveTec;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.MenuComponent;
import java.awt.Toolkit;

// Pumps pending AWT events, either straight from the system queue
// or through a pushed DispatchEventQueue.

class EventPump {
  public static EventQueue queue = null;
  public static Thread dispatchThread = null;
  public static int mode = AwtHost.detectMode();
  /**
   * Posted only when the pushed queue is empty.
   */
  private static final AWTEvent wakeupEvent = new NoopEvent();

  public static void pumpEvents(AwtHost awthost) {
    // queue stays null when setup pushes nothing, so each later call repeats this setup until a
    // DispatchEventQueue is pushed.
    if (queue == null) {
      EventQueue systemQueue = null;
      try {
        systemQueue = Toolkit.getDefaultToolkit()
                            .getSystemEventQueue();
      } catch (Throwable ignored) {
      }
      if (systemQueue == null) {
        awthost.setAvailable(false);
        return;
      }
      if (mode == 1) {
        queue = systemQueue;
      } else {
        if (EventQueue.isDispatchThread())
          dispatchThread = Thread.currentThread();
        if (awthost.needsDispatch() ||
            dispatchThread != null ||
            EventQueue.isDispatchThread()) {
          queue = new DispatchEventQueue();
          systemQueue.push(queue);
        }
      }
      return;
    }
    // Mode 1 handles at most one event per call; sources that are neither a Component nor a
    // MenuComponent are consumed without dispatch, and the host is notified even if dispatch
    // throws.
    if (mode == 1) {
      if (queue.peekEvent() == null)
        return;
      try {
        AWTEvent awtevent = queue.getNextEvent();
        Object source = awtevent.getSource();
        if (source instanceof Component)
          ((Component)source).dispatchEvent(awtevent);
        else
        if (source instanceof MenuComponent)
          ((MenuComponent)source).dispatchEvent(awtevent);
      } catch (Throwable ignored) {
      } finally {
        awthost.notifyDispatched();
      }
      return;
    }
    // The cast below holds because, outside mode 1, queue is only ever assigned a
    // DispatchEventQueue.
    if (dispatchThread != null || EventQueue.isDispatchThread())
      try {
        if (queue.peekEvent() != null) {
          for (; queue.peekEvent() != null; ((DispatchEventQueue)queue)
                                               .dispatchEvent(queue.getNextEvent()))
            ;
        } else {
          queue.postEvent(wakeupEvent);
        }
      } catch (Throwable ignored) {
      }
  }

}
