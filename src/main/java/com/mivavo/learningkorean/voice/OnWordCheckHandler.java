/*
 * Callback that receives a message to show after a word check.
 */
package com.mivavo.learningkorean.voice;

public interface OnWordCheckHandler {
	public void updateUI(final String message);
}
