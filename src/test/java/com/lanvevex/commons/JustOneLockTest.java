/*
 * Checks that a lock on a key reports the app active only when an earlier lock on that same key
 * exists.
 */
package com.lanvevex.commons;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The single-instance lock that Main takes on the product name. */
public class JustOneLockTest {
    @Test
    public void aSecondInstanceOfTheSameProductFindsItActive() {
        // The nanoTime suffix makes the key new on each run, so the first check on it is expected
        // to be false.
        String key = "JustOneLockTest" + System.nanoTime();
        assertFalse(new JustOneLock(key).isAppActive());
        assertTrue(new JustOneLock(key).isAppActive());
        assertFalse(new JustOneLock(key + "Other").isAppActive());
    }
}
