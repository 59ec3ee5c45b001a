package com.lanvevex.commons.observer;

/**
 * Something that tells its observers when it changes.
 */
public interface Subject {

	void addObserver(Observer observer);

	void removeObserver(Observer observer);
}
