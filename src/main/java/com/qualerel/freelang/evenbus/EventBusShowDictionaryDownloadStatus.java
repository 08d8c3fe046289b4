package com.qualerel.freelang.evenbus;

/**
 * Event is called to update downloading progress text 
 */
public class EventBusShowDictionaryDownloadStatus {

	private String status;

	/**
	 * Stored as given, null included; no setter, so fixed after construction.
	 */
	public EventBusShowDictionaryDownloadStatus(String status) {

		this.status = status;
	}

	public String getStatus() {
		return status;
	}

}
