package com.unisound.edu.oraleval.sdk.sep15;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

/**
 * Stand-in for the oral-evaluation SDK (not the vendor's code): starts evaluations. Each one
 * records 16 kHz mono PCM through android.media.AudioRecord on its own thread, reporting onStart,
 * onVolume and onAudioData, until stop(). Then it writes the recording as a WAV file into the
 * app's cache folder and calls onStop with the file's path and a result whose line score is the
 * share (0 to 100) of 20 ms frames louder than a silence level. There is no speech recognition:
 * the text only goes back in the result.
 */
public class OralEvalSDKFactory {

	/** What to evaluate: the text the pupil reads. */
	public static class StartConfig {
		private final String text;

		public StartConfig(String text) {
			this.text = text;
		}

		public String getText() {
			return text;
		}
	}

	/** Starts recording at once and returns the running evaluation. */
	public static IOralEvalSDK start(Context context, StartConfig config, IOralEvalSDK.ICallback callback) {
		Evaluation evaluation = new Evaluation(new File(context.getCacheDir(), "oraleval"), config.getText(),
				callback);
		new Thread(evaluation, "OralEval").start();
		return evaluation;
	}

	private static class Evaluation implements IOralEvalSDK, Runnable {
		private static final int SAMPLE_RATE = 16000;
		/** 20 ms of 16-bit mono samples. */
		private static final int FRAME_BYTES = SAMPLE_RATE / 50 * 2;
		/** Frames whose RMS amplitude is at most this count as silence. */
		private static final double SILENCE_LEVEL = 1000;

		private final File folder;
		private final String text;
		private final ICallback callback;
		private final CountDownLatch stopped = new CountDownLatch(1);

		Evaluation(File folder, String text, ICallback callback) {
			this.folder = folder;
			this.text = text;
			this.callback = callback;
		}

		@Override
		public void stop() {
			stopped.countDown();
		}

		@Override
		public void run() {
			ByteArrayOutputStream pcm = new ByteArrayOutputStream();
			AudioRecord record = null;
			String json = null;
			String url = null;
			try {
				int bufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
						AudioFormat.ENCODING_PCM_16BIT), FRAME_BYTES * 10);
				record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
						AudioFormat.ENCODING_PCM_16BIT, bufferSize);
				if (record.getState() != AudioRecord.STATE_INITIALIZED) {
					throw new IOException("AudioRecord not initialized");
				}
				record.startRecording();
				callback.onStart(this, 0);
				byte[] buffer = new byte[FRAME_BYTES];
				while (stopped.getCount() > 0) {
					int len = record.read(buffer, 0, buffer.length);
					if (len < 0) {
						throw new IOException("AudioRecord.read returned " + len);
					}
					if (len == 0) {
						continue;
					}
					pcm.write(buffer, 0, len);
					callback.onVolume(this, (int) (rms(buffer, 0, len) * 100 / 32768));
					callback.onAudioData(this, buffer, 0, len);
				}
				record.stop();
				record.release();
				record = null;
				byte[] samples = pcm.toByteArray();
				json = result(samples);
				url = writeWav(samples).getAbsolutePath();
			} catch (Exception e) {
				if (record != null) {
					record.release();
				}
				json = null;
				callback.onError(this, new SDKError(SDKError.AUDIO_RECORD_ERROR, e), null);
				// The session still ends with onStop, once stop() is called.
				try {
					stopped.await();
				} catch (InterruptedException ie) {
					Thread.currentThread().interrupt();
				}
			}
			callback.onStop(this, json, false, url, EndReason.UserAction);
		}

		/** Root mean square of the 16-bit little-endian samples in data[offset, offset + len). */
		private static double rms(byte[] data, int offset, int len) {
			int count = len / 2;
			if (count == 0) {
				return 0;
			}
			double sum = 0;
			for (int i = 0; i < count; i++) {
				int sample = (short) ((data[offset + 2 * i] & 0xff) | (data[offset + 2 * i + 1] << 8));
				sum += (double) sample * sample;
			}
			return Math.sqrt(sum / count);
		}

		/** {"lines":[{"text":..,"score":..}]}, the score being the share of frames above silence. */
		private String result(byte[] samples) throws JSONException {
			int frames = samples.length / FRAME_BYTES;
			int voiced = 0;
			for (int i = 0; i < frames; i++) {
				if (rms(samples, i * FRAME_BYTES, FRAME_BYTES) > SILENCE_LEVEL) {
					voiced++;
				}
			}
			double score = frames == 0 ? 0 : Math.round(voiced * 1000.0 / frames) / 10.0;
			JSONObject line = new JSONObject();
			line.put("text", text);
			line.put("score", score);
			return new JSONObject().put("lines", new JSONArray().put(line)).toString();
		}

		/** Writes the samples as a 16 kHz mono 16-bit WAV file with a new name. */
		private File writeWav(byte[] samples) throws IOException {
			folder.mkdirs();
			File file = new File(folder, "record_" + System.currentTimeMillis() + ".wav");
			ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
			header.put("RIFF".getBytes("US-ASCII")).putInt(36 + samples.length).put("WAVE".getBytes("US-ASCII"));
			header.put("fmt ".getBytes("US-ASCII")).putInt(16).putShort((short) 1).putShort((short) 1)
					.putInt(SAMPLE_RATE).putInt(SAMPLE_RATE * 2).putShort((short) 2).putShort((short) 16);
			header.put("data".getBytes("US-ASCII")).putInt(samples.length);
			FileOutputStream out = new FileOutputStream(file);
			try {
				out.write(header.array());
				out.write(samples);
			} finally {
				out.close();
			}
			return file;
		}
	}
}
