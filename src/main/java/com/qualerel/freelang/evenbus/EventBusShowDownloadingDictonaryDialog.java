package com.qualerel.freelang.evenbus;

/**
 * Event used to show or hide the dictionary downloading dialog
 */
public class EventBusShowDownloadingDictonaryDialog {
	private boolean visibility;

	public EventBusShowDownloadingDictonaryDialog(boolean visibility) {
		this.visibility = visibility;
	}

	public boolean isVisibility() {
		return visibility;
	}
}
