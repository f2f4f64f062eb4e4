/*
 * Stand-in for JSR-135's StopTimeControl, which MicroEmulator 2.0.4 does not serve.
 * Only the members the dictaphone calls; the WAV player of the media stand-in implements it.
 */
package javax.microedition.media.control;

import javax.microedition.media.Control;

public interface StopTimeControl extends Control {

	void setStopTime(long stopTime);
}
