package com.evtetor.dictaphone.general.data;

/**
 * Common type of all beans the factory creates; settings reach a bean as key and value pairs.
 */
public interface Bean {

	/**
	 * Passes a setting to the bean.
	 * @param setting key of the setting
	 * @param value current value of the setting
	 */
	void onSetting(String setting, Object value);

}
