package com.qualerel.freelang.evenbus;

/**
 * Event used to inform that dictionary downloading was canceled 
 */
public class EventBusCancelDictionaryDownloading {

}
