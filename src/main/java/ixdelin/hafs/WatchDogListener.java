package ixdelin.hafs;

import ixdelin.hafs.event.WatchDogTimedOut;

/**
 * Package-private, so only ixdelin.hafs types can implement it. It is called on the WatchDog
 * thread.
 */
interface WatchDogListener {
	public void onWatchDogTimeOut(WatchDogTimedOut wdTO);
}
