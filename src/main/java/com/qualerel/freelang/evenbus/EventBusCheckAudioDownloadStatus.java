package com.qualerel.freelang.evenbus;

/**
 * Event is used to check downloading/installing audio information 
 */
public class EventBusCheckAudioDownloadStatus {

}
