package com.lanvevex.commons.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import org.junit.BeforeClass;
import org.junit.Test;

import com.restfb.types.Album;
import com.trolltech.qt.core.QObject;
import com.trolltech.qt.gui.QApplication;
import com.trolltech.qt.gui.QComboBox;
import com.trolltech.qt.gui.QDialog;
import com.trolltech.qt.gui.QLineEdit;
import com.trolltech.qt.gui.QMessageBox;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QRadioButton;

/** The sharing dialogs as far as they go without a sign-in: Facebook album choice, Twitter PIN. */
public class SocialWidgetsJobsTest {
    @BeforeClass
    public static void qt() {
        QApplication.initialize(new String[0]);
    }

    static <T> List<T> find(QObject root, Class<T> type) {
        List<T> found = new ArrayList<T>();
        for (QObject c : root.children()) {
            if (type.isInstance(c))
                found.add(type.cast(c));
            found.addAll(find(c, type));
        }
        return found;
    }

    private static Album album(String name) {
        Album a = new Album();
        a.setName(name);
        return a;
    }

    @Test
    public void albumChooserWantsANameOrAnExistingAlbum() {
        List<Album> albums = Arrays.asList(album("Holidays"), album("Family"));
        FacebookChooseAlbumWidget w = new FacebookChooseAlbumWidget(albums);
        List<QPushButton> buttons = find(w, QPushButton.class);
        QPushButton ok = buttons.get(0);

        QDialog.answers.add((Consumer<QDialog>) d -> {
            ok.click();
            // the empty name was refused with a message, and the dialog stayed
            assertTrue(QDialog.answers.isEmpty());
            assertTrue(d.isVisible());
        });
        QDialog.answers.add(QMessageBox.StandardButton.Ok);
        assertEquals(QDialog.DialogCode.Rejected.value(), w.exec());

        QDialog.answers.add((Consumer<QDialog>) d -> {
            find(d, QRadioButton.class).get(1).setChecked(true);
            find(d, QComboBox.class).get(0).setCurrentIndex(1);
            ok.click();
        });
        assertEquals(QDialog.DialogCode.Accepted.value(), w.exec());
        assertFalse(w.doCreateNewAlbum());
        assertSame(albums.get(1), w.selectedAlbum());
    }

    @Test
    public void twitterPinIsWhatTheUserTyped() {
        TwitterPINWidget w = new TwitterPINWidget("http://localhost/authorize");
        QDialog.answers.add((Consumer<QDialog>) d -> {
            find(d, QLineEdit.class).get(0).setText("1234567");
            find(d, QPushButton.class).get(0).click();
        });
        assertEquals(QDialog.DialogCode.Accepted.value(), w.exec());
        assertEquals("1234567", w.pin());
    }
}
