package com.qualerel.freelang.evenbus;

/**
 * Event used to show dialog with information about necessarily space for a new dictionary 
 */
public class EventBusShowNoStorageSpace {

}
