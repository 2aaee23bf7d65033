/*
 * Callback contract for one speech recognition pass: start, loudness updates, final result or
 * error.
 */
package com.mivavo.learningkorean.voice;

public interface VoiceRecognitionListener {

    void onStartOfSpeech();

    void onSpeeching(double rmsdB);


    void onResultOfSpeech(double confidence, String message);

    void onErrorOfSpeech(String message);
}
