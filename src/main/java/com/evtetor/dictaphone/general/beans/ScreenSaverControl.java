/*
 * Lets a caller give the screen-saver bean its Timer and cancel its task.
 */
package com.evtetor.dictaphone.general.beans;

import java.util.Timer;

public interface ScreenSaverControl {

   void setTimer(Timer timer);

   void cancelTask();

}
