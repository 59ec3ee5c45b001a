/*
 * Opens the help dialogs the way their entry points do and scripts them through QDialog.answers,
 * where each queued entry answers the next dialog shown. The language tests change the stored
 * language, so they save it in language first, and restore drops unused answers and puts back both
 * the stored language and the loaded translations. Qt and the configuration folders are set once
 * for the class.
 */
package com.lanvevex.commons.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static standin.server.LocalVendor.find;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.lanvevex.commons.CommonConfig;
import com.lanvevex.commons.T;
import com.lanvevex.commons.products.ProductInfo;
import com.trolltech.qt.core.QObject;
import com.trolltech.qt.gui.QApplication;
import com.trolltech.qt.gui.QComboBox;
import com.trolltech.qt.gui.QDialog;
import com.trolltech.qt.gui.QPushButton;

/** The help dialogs as their mains open them: first-start language wizard, go-premium and files-left panels. */
public class HelpDialogsJobsTest {
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void qt() throws Exception {
        QApplication.initialize(new String[0]);
        CommonConfig.instance().setInstallDir(new File("stubs/install").getAbsolutePath());
        CommonConfig.instance().setTempFolder(tmp.newFolder("temp").getPath());
    }

    /**
     * Stays null in tests that keep the language, and restore then leaves the language alone.
     */
    private String language;

    @After
    public void restore() {
        // Clears leftover answers so they cannot answer a later test's dialog.
        QDialog.answers.clear();
        if (language != null) {
            CommonConfig.instance().setLanguage(language);
            // Reloads the translations as well, otherwise T.tr would keep the text of the language
            // the wizard stored.
            T.loadProperties(language);
        }
    }


    @Test
    public void languageWizardStoresThePreselectedDutch() {
        language = CommonConfig.instance().language();
        String[] shown = new String[1];
        // An answer can be a Consumer that is run with the dialog: this one records the
        // preselected combo text and clicks the last button three times to walk the wizard to its
        // end.
        QDialog.answers.add((Consumer<QDialog>) d -> {
            shown[0] = find(d, QComboBox.class).get(0).currentText();
            List<QPushButton> buttons = find(d, QPushButton.class);
            QPushButton next = buttons.get(buttons.size() - 1);
            next.click();
            next.click();
            next.click();
        });

        // With this code as the second argument, the wizard is expected to preselect Dutch and to
        // store its code once finished.
        LanguageChooser.run(ProductInfo.getContentaConverter("4.5", false), "1043", false);

        assertEquals(LanguageChooser.Languages.dutch.toString(), shown[0]);
        assertEquals(LanguageChooser.Languages.dutch.toCode(), CommonConfig.instance().language());
    }

    @Test
    public void closedLanguageWizardKeepsTheLanguage() {
        language = CommonConfig.instance().language();
        CommonConfig.instance().setLanguage("fr");
        // With the last argument true and no answers queued, the stored fr must survive.
        LanguageChooser.run(ProductInfo.getContentaConverter("4.5", false), "1043", true);
        assertEquals("fr", CommonConfig.instance().language());
    }

    @Test
    public void limitationAndFilesLeftPanelsForTheSampleProduct() {
        ProductInfo info = ProductInfo.createSample();
        Limitation limitation = new Limitation(info);
        limitation.show();
        assertTrue(limitation.windowTitle().startsWith(info.name() + " - "));
        // The second button must hide the dialog.
        find(limitation, QPushButton.class).get(1).click();
        assertFalse(limitation.isVisible());

        // A null second argument still builds the panel, which must show two buttons.
        LimitationNumberFiles files = new LimitationNumberFiles(info, null);
        files.show();
        assertTrue(files.isVisible());
        assertEquals(2, find(files, QPushButton.class).size());
    }
}
