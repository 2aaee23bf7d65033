/*
 * Wraps one lazily created SpeechRecognizer and forwards its callbacks to a
 * VoiceRecognitionListener: readiness, sound level, a readable error text or the result. start
 * records the expected sentence, and onResults later scores each hypothesis against it with
 * similarity, so start must come before any result. stop cancels without releasing the recognizer,
 * so the next start reuses it.
 */
package com.mivavo.learningkorean.voice;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import com.mivavo.learningkorean.common.Def;

import java.util.ArrayList;

/**
 * Listens through android.speech.SpeechRecognizer, with no popup, in the learning language and
 * reports to the listener how close the best result comes to the expected sentence.
 */
public class BaseVoiceRecognizer implements RecognitionListener {

	private Context context;
	private VoiceRecognitionListener listener;
	private SpeechRecognizer speechRecognizer;
	private String correctSentence = "";

	public BaseVoiceRecognizer(Context context, VoiceRecognitionListener listener) {
		this.context = context;
		this.listener = listener;
	}

	/**
	 * Starts a new listening session; one still running is cancelled first.
	 */
	public void start(String correctSentence) {
		this.correctSentence = correctSentence;
		if (speechRecognizer == null) {
			// SpeechRecognizer must be created and used from the main thread, so start has to be
			// called there.
			speechRecognizer = SpeechRecognizer.createSpeechRecognizer(context);
			speechRecognizer.setRecognitionListener(this);
		} else {
			speechRecognizer.cancel();
		}
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Def.getLanguageCodeLearning(context));
		intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, context.getPackageName());
		// Asking for up to three hypotheses lets onResults pick the one closest to the expected
		// text rather than only the top-ranked one.
		intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 3);
		speechRecognizer.startListening(intent);
	}

	public void stop() {
		if (speechRecognizer != null) {
			speechRecognizer.cancel();
		}
	}

	/**
	 * How alike two sentences are, from 0 to 1 (1 for the same text): one less the edit distance
	 * over the longer length, ignoring case and extra spaces.
	 */
	public static double similarity(String a, String b) {
		// Normalising first makes "Hello  World " and "hello world" identical, which gives 1.0.
		String s1 = a.toLowerCase().trim().replaceAll("\\s+", " ");
		String s2 = b.toLowerCase().trim().replaceAll("\\s+", " ");
		int longer = Math.max(s1.length(), s2.length());
		if (longer == 0) {
			return 1.0;
		}
		// Levenshtein distance kept in one row: costs[j] is the distance between the first i
		// characters of s1 and the first j of s2, and diagonal saves the previous row's costs[j-1]
		// before it is overwritten.
		int[] costs = new int[s2.length() + 1];
		for (int j = 0; j <= s2.length(); j++) {
			costs[j] = j;
		}
		for (int i = 1; i <= s1.length(); i++) {
			int diagonal = costs[0];
			costs[0] = i;
			for (int j = 1; j <= s2.length(); j++) {
				int above = costs[j];
				int change = s1.charAt(i - 1) == s2.charAt(j - 1) ? 0 : 1;
				costs[j] = Math.min(Math.min(costs[j - 1], above) + 1, diagonal + change);
				diagonal = above;
			}
		}
		// The distance never exceeds the longer length, so the result stays in 0..1. For example,
		// "abc" against "abd" has distance 1, giving (3-1)/3 ≈ 0.67, and "abc" against "" gives 0.
		return (longer - costs[s2.length()]) / (double) longer;
	}

	@Override
	public void onReadyForSpeech(Bundle params) {
		listener.onStartOfSpeech();
	}

	@Override
	public void onBeginningOfSpeech() {
	}

	@Override
	public void onRmsChanged(float rmsdB) {
		listener.onSpeeching(rmsdB);
	}

	@Override
	public void onBufferReceived(byte[] buffer) {
	}

	@Override
	public void onEndOfSpeech() {
	}

	@Override
	public void onError(int error) {
		String message;
		switch (error) {
		case SpeechRecognizer.ERROR_NO_MATCH:
			message = "No match";
			break;
		case SpeechRecognizer.ERROR_SPEECH_TIMEOUT:
			message = "No speech input";
			break;
		case SpeechRecognizer.ERROR_NETWORK:
		case SpeechRecognizer.ERROR_NETWORK_TIMEOUT:
			message = "Network error";
			break;
		case SpeechRecognizer.ERROR_AUDIO:
			message = "Audio recording error";
			break;
		case SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS:
			message = "No permission to record";
			break;
		case SpeechRecognizer.ERROR_RECOGNIZER_BUSY:
			message = "Recognizer busy";
			break;
		default:
			message = "Recognition error";
			break;
		}
		listener.onErrorOfSpeech(message);
	}

	@Override
	public void onResults(Bundle results) {
		ArrayList<String> texts = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
		// An empty result set is reported as a no-match error, so the listener gets either an
		// error or a result.
		if (texts == null || texts.isEmpty()) {
			onError(SpeechRecognizer.ERROR_NO_MATCH);
			return;
		}
		String best = texts.get(0);
		// Starting below 0 makes the first hypothesis win at least once, and the strict comparison
		// keeps the earlier, higher-ranked text on ties.
		double bestSimilarity = -1;
		for (String text : texts) {
			double current = similarity(correctSentence, text);
			if (current > bestSimilarity) {
				bestSimilarity = current;
				best = text;
			}
		}
		listener.onResultOfSpeech(bestSimilarity, best);
	}

	@Override
	public void onPartialResults(Bundle partialResults) {
	}

	@Override
	public void onEvent(int eventType, Bundle params) {
	}
}
