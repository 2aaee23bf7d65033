package mivavo.lib.awabeapp;

import java.util.ArrayList;

/**
 * Shared static state with no locking; set and read appList on one thread.
 */
public class DefAwabeApp {
	/**
	 * The "more apps" list, loaded once by the base activities; null until then.
	 */
	public static ArrayList<AppEntry> appList = null;
}
