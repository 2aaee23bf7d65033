/*
 * Builds a BaseVoiceRecognizer with the given listener. listen forwards the expected sentence to
 * its start, and stop forwards to its stop.
 */
package com.mivavo.learningkorean.voice;

import android.content.Context;

public class NoPopupVoiceRecognizer {

	private BaseVoiceRecognizer voiceRecognizer;
	public NoPopupVoiceRecognizer(Context context, VoiceRecognitionListener listener) { 
		voiceRecognizer = new BaseVoiceRecognizer(context, listener);
	}

	public void listen(String correctSentence) {
		voiceRecognizer.start(correctSentence);
	}
	
	public void stop() {
		voiceRecognizer.stop();
	}

}
