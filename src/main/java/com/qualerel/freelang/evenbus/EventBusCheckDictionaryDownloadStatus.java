package com.qualerel.freelang.evenbus;

/**
 * Event is used to ask about downloading/installing dictionary progress.
 */
public class EventBusCheckDictionaryDownloadStatus {

}
