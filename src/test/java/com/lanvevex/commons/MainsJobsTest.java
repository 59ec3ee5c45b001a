/*
 * Runs Limitation's main inside a QApplication and records the class and title of every top-level
 * window that exists once the event loop processes a queued task, expecting exactly one Limitation
 * window.
 */
package com.lanvevex.commons;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import com.lanvevex.commons.help.Limitation;
import com.lanvevex.commons.products.ProductInfo;
import com.trolltech.qt.gui.QApplication;
import com.trolltech.qt.gui.QWidget;

/** The mains that start a screen on their own: the window they show once the event loop runs. */
public class MainsJobsTest {
    @Test
    public void limitationMainShowsTheGoPremiumDialog() {
        QApplication.initialize(new String[0]);
        final List<String> shown = new ArrayList<String>();
        // Queued before main is called, so it runs only once an event loop handles it. Quitting
        // then lets main return so the assertion can run.
        QApplication.invokeLater(new Runnable() {
            public void run() {
                for (QWidget w : QWidget.topLevelWidgets())
                    shown.add(w.getClass().getSimpleName() + ": " + w.windowTitle());
                QApplication.quit();
            }
        });
        Limitation.main(new String[0]);
        // The expected title is the sample product's name followed by " - go_premium".
        assertEquals("[Limitation: " + ProductInfo.createSample().name() + " - go_premium]", shown.toString());
    }
}
