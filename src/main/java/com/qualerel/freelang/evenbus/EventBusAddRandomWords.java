package com.qualerel.freelang.evenbus;

/**
 * Event used to add random words to practice.
 *
 */

public class EventBusAddRandomWords {

}
