package RenveTec;

import java.awt.AWTEvent;
import java.awt.EventQueue;

class DispatchEventQueue extends EventQueue {

	@Override
	protected void dispatchEvent(AWTEvent theEvent) {
		super.dispatchEvent(theEvent);
		}


	/** Pushes a new event queue after popping this one. */
	@Override
	public void push(EventQueue newEventQueue) {
		// This queue is removed before the new one is pushed, so the new queue takes over directly
		// from the one below rather than stacking on top of this one.
		pop();
		super.push(newEventQueue);
		}


	/** Pops the queue.
	 This overrides the super method to set the "queue" variable to null.
	 */
	@Override
	protected void pop() {
		super.pop();
		// Runs after super.pop() so the cached queue reference is cleared only once this queue is
		// actually gone.
		EventPump.queue = null;
		}


	/** Returns the next event.
	 When called on the dispatch thread while a dispatch thread is cached and the
	 mode is above 1, the cached dispatch thread is cleared first.
	 */
	@Override
	public AWTEvent getNextEvent() throws InterruptedException {
		// All three conditions must hold; the cached dispatch thread is cleared before blocking
		// for the next event.
		if (EventPump.dispatchThread != null
		 && EventPump.mode > 1
		 && EventQueue.isDispatchThread())
			EventPump.dispatchThread = null;
		return super.getNextEvent();
		}
}
