/*
 * Starts or stops a repeating LightsOffTask on a Timer handed in through setTimer, driven by the
 * "screenSaverDisabled" setting: "1" schedules a fresh task, any other value cancels the current
 * one. setTimer must come before the first "1" setting, since scheduling uses that timer.
 */
package com.evtetor.dictaphone.general.beans;

import com.evtetor.dictaphone.general.data.Bean;

import java.util.Timer;

public class ScreenSaverBean extends UiBean implements ScreenSaverControl, Bean {

   /**
    * Schedules the task that keeps the backlight on.
    */
   private Timer timer;

   private LightsOffTask task;

   public final void onSetting(String key, Object value) {
      if ("screenSaverDisabled".equals(key)) {
         if ("1".equals(value)) {
            if (task != null) {
                // Drops the previous task first, so repeated "1" settings do not stack up running
                // tasks.
                cancelTask();
            }
            this.task = new LightsOffTask(this);
            // First run after 15 seconds, then every 15 seconds; cancelling later stops only the
            // task, not the shared timer.
            this.timer.scheduleAtFixedRate(task, 15000, 15000);
         } else {
            cancelTask();
         }
      }
   }

   public final void cancelTask() {
      if (task != null) {
         task.cancel();
         task = null;
      }
   }

   public final void setTimer(Timer timer) {
      this.timer = timer;
   }

   public final boolean onCommand(int keyCode, int gameAction) {
      return false;
   }

   public final boolean onKey(int keyCode) {
      return false;
   }
}
