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
	private long timeOut;

	private boolean countingDown;

	private boolean canCountDown;

	private long systemTimeSnapShot;

	private WatchDogListener[] listeners;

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

		// The loop has no exit condition. An interrupt only ends the current sleep early, and the
		// loop carries on.
		while (true) {
			// Checked once per 10 s pass, so the event can fire up to about 10 s after the
			// timeout. For example, timeOut 15000 fires on the first pass after 15 s, which is at
			// most 25 s after the start.
			if (this.countingDown) {
				// Count down is started
				if ((System.currentTimeMillis() - this.systemTimeSnapShot) > this.timeOut) {
					// Timeout expired
					this.countingDown = false;
					// Counting stops before listeners run, so one start gives at most one event. A
					// listener may call startCountingDown to arm it again.
					systemTimeSnapShot = 0;
					fireWatchDogTimedOut();
				}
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
		// With no listeners the expiry still clears the count down, but nothing is notified.
		if (this.listeners == null)
			return;
		if (this.listeners.length == 0)
			return;

		// One event object is shared by all listeners. They are called in array order on this
		// thread.
		WatchDogTimedOut wTO = new WatchDogTimedOut(this);

		for (int i = 0; i < this.listeners.length; i++)
			this.listeners[i].onWatchDogTimeOut(wTO);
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
	public void startCountingDown() {
		// Calling this while already counting takes a new snapshot, which moves the deadline
		// later.
		this.countingDown = true;

		// Take a snapshot of the time.
		this.systemTimeSnapShot = System.currentTimeMillis();
	}

	/**
	 * Stop Watch Dog's time counting, so that no time out event is fired.
	 */
	public void stopCountingDown() {
		this.countingDown = false;
		this.systemTimeSnapShot = 0L;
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
		this.stopCountingDown();

		this.timeOut = timeOut;
	}

}
