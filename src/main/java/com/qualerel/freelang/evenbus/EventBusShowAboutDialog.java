package com.qualerel.freelang.evenbus;

/**
 * Event used to show "About" dialog 
 */
public class EventBusShowAboutDialog {

}
