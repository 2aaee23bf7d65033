package com.mivavo.learningkorean.voice;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

/**
 * The speaking test's microphone control: a round button that is shown for the speaking test, rises
 * while listening, swells with the voice level and goes down or hides afterwards.
 */
public class Speaker {

	private View speakerView;
	private boolean voicing = false;

	/**
	 * The activity is not kept. The button stays hidden until show.
	 */
	public Speaker(Activity activity, View speakerView) {
		this.speakerView = speakerView;
		speakerView.setVisibility(View.GONE);
	}

	public void setColorDefault(int color) {
		GradientDrawable circle = new GradientDrawable();
		circle.setShape(GradientDrawable.OVAL);
		circle.setColor(color);
		speakerView.setBackground(circle);
	}

	public void show() {
		// Cancels a running hide, so its end action cannot hide the button again once it is shown.
		speakerView.animate().cancel();
		speakerView.setAlpha(1f);
		speakerView.setTranslationY(0);
		speakerView.setVisibility(View.VISIBLE);
	}

	public void moveUp(int duration) {
		// Rises by its own height; before layout getHeight is 0, so the button does not move.
		speakerView.animate().translationY(-speakerView.getHeight()).setDuration(duration);
	}

	public void moveDown(int duration) {
		voicing = false;
		speakerView.animate().translationY(0).setDuration(duration);
	}

	public boolean isVoicing() {
		return voicing;
	}

	public void setVoicing(boolean voicing) {
		this.voicing = voicing;
	}

	/**
	 * Swells the button with the voice level (about -2.5 when quiet, up to about 10).
	 */
	public void update(double level) {
		// A level of -2.5 or lower gives scale 1, and 7.5 gives 1.5. Anything higher is capped at
		// 1.5.
		float scale = (float) (1 + Math.min(0.5, Math.max(0, level + 2.5) * 0.05));
		speakerView.setScaleX(scale);
		speakerView.setScaleY(scale);
	}

	public void stop() {
		voicing = false;
		// -2.5 resets the scale to exactly 1.
		update(-2.5);
	}

	public void hideAnimation(int duration) {
		voicing = false;
		speakerView.animate().alpha(0f).setDuration(duration).withEndAction(new Runnable() {
			@Override
			public void run() {
				speakerView.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Hides the button after the system recognition screen, where it never rose.
	 */
	public void hideAnimationForGgSpeak(int duration) {
		hideAnimation(duration);
	}
}
