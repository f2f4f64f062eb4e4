/*
 * Timer task whose run sets device light 0 to level 100; the constructor ignores its bean.
 */
package com.evtetor.dictaphone.general.beans;

import com.nokia.mid.ui.DeviceControl;

import java.util.TimerTask;

final class LightsOffTask extends TimerTask {

   LightsOffTask(ScreenSaverBean bean) {
      super();
   }

   public final void run() {
      DeviceControl.setLights(0, 100);
   }
}
