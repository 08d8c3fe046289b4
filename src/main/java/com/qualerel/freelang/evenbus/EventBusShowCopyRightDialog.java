package com.qualerel.freelang.evenbus;

/**
 * Event used to show copyright dialog
 */
public class EventBusShowCopyRightDialog {

}
