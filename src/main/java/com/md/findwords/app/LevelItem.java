/*
 * Holds one level's data: grid size, theme, and parallel lists of words, coordinate strings and
 * descriptions, where index i of each belongs to the same word, plus the words and coordinate
 * tokens already opened. LevelRepository fills it from a raw resource and the database. Getters
 * return the live lists, so callers that change them change the item.
 */
package com.md.findwords.app;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LevelItem {
	
	private int numCollection;	//f_num_collection
	/**
	 * Comma-separated form as read from the database; openedWordsList holds the same words split
	 * apart.
	 */
	private String openedWords;	//f_opened_words
	// names from raw-files
	private int sizeX;
	private int sizeY;
	private String theme;
	/**
	 * Parallel to coordinates and descriptions; a word's index selects its entry in both.
	 */
	private List<String> words = new ArrayList<>();
	private List<String> coordinates = new ArrayList<>();
	private List<String> descriptions = new ArrayList<>();
	private List<String> openedWordsList = new ArrayList<>();
	/**
	 * Flat list of single tokens: each opened word's coordinate string is split on spaces and all
	 * pieces appended.
	 */
	private List<String> openedCoordinatesList = new ArrayList<>();
	

	private int numLevel;

	public LevelItem(int numCollection, int numLevel) {
		this.numCollection = numCollection;
		this.numLevel = numLevel;
	}
	
	int getNumCollection() {
		return this.numCollection;
	}
	
	String getOpenedWords() {
		return this.openedWords;
	}
	void setOpenedWords(String openedWords) {
		this.openedWords = openedWords;
	}
	
	int getSizeX() {
		return this.sizeX;
	}
	void setSizeX(int sizeX) {
		this.sizeX = sizeX;
	}
	
	int getSizeY() {
		return this.sizeY;
	}
	void setSizeY(int sizeY) {
		this.sizeY = sizeY;
	}
	
	String getTheme() {
		return this.theme;
	}
	void setTheme(String theme) {
		this.theme = theme;
	}
	
	List<String> getWords() {
		return this.words;
	}
	void addWord(String word) {
		this.words.add(word);
	}
	/**
	 * Returns -1 when the word is absent, and the first index when it occurs twice.
	 */
	int getWordIndexOf(String word) {
		return this.words.indexOf(word);
	}
	
	List<String> getCoordinates() {
		return this.coordinates;
	}
	void addCoordinate(String coordinate) {
		this.coordinates.add(coordinate);
	}
	
	List<String> getDescriptions() {
		return this.descriptions;
	}
	void addDescription(String description) {
		this.descriptions.add(description);
	}

	int getNumLevel() {
		return numLevel;
	}

	List<String> getOpenedWordsList() {
		return openedWordsList;
	}
	void addOpenedWord(String word) {
		this.openedWordsList.add(word);
	}
	/**
	 * Appends in array order without checking for words already present.
	 */
	void addOpenedWords(String[] words) {
		Collections.addAll(this.openedWordsList, words);
	}

	List<String> getOpenedCoordinatesList() {
		return this.openedCoordinatesList;
	}
	void addOpenedCoordinate(String coordinate) {
		this.openedCoordinatesList.add(coordinate);
	}
	void addOpenedCoordinates(String[] coordinates) {
		Collections.addAll(this.openedCoordinatesList, coordinates);
	}
}
