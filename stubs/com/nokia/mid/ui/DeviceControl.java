/*
 * Stand-in for the phone maker's com.nokia.mid.ui.DeviceControl, which no registry serves.
 * The emulator has no backlight to drive, so setLights does nothing.
 */
package com.nokia.mid.ui;

public class DeviceControl {

	public static void setLights(int num, int level) {
	}
}
