/*
 * Records a microphone clip for one phrase into a cache file named from the phrase text, and plays
 * that clip back. The constructor sets isRecorded from whether the file lookup returns a file.
 * start and stop drive the MediaRecorder. playSoundRecorded, stopPlayRecorded and release handle
 * the single MediaPlayer while holding a lock on this object. The owner should call release when
 * done, to free both.
 */
package com.mivavo.learningkorean.object;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;

import mivavo.lib.common.UtilStorage;

import java.io.File;
import java.io.FileInputStream;
import java.util.Locale;

public class Recorder {
	/**
	 * Non-null only between a successful start and the next stop or release; start does nothing
	 * while it is set.
	 */
	private MediaRecorder mRecorder = null;
	Context context;
	String name;
	/**
	 * isRecording follows a running recorder; isRecorded means a clip file is expected to exist
	 * for this phrase.
	 */
	boolean isRecording = false;
	boolean isRecorded = false;
	private MediaPlayer mp3Sound;

	public Recorder(Context context, String name) {
		this.context = context;
		this.name = name;
		// The lookup passes the same folder parts and file name that start writes to, so a clip
		// from an earlier session counts as recorded.
		File mp3File = UtilStorage.getCacheFile(context,
				".awabe.learnlanguages" + File.separator + "recorder",
				getFileName());
		if (mp3File != null) {
			isRecorded = true;
		} else {
			isRecorded = false;
		}
	}

	public boolean isRecording() {
		return isRecording;
	}

	public void setRecording(boolean isRecording) {
		this.isRecording = isRecording;
	}

	public boolean isRecorded() {
		return isRecorded;
	}

	public void setRecorded(boolean isRecorded) {
		this.isRecorded = isRecorded;
	}

	/**
	 * Only starts when no recorder exists; when no file can be made, or prepare or start fails, the
	 * recorder is released and dropped and recording stays false.
	 */
	public void start() {
		if (mRecorder == null) {
			mRecorder = new MediaRecorder();
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			File outFile = UtilStorage.createCacheFile(context,
					1048576L, ".awabe.learnlanguages",
					"recorder", getFileName(), false);
			if (outFile != null) {
				mRecorder.setOutputFile(outFile.getAbsolutePath());
				try {
					mRecorder.prepare();
					mRecorder.start();
					setRecording(true);
				} catch (Exception e) {
					mRecorder.release();
					mRecorder = null;
				}
			} else {
				mRecorder.release();
				mRecorder = null;
			}
		}
	}

	/**
	 * Marks the phrase as recorded even when no recorder was running or stop threw. The recorder is
	 * released, so start can record again.
	 */
	public void stop() {
		if (mRecorder != null) {
			try {
				mRecorder.stop();
			} catch (Exception ex) {

			}
			mRecorder.release();
			mRecorder = null;
		}

		setRecording(false);
		setRecorded(true);
	}

	/**
	 * Returns the peak amplitude MediaRecorder reports since the previous call, or 0 when no
	 * recorder is running, so a polling level meter reads silence after stop.
	 */
	public double getAmplitude() {
		return (mRecorder != null) ? mRecorder.getMaxAmplitude()
				: 0;
	}

	/**
	 * For example "What's up-now?" becomes "what's up-now?", then "whats up-now", then
	 * "whats_up_now". Different phrases can map to one name, such as "Hi!" and "hi", and then
	 * share one clip file.
	 */
	private String getFileName() {
		// drop ? ' . , ! and turn spaces, dashes and slashes into underscores
		String fileName = name.trim().toLowerCase(Locale.getDefault())
				.replace("?", "").replace("'", "");
		fileName = fileName.trim().replace(".", "").trim().trim()
				.replace(",", "").trim().trim().replace("!", "").trim();
		if (fileName.contains(" "))
			fileName = fileName.replace(" ", "_");
		if (fileName.contains("-"))
			fileName = fileName.replace("-", "_");
		if (fileName.contains("/"))
			fileName = fileName.replace("/", "_");
		return fileName;
	}

	/**
	 * Drops the player so the next playSoundRecorded builds a new one; errors from release are
	 * ignored.
	 */
	public void stopPlayRecorded() {
		synchronized (this) {
			try {
				if (mp3Sound != null) {
					mp3Sound.release();
				}
			} catch (Exception e) {
			}
			mp3Sound = null;
		}
	}

	/**
	 * Reuses the existing player after reset, or makes a new one, then loads the phrase's clip
	 * through a file descriptor and starts it. Returns the clip length in milliseconds from
	 * getDuration, or 0 when a step threw, because the catch releases and drops the player.
	 */
	public int playSoundRecorded() {
		synchronized (this) {
			try {
				if (mp3Sound != null) {
					mp3Sound.reset();
				} else {
					mp3Sound = new MediaPlayer();
				}
				File mp3File = UtilStorage.getCacheFile(context,
						".awabe.learnlanguages" + File.separator
								+ "recorder", getFileName());
				if (mp3File != null) {
					// The finally closes the stream whether or not setDataSource throws.
					FileInputStream fis = new FileInputStream(mp3File);
					try {
						mp3Sound.setDataSource(fis.getFD());
					} finally {
						fis.close();
					}
					mp3Sound.prepare();
					mp3Sound.start();
				}
			} catch (Exception e) {
				mp3Sound.release();
				mp3Sound = null;
			}
		}

		return mp3Sound != null ? mp3Sound.getDuration() : 0;
	}

	/**
	 * Frees the player under the lock, then the recorder outside it. It does not stop a running
	 * recording first and leaves isRecording and isRecorded unchanged.
	 */
	public void release() {
		synchronized (this) {
			if (mp3Sound != null) {
				try {
					mp3Sound.release();
				} catch (Exception e) {
				}
				mp3Sound = null;
			}
		}
		if (mRecorder != null) {
			try {
				mRecorder.release();
			} catch (Exception ex) {

			}
			mRecorder = null;
		}
	}
}
