package com.qualerel.freelang.evenbus;

/*
 * Event used to show dialog with information about status of audio installing 
 */
public class ShowInstalingAudioDialog {

}
