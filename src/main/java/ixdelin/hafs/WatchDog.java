package ixdelin.hafs;

import ixdelin.hafs.event.WatchDogTimedOut;

/**
 * Watch Dog class. This class extends Thread and periodically checks whether
 * the configured time out has elapsed since the count down was started.
 * 
 */
public class WatchDog extends Thread {
	/**
	 * Milliseconds that must pass after startCountingDown before listeners are notified. It is
	 * compared with a strict greater-than.
	 */
	private volatile long timeOut;

	private volatile boolean countingDown;

	private volatile boolean canCountDown;

	private volatile long systemTimeSnapShot;

	/**
	 * Set once the count down is stopped, or has fired with no listener arming it again; the
	 * thread then ends.
	 */
	private volatile boolean finished;

	private volatile WatchDogListener[] listeners;

	public WatchDog() {
	}

	/**
	 * Check if Watch Dog class can perform its functions
	 * 
	 * @return <code>true</code> if Watch Dog can perform its functions
	 */
	public boolean canCountDown() {
		return this.canCountDown;
	}

	/**
	 * Thread execution routine.
	 */
	public void run() {
		// Becomes true only once run() is executing on this thread, so callers can poll
		// canCountDown() to know the check loop is live.
		this.canCountDown = true;

		// The loop ends once the count down is finished. An interrupt only ends the current sleep
		// early, and the loop carries on.
		while (!this.finished) {
			// Checked once per 10 s pass, so the event can fire up to about 10 s after the
			// timeout. For example, timeOut 15000 fires on the first pass after 15 s, which is at
			// most 25 s after the start.
			boolean timedOut = false;
			// The check and the reset are one step, so a stop from another thread comes before or
			// after both.
			synchronized (this) {
				if (this.countingDown) {
					// Count down is started
					if ((System.currentTimeMillis() - this.systemTimeSnapShot) > this.timeOut) {
						// Timeout expired
						this.countingDown = false;
						// Counting stops before listeners run, so one start gives at most one event. A
						// listener may call startCountingDown to arm it again.
						systemTimeSnapShot = 0;
						timedOut = true;
					}
				}
			}
			if (timedOut) {
				fireWatchDogTimedOut();
				this.finished = !this.countingDown;
			}

			try {
				sleep(10L * 1000L);
			} catch (InterruptedException ex) {
			}
		}

	}

	/**
	 * Private method that fires a timed out event. When the time out has
	 * elapsed, any listeners are notified.
	 */
	private void fireWatchDogTimedOut() {
		// Read once, so listeners removed meanwhile by another thread are still notified this time.
		WatchDogListener[] listeners = this.listeners;
		// With no listeners the expiry still clears the count down, but nothing is notified.
		if (listeners == null)
			return;
		if (listeners.length == 0)
			return;

		// One event object is shared by all listeners. They are called in array order on this
		// thread.
		WatchDogTimedOut wTO = new WatchDogTimedOut(this);

		for (int i = 0; i < listeners.length; i++)
			listeners[i].onWatchDogTimeOut(wTO);
	}

	/**
	 * Check if WatchDog is counting down
	 * 
	 * @return <code>true</code> if WatchDog is counting down. To stop it just
	 *         call <code>stopCountingDown</code>.
	 */
	public boolean isCountingDown() {
		return this.countingDown;
	}

	/**
	 * Start Watch Dog's time counting.
	 */
	public synchronized void startCountingDown() {
		// Calling this while already counting takes a new snapshot, which moves the deadline
		// later.
		this.countingDown = true;

		// Take a snapshot of the time.
		this.systemTimeSnapShot = System.currentTimeMillis();
	}

	/**
	 * Stop Watch Dog's time counting, so that no time out event is fired, and end its thread.
	 */
	public synchronized void stopCountingDown() {
		this.countingDown = false;
		this.systemTimeSnapShot = 0L;
		this.finished = true;
	}

	/**
	 * Get listeners registered for this class
	 * 
	 * @return the registered listeners
	 */
	public WatchDogListener[] getListeners() {
		return this.listeners;
	}

	/**
	 * Set listener(s) for this class. Please note that this listener(s) will be
	 * fired from a different thread.
	 * 
	 * @param listeners
	 *            The listeners to set
	 */
	public void setListeners(WatchDogListener[] listeners) {
		// The caller's array is stored as is, so later changes to it change who is notified.
		this.listeners = listeners;
	}

	/**
	 * Add WatchDogListener to existing list
	 * 
	 * @param wdL
	 */
	public void addWatchDogListener(WatchDogListener wdL) {
		if (this.listeners == null || this.listeners.length == 0)
			this.listeners = new WatchDogListener[] { wdL };
		else {
			// The current array is left untouched. A new array one slot longer replaces it, with
			// wdL last. Adding the same listener twice means it is notified twice.
			WatchDogListener newLs[] = new WatchDogListener[this.listeners.length + 1];
			for (int i = 0; i < this.listeners.length; i++)
				newLs[i] = this.listeners[i];
			newLs[this.listeners.length] = wdL;
			this.listeners = newLs;
		}
	}

	/**
	 * Clear all WatchDog Listener list
	 */
	public void removeAllListeners() {
		this.setListeners(null);
	}

	/**
	 * Get the time out to be checked
	 * 
	 * @return Returns the Time Out millis after which the event will be fired.
	 *         Set it using <code>setTimeOut(long timeOut)</code>
	 */
	public long getTimeOut() {
		return this.timeOut;
	}

	/**
	 * Set the time out to be checked for this WatchDog instance.
	 * 
	 * @param timeOut
	 *            The Time Out duration (in millis) for timed out events
	 */
	public void setTimeOut(long timeOut) {
		// Changing the timeout cancels any running count down. startCountingDown must be called
		// again.
		synchronized (this) {
			this.countingDown = false;
			this.systemTimeSnapShot = 0L;
		}

		this.timeOut = timeOut;
	}

}
