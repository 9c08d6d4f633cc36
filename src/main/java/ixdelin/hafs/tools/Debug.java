package ixdelin.hafs.tools;

/**
 * This is a singleton class (useless actually since all the methods are static) to manage global debugging
 * actions. This class is an affordance to save the pain to remember if the program is in "debugging mode".
 */
public class Debug {

	private static Debug instance = null;
	/**
	 * Starts off, so println and print write nothing until enableDebug is called; the flag is
	 * shared by all callers.
	 */
	private static boolean on = false;
		
	static public Debug getInstance() {
		if (instance == null)
			instance = new Debug();
		return instance;
	}
	
	static public void enableDebug() {
		on = true;
	}
	
	static public void disableDebug() {
		on = false;
	}
	
	static public boolean isEnabled() {
		return on;
	}

	static public void println(String msg) {
		if (on)
			System.out.println(msg);
	}
	
	static public void print(String msg) {
		if (on)
			System.out.print(msg);
	}

}
