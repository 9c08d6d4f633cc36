/*
 * Plain holder for one WatchDog reference; unlike the other event classes it extends no event base
 * type.
 */
package ixdelin.hafs.event;

import ixdelin.hafs.WatchDog;

public class WatchDogTimedOut {

	private WatchDog watchDog;

	public WatchDogTimedOut(WatchDog watchDog) {
		this.watchDog = watchDog;
	}

	public WatchDog getWatchDog() {
		return watchDog;
	}

	public void setWatchDog(WatchDog watchDog) {
		this.watchDog = watchDog;
	}
}
