/*
 * Wraps a public, initially null list of Dictionary entries.
 */
package com.qualerel.freelang.data;

import java.util.ArrayList;

public class Dictionaries {

	public Dictionaries(){}
	
	public ArrayList<Dictionary> dictionaries;
}
