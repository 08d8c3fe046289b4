/*
 * Holds one translation pair: an id, a source word, its destination word and an int practice flag,
 * with accessors and a readable toString.
 */
package com.qualerel.freelang.data;

public class Word {

	private int id;
	private String sourceWord;
	private String destinationWord;
	private int isInPractice;
	
/**
 * Leaves every field at its default: id 0, both words null, isInPractice 0.
 */
public Word() {}
	
	public Word(int id, String sourceWord, String destinationWord, int isInPractice) {
		
		this.id = id;
		this.sourceWord = sourceWord;
		this.destinationWord = destinationWord;	
		this.isInPractice = isInPractice;
		
	}
	
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getSourceWord() {
		return sourceWord;
	}

	public void setSourceWord(String sourceWord) {
		this.sourceWord = sourceWord;
	}

	public String getDestinationWord() {
		return destinationWord;
	}

	public void setDestinationWord(String destinationWord) {
		this.destinationWord = destinationWord;
	}

	public int getIsInPractice() {
		return isInPractice;
	}

	public void setIsInPractice(int isInPractice) {
		this.isInPractice = isInPractice;
	}
	
	/**
	 * Shows only the two words, omitting id and practice flag; a null word prints as null.
	 */
	@Override
	public String toString() {
		return String.format("Word [source word: %s - destination word: %s]",sourceWord,destinationWord);
	}
}
