/*
 * Carries a single public version number, zero until assigned.
 */
package com.qualerel.freelang.data;

public class DictionaryVersion {

	public DictionaryVersion() {}

	public int version;
	
}
