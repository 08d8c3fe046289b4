package com.qualerel.freelang.evenbus;

import com.qualerel.freelang.data.Dictionary;

/**
 *
 * Event that informs about dictionary change  
 */
public class EBDictionaryChanged {
	public Dictionary dictionary ;

	/**
	 * Stores the reference as given; null is not rejected.
	 */
	public EBDictionaryChanged(Dictionary dictionary) {
		this.dictionary = dictionary;
	}
	
}
