/*
 * Pairs a recognition result string with a flag that marks failure.
 */
package com.mivavo.learningkorean.voice;

public class ListenResult {
	public boolean isError = false;
	public String result = "";
	public ListenResult(boolean isError, String result)
	{
		this.isError = isError;
		this.result = result;
	}
}
