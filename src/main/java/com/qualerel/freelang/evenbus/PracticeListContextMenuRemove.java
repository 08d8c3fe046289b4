package com.qualerel.freelang.evenbus;

/**
 * Event used to remove chosen by user words from practice
 */
public class PracticeListContextMenuRemove {

}
