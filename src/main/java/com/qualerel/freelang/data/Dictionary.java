/*
 * Describes one dictionary as a plain data record: language pair, author, group, file names,
 * install and audio status, sizes, version and a dictionary URL. Jackson binds it through its
 * private fields, while the accessors expose the same fields under other names, such as
 * getSourceLanguage for source. The full constructor fills every field and derives tableName from
 * the language pair; the no-argument constructor keeps the field defaults.
 */
package com.qualerel.freelang.data;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonAutoDetect.Visibility;

/**
 * Lets Jackson bind the private fields directly by their own names, such as source, group and
 * dictionaryUrl.
 */
@JsonAutoDetect(fieldVisibility = Visibility.ANY)
public class Dictionary {

	private String id;
	/**
	 * These defaults hold only for objects made by the no-argument constructor, for instance keys
	 * absent from JSON; the full constructor overwrites every field.
	 */
	private String fileName = "0";
	private String reversedDictionaryFileName = "0";
	private String source;
	private String destination;
	private String author;
	private String group;
	
	//Status
	private int instaled = 0;
	private int origin = 1;
	//Audio
	private int audioAvability = 0;
	private String audioUrl = "0";
	private String wordsCount = "0";
	private int audioCount = 0;
	//Zip
	private String dictionaryUrl;
	private int version = 0;
	
	private String audioSize = "0";
	private String dictionarySize;
	/**
	 * Derived from source plus destination through unescapeString in the full constructor; the
	 * setters for source and destination do not refresh it.
	 */
	private String tableName = "0";

	public Dictionary() {}
	
	/**
	 * Parameter names differ from the fields they fill: opositeDictionaryFileName goes to
	 * reversedDictionaryFileName, totalWord to wordsCount, totalAudio to audioCount and csvURI to
	 * dictionaryUrl.
	 */
	public Dictionary(String id,String fileName,String opositeDictionaryFileName,String source, 
					  String destination, String author, String group,int instaled,int origin, int audioAvability, 
					  String audioURL, String totalWord,int totalAudio, String csvURI,int version, String audioSize, String dictionarySize) {
		
		this.id = id;
		this.fileName = fileName;
		this.reversedDictionaryFileName = opositeDictionaryFileName;
		this.source = source;
		this.destination = destination;
		this.author = author;
		this.group = group;
		this.instaled = instaled;
		this.origin = origin;
		this.audioAvability = audioAvability;
		this.audioUrl = audioURL;
		this.wordsCount = totalWord;
		this.audioCount = totalAudio;
		this.dictionaryUrl = csvURI;
		this.version = version;
		this.audioSize = audioSize;
		this.dictionarySize = dictionarySize;
		// Concatenation turns a null source or destination into the text null, so this never
		// passes null; e.g. English (UK) and Old-Norse give EnglishUKOldNorse.
		this.tableName = unescapeString(this.source + this.destination);
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public String getAudioSize() {
		return audioSize;
	}
	
	public void setAudioSize(String audioSize) {
		this.audioSize = audioSize;
	}

	/**
	 * Returns only fileName, so a dictionary built without one prints as 0.
	 */
	@Override
	public String toString() {
		return this.fileName;
	}
	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getOpositeDictionaryFileName() {
		return reversedDictionaryFileName;
	}

	public void setOpositeDictionaryFileName(String opositeDictionaryFileName) {
		this.reversedDictionaryFileName = opositeDictionaryFileName;
	}	
	
	public String getSourceLanguage() {
		return source;
	}
	
	public void setSourceLanguage(String sourceLanguage) {
		this.source = sourceLanguage;
	}
	
	public String getDestinationLanguage() {
		return destination;
	}
	
	public void setDestinationLanguage(String destinationLanguage) {
		this.destination = destinationLanguage;
	}
	
	public String getAuthor() {
		return author;
	}
	
	public void setAuthor(String author) {
		this.author = author;
	}
	
	public String getGroupName() {
		return group;
	}
	
	public void setGroupName(String groupName) {
		this.group = groupName;
	}
	
	public int getInstaled() {
		return instaled;
	}
	
	public void setInstaled(int instaled) {
		this.instaled = instaled;
	}
	
	public int getOrigin() {
		return origin;
	}
	
	public void setOrigin(int origin) {
		this.origin = origin;
	}
	
	public int getAudioAvability() {
		return audioAvability;
	}

	public void setAudioAvability(int audioAvability) {
		this.audioAvability = audioAvability;
	}
	
	public String getAudioURL() {
		return audioUrl;
	}
	
	public void setAudioURL(String audioURL) {
		this.audioUrl = audioURL;
	}	
	
	public String getTotalWords() {
		return wordsCount;
	}
	
	public void setTotalWords(String totalWords) {
		this.wordsCount = totalWords;
	}
	
	public int getTotalAudio() {
		return audioCount;
	}
	
	public void setTotalAudio(int totalAudio) {
		this.audioCount = totalAudio;
	}
	
	public String getCsvURI() {
		return dictionaryUrl;
	}
	
	public void setCsvURI(String csvURI) {
		this.dictionaryUrl = csvURI;
	}
	
	public String getDictionarySize() {
		return dictionarySize;
	}

	public void setDictionarySize(String dictionarySize) {
		this.dictionarySize = dictionarySize;
	}
	
	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	/**
	 * Strips apostrophes, parentheses, spaces, dots and hyphens from the name, returning null for
	 * null input and an empty string when nothing else is left.
	 */
	public String unescapeString(String name){
		String nameUnescape = null;

		if (name != null) {
			// The dot uses replace, not replaceAll, because as a regex it would match every
			// character; the parentheses sit in a character class for the same reason.
			nameUnescape = name.replaceAll("'", "").replaceAll("[()]", "").replace(" ", "").replace(".", "").replaceAll("-", "");
		}
		
		return nameUnescape;
	}
}
