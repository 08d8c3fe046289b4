package com.qualerel.freelang.evenbus;

/**
 * Event used to hide dialog with information about status of audio downloading 
 */
public class HideDownloadingAudioDialog {

}
