/*
 * Stand-in for JSR-135's RecordControl, which MicroEmulator 2.0.4 does not serve.
 * Only the members the dictaphone calls; the capture player of the media stand-in implements it.
 */
package javax.microedition.media.control;

import java.io.IOException;
import javax.microedition.media.Control;
import javax.microedition.media.MediaException;

public interface RecordControl extends Control {

	void setRecordLocation(String locator) throws IOException, MediaException;

	void startRecord();

	void stopRecord();

	void commit() throws IOException;

	void reset() throws IOException;
}
