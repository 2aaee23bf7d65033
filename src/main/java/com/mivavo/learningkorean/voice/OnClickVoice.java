/*
 * Callback asking to start voice input for the item at a position.
 */
package com.mivavo.learningkorean.voice;

public interface OnClickVoice {
	public void startVoice(int position);
}
