package com.unisound.edu.oraleval.sdk.sep15;

/**
 * Stand-in for the oral-evaluation SDK (not the vendor's code): an error of one evaluation. The
 * stand-in only fails at the recording.
 */
public class SDKError {
	/** The microphone (AudioRecord) could not be started or read, or the recording not saved. */
	public static final int AUDIO_RECORD_ERROR = 1;

	public final int code;
	public final Exception exception;

	public SDKError(int code, Exception exception) {
		this.code = code;
		this.exception = exception;
	}

	@Override
	public String toString() {
		return "SDKError [code=" + code + ", exception=" + exception + "]";
	}
}
