package com.qualerel.freelang.evenbus;

/**
 * Event used to remove chosen dictionary
 */
public class EventBusUninstallDictionary {

}
