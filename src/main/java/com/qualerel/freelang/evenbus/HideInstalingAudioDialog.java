package com.qualerel.freelang.evenbus;

/*
 * Event used to hide dialog with information about status of audio installing
 */
public class HideInstalingAudioDialog {
	private String dictionaryFileName;

	public HideInstalingAudioDialog(String dictionaryFileName) {
		this.dictionaryFileName = dictionaryFileName;
	}
}
