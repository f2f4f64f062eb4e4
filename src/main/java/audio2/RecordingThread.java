/*
 * Runs AudioRecorder.startRecordingNow off the caller's thread and reports any exception to the
 * recorder's listeners as a "recordError" event.
 */
package audio2;

final class RecordingThread extends Thread {

	private final AudioRecorder recorder;

	RecordingThread(AudioRecorder recorder) {
		this.recorder = recorder;
	}

	public final void run() {
		try {
			AudioRecorder.startRecordingNow(recorder);
		} catch (Exception e) {
			AudioRecorder.notifyListeners(recorder, "recordError", "Exception while recording: " + e);
		}
	}

}
