/*
 * Collects string keys for extras passed between screens, each value equal to its constant's name.
 * EXTRA_PHRASE_ENTRY and EXTRA_PHRASE_ENTRY_POS match the Def constants of the same name, so
 * either class's key reaches the same extra.
 */
package com.mivavo.learningkorean.common;

public class DefMessage {
	public static final String EXTRA_PHRASE_ENTRY = "EXTRA_PHRASE_ENTRY";
	public static final String EXTRA_PHRASE_OF_SEARCH = "EXTRA_PHRASE_OF_SEARCH";
	public static final String EXTRA_PHRASE_ENTRY_POS = "EXTRA_PHRASE_ENTRY_POS";
	public static final String EXTRA_PHRASE_RAN2_ENTRY = "EXTRA_PHRASE_RAN2_ENTRY";
	public static final String EXTRA_PHRASE_RAN3_ENTRY = "EXTRA_PHRASE_RAN3_ENTRY";
	public static final String EXTRA_PHRASE_RAN4_ENTRY = "EXTRA_PHRASE_RAN4_ENTRY";
	
	public static final String EXTRA_PHRASE_LIST_DATA	= "EXTRA_PHRASE_LIST_DATA";
	
	public static final String EXTRA_POSITION_PHRASE_ENTRY	= "EXTRA_POSITION_PHRASE_ENTRY";
}
