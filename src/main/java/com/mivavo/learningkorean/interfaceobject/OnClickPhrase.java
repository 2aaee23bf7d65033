/*
 * Callback asking to play the sound of the phrase at a list position.
 */
package com.mivavo.learningkorean.interfaceobject;

public interface OnClickPhrase {
	public void playSoundPhrase(int position);
}
