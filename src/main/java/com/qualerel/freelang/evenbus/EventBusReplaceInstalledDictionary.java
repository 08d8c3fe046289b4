package com.qualerel.freelang.evenbus;

/**
 * Event used to switch to another installed dictionary, named "Source - Destination"
 */
public class EventBusReplaceInstalledDictionary {
	private String dictionaryName;

	public EventBusReplaceInstalledDictionary(String dictionaryName) {
		this.dictionaryName = dictionaryName;
	}

	public String getDictionaryName() {
		return dictionaryName;
	}
}
