package com.lanvevex.commons.observer;

/**
 * A view told by its Subject that the subject has changed.
 */
public interface Observer {

	void update(Subject subject);
}
