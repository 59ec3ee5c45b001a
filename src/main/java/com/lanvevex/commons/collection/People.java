package com.lanvevex.commons.collection;

/**
 * A person of the collection, the unit that ThumbView.loadByPeople is meant to show.
 */
public class People {
}
