/*
 * Maps a format name to a WAVE editor or a format description; only "WAVE" is recognized, and any
 * other name, including null, yields null from both methods.
 */
package audio2;

import audio.WavAudioInfo;
import audio.WaveEditor;

public final class CodecFactory {

	private CodecFactory() {
	}

	public static WaveEditor createEncoder(String formatName) {
		WaveEditor waveEditor = null;
		if ("WAVE".equals(formatName)) {
			waveEditor = new WaveEditor();
		}
		return waveEditor;
	}
	
	public static AudioFormat createFormat(String formatName) {
		AudioFormat format = null;
		if ("WAVE".equals(formatName)) {
			format = new WavAudioInfo();
		}
		return format;
	}

}
