/*
 * Holds the list of effect items and the index of the selected one, which the adapter reads to
 * highlight a row; the index is not checked against the list size.
 */
package com.miterix.macro.whiteballance;

import java.util.List;

public class EffectsContainer {
	
	private final List<EffectItem> effectItems;
	private int currentIndex;

	public EffectsContainer(List<EffectItem> effectItems, int currentIndex) {
		this.effectItems = effectItems;
		this.currentIndex = currentIndex;
	}
	
	public List<EffectItem> getEffectItems() {
		return effectItems;
	}

	public int getCurrentIndex() {
		return currentIndex;
	}

	public void setCurrentIndex(int currentIndex) {
		this.currentIndex = currentIndex;
	}
}
