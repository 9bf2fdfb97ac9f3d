package com.unisound.edu.oraleval.sdk.sep15;

/**
 * Stand-in for the oral-evaluation SDK (not the vendor's code): one running evaluation, started
 * by {@link OralEvalSDKFactory#start}. It records from the device's microphone until
 * {@link #stop()} and then reports a result computed from the recorded samples; it does no speech
 * recognition.
 */
public interface IOralEvalSDK {

	/**
	 * Ends the recording. onStop follows once, on the SDK's thread, also after an error. Calling
	 * it again does nothing.
	 */
	void stop();

	/** Events of one evaluation. All of them arrive on the SDK's own thread. */
	interface ICallback {
		/** Recording has started; track is always 0 (one mono track). */
		void onStart(IOralEvalSDK sdk, int track);

		/** Loudness of the latest block of samples, 0 to 100. */
		void onVolume(IOralEvalSDK sdk, int volume);

		/** A block of recorded 16 kHz 16-bit mono PCM (little-endian). */
		void onAudioData(IOralEvalSDK sdk, byte[] data, int offset, int len);

		/** The microphone could not be opened or read. ofe is always null (no offline engine). */
		void onError(IOralEvalSDK sdk, SDKError err, OfflineSDKError ofe);

		/**
		 * The evaluation has ended. jsonResult is {"lines":[{"text":..,"score":..}]} with a score
		 * of 0 to 100, and url is the path of the WAV file of the recording; both are null when
		 * the session ended in an error. isOffline is always false.
		 */
		void onStop(IOralEvalSDK sdk, String jsonResult, boolean isOffline, String url, EndReason endReason);
	}

	/** Errors of an offline engine; the stand-in has none, so it never reports one. */
	enum OfflineSDKError {
	}

	/** Why an evaluation ended. */
	enum EndReason {
		/** stop() was called. */
		UserAction
	}
}
