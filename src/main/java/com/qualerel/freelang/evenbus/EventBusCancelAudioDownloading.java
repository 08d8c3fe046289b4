package com.qualerel.freelang.evenbus;

/**
 * Event used to inform that audio downloading was canceled 
 */
public class EventBusCancelAudioDownloading {

}
