package com.miterix.macro.whiteballance;

/**
 * One entry of the effect list: the camera's key and the title shown for it.
 */
public class EffectItem {

	private final String key;
	private final String title;

	public EffectItem(String key, String title) {
		this.key = key;
		this.title = title;
	}

	public String getKey() {
		return key;
	}

	public String getTitle() {
		return title;
	}
}
