/*
 * A modal wizard first asks for the interface language and then, unless onlyLanguage is set, shows
 * two information pages. The Languages enum ties each language's display name (its toString, which
 * is also the combo text) to the code stored in CommonConfig and to the numeric code that run's
 * defaultLanguage is matched against. The step field indexes the three stack pages and drives next
 * and previous. Leaving the first page saves the language and reloads translations, so the later
 * pages and buttons appear in the chosen language. Display strings are the only link between the
 * combo box and the enum.
 */
package com.lanvevex.commons.help;

import com.lanvevex.commons.CommonConfig;
import com.lanvevex.commons.T;
import com.lanvevex.commons.products.ProductInfo;
import com.trolltech.qt.gui.QApplication;
import com.trolltech.qt.gui.QComboBox;
import com.trolltech.qt.gui.QDialog;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QIcon;
import com.trolltech.qt.gui.QLabel;
import com.trolltech.qt.gui.QPixmap;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QStackedWidget;
import com.trolltech.qt.gui.QTextBrowser;
import com.trolltech.qt.gui.QVBoxLayout;
import com.trolltech.qt.gui.QWidget;

public class LanguageChooser extends QDialog {

    /**
     * Each constant overrides toString, so its display name is both what the combo box shows and
     * what setLanguage and setComboSelection match against.
     */
    public enum Languages {

        english {
            @Override
            public String toString() {
                return "English";
            }

            @Override
            public String toCode() {
                // Code written to CommonConfig, and the same code that HelpActions uses for its
                // language actions.
                return "en";
            }

            @Override
            public String NSISCode() {

                // Numeric code compared with the defaultLanguage string in setDefaultLanguage.
                return "1033";
            }
        },

        french {
            @Override
            public String toString() {
                return "Français";
            }

            @Override
            public String toCode() {
                return "fr";
            }

            @Override
            public String NSISCode() {
                return "1036";
            }

        },

        spanish {
            @Override
            public String toString() {
                return "Español";
            }

            @Override
            public String toCode() {
                return "es";
            }

            @Override
            public String NSISCode() {

                return "1034";
            }
        },

        german {
            @Override
            public String toString() {
                return "Deutsch";
            }

            @Override
            public String toCode() {
                return "de";
            }

            @Override
            public String NSISCode() {

                return "1031";
            }
        },

        italian {
            @Override
            public String toString() {
                return "Italiano";
            }

            @Override
            public String toCode() {
                return "it";
            }

            @Override
            public String NSISCode() {

                return "1040";
            }
        },

        japanese {
            @Override
            public String toString() {
                return "日本語";
            }

            @Override
            public String toCode() {
                return "jp";
            }

            @Override
            public String NSISCode() {

                return "1041";
            }
        },

        swedish {
            @Override
            public String toString() {
                return "Svenska";
            }

            @Override
            public String toCode() {
                return "sv";
            }

            @Override
            public String NSISCode() {

                return "1053";
            }
        },

        arab {
            @Override
            public String toString() {
                return "العربية";
            }

            @Override
            public String toCode() {
                return "ar";
            }

            @Override
            public String NSISCode() {

                return "1025";
            }
        },

        dutch {
            @Override
            public String toString() {
                return "Nederlands";
            }

            @Override
            public String toCode() {
                return "nl";
            }

            @Override
            public String NSISCode() {

                return "1043";
            }
        },

        portuguese {
            @Override
            public String toString() {
                return "Português";
            }

            @Override
            public String toCode() {
                return "pt";
            }

            @Override
            public String NSISCode() {

                return "1046";
            }
        },
        turkish {
            @Override
            public String toString() {
                return "Turkish";
            }

            @Override
            public String toCode() {
                return "tu";
            }

            @Override
            public String NSISCode() {

                return "1055";
            }
        },
        russian {
            @Override
            public String toString() {
                return "Русский";
            }

            @Override
            public String toCode() {
                return "ru";
            }

            @Override
            public String NSISCode() {

                return "1049";
            }
        },

        chinese {
            @Override
            public String toString() {
                return "中文";
            }

            @Override
            public String toCode() {
                return "cn";
            }

            @Override
            public String NSISCode() {

                return "1028";
            }
        };

        /**
         * Value persisted by setLanguage.
         */
        public abstract String toCode();

        /**
         * Exact string that setDefaultLanguage compares with its argument, so each constant's
         * value should stay distinct.
         */
        public abstract String NSISCode();

    }

    /**
     * Index of the visible stack page, from 0 (language) to 2 (buy info), kept in step with
     * stack.setCurrentIndex.
     */
    int step = 0;
    private QComboBox cmbLanguage;
    private QPushButton butNext;
    private QPushButton butPrevious;
    private QStackedWidget stack;
    private ProductInfo product;
    private QTextBrowser firstSteps;
    private QTextBrowser firstSteps2;
    /**
     * When true, the dialog is accepted after the language page and the information pages are
     * skipped.
     */
    private boolean onlyLanguage;

    /**
     * Constructor
     * 
     * @param product
     * @param onlyLanguage
     */
    public LanguageChooser(ProductInfo product, boolean onlyLanguage) {
        this.product = product;
        this.onlyLanguage = onlyLanguage;

        // tool tips & text
        String str_previous = T.tr("Previous");
        String str_next = T.tr("Next");

        stack = new QStackedWidget();

        // logo

        QLabel lblLogo = new QLabel();
        lblLogo.setPixmap(new QPixmap("classpath:logo.png"));

        // combo language
        cmbLanguage = new QComboBox();
        // English is always added first, so it stays selected unless setDefaultLanguage picks
        // another entry. The other languages are added only when the product flags them, and
        // always in this fixed order.
        cmbLanguage.addItem(Languages.english.toString());
        if (product.isSpanishAvailable) {
            cmbLanguage.addItem(Languages.spanish.toString());
        }
        if (product.isFrenchAvailable) {
            cmbLanguage.addItem(Languages.french.toString());
        }
        if (product.isGermanAvailable) {
            cmbLanguage.addItem(Languages.german.toString());
        }
        if (product.isItalianAvailable) {
            cmbLanguage.addItem(Languages.italian.toString());
        }
        if (product.isPortugueseAvailable) {
            cmbLanguage.addItem(Languages.portuguese.toString());
        }
        if (product.isDutchAvailable) {
            cmbLanguage.addItem(Languages.dutch.toString());
        }

        if (product.isSwedishAvailable) {
            cmbLanguage.addItem(Languages.swedish.toString());
        }
        if (product.isJapaneseAvailable) {
            cmbLanguage.addItem(Languages.japanese.toString());
        }
        if (product.isArabAvailable) {
            cmbLanguage.addItem(Languages.arab.toString());
        }
        if (product.isChineseAvailable) {
            cmbLanguage.addItem(Languages.chinese.toString());
        }

        if (product.isRussianAvailable) {
            cmbLanguage.addItem(Languages.russian.toString());
        }

        // previous
        butPrevious = new QPushButton();
        butPrevious.setText(str_previous);
        butPrevious.setIcon(new QIcon("classpath:iconshock/48/back_48.png"));
        butPrevious.setMaximumWidth(120);
        // The Qt Jambi signal is connected by its slot signature string, which must match the
        // public method name exactly.
        butPrevious.clicked.connect(this, "previous()");
        // Disabled on the first page, because there is no earlier page to return to.
        butPrevious.setEnabled(false);

        // next
        butNext = new QPushButton();
        butNext.setText(str_next);
        butNext.setIcon(new QIcon("classpath:iconshock/48/next_48.png"));
        butNext.setMaximumWidth(120);
        butNext.clicked.connect(this, "next()");

        // OK button on the bottom
        QWidget ok = new QWidget();
        QHBoxLayout okLayout = new QHBoxLayout();
        okLayout.addStretch();
        okLayout.addWidget(butPrevious);
        okLayout.addWidget(butNext);

        ok.setLayout(okLayout);

        // Needs cmbLanguage, so it must come after the combo box is built.
        addToStack();

        // put together
        QVBoxLayout mainLayout = new QVBoxLayout();
        mainLayout.addWidget(lblLogo);
        mainLayout.addWidget(stack);
        mainLayout.addWidget(ok);

        setLayout(mainLayout);
        setWindowTitle(product.name());
        setWindowIcon(new QIcon("classpath:iconshock/48/mypc_48.png"));
    }

    /**
     * The pages are added in the order language, first steps and buy info, which gives indexes 0,
     * 1 and 2 and matches the values of step. The two text browsers stay empty until next() fills
     * them after a language is chosen.
     */
    private void addToStack() {

        String str_choose_language = T.tr("choose_language");

        QLabel label = new QLabel(str_choose_language);

        QLabel label2 = new QLabel();
        label2.setPixmap(new QPixmap("classpath:firststep.png"));

        QLabel label3 = new QLabel();
        label3.setPixmap(new QPixmap("classpath:buyinfo.png"));

        // page 1
        QWidget wLanguage = new QWidget();
        QHBoxLayout languageLayout = new QHBoxLayout();
        languageLayout.addWidget(label);
        languageLayout.addWidget(cmbLanguage);

        wLanguage.setLayout(languageLayout);

        // page 2
        firstSteps = new QTextBrowser();

        QWidget wFirstSteps = new QWidget();
        QHBoxLayout firstStepsLayout = new QHBoxLayout();
        firstStepsLayout.addWidget(label2);
        firstStepsLayout.addWidget(firstSteps);

        wFirstSteps.setLayout(firstStepsLayout);

        // page 3 buy information
        firstSteps2 = new QTextBrowser();

        QWidget wBuyInfo = new QWidget();
        QHBoxLayout buyInfoLayout = new QHBoxLayout();
        buyInfoLayout.addWidget(label3);

        buyInfoLayout.addWidget(firstSteps2);
        wBuyInfo.setLayout(buyInfoLayout);

        stack.addWidget(wLanguage);
        stack.addWidget(wFirstSteps);
        stack.addWidget(wBuyInfo);
    }

    /**
     * On step 0 nothing changes except re-showing page 0. Going back from page 2 restores the Next
     * label that next() replaced with "ok".
     */
    public void previous() {

        switch (step) {

        case 1:
            butPrevious.setEnabled(false);
            step--;
            break;
        case 2:

            butNext.setText(T.tr("next"));
            step--;
            break;

        }
        stack.setCurrentIndex(step);
    }

    /**
     * Advances one page. Step 0 saves the language and localizes the rest, step 1 turns Next into
     * OK, and step 2 finishes.
     */
    public void next() {
        switch (step) {

        case 0:
            // Stored before loadProperties below, so the translations load for the newly chosen
            // language.
            setLanguage();

            butPrevious.setEnabled(true);

            step++;

            if (onlyLanguage) {
                // With onlyLanguage the dialog is accepted right after the language page.
                done();
            }

            T.loadProperties(CommonConfig.instance().language());

            String str_previous = T.tr("Previous");
            String str_next = T.tr("Next");

            butNext.setText(str_next);
            butPrevious.setText(str_previous);

            String str_first_steps = T.tr("first_steps");
            // Every %%%PRODUCT%%% placeholder in the translated text becomes the product name.
            str_first_steps = str_first_steps.replaceAll("%%%PRODUCT%%%", product.name());

            String str_steps_2 = T.tr("first_steps2");
            str_steps_2 = str_steps_2.replaceAll("%%%PRODUCT%%%", product.name());

            firstSteps.setText(str_first_steps);
            firstSteps2.setText(str_steps_2);

            break;

        case 1:

            // The last page relabels Next as OK, and pressing it again reaches case 2.
            butNext.setText(T.tr("ok"));
            step++;

            break;
        case 2:
            // Returns early, so setCurrentIndex is skipped once the dialog is accepted.
            done();
            return;
        }
        stack.setCurrentIndex(step);
    }

    public void done() {
        // Saves the selection again, so both the onlyLanguage path and the end of the wizard
        // persist it before accept ends exec.
        setLanguage();

        this.accept();
        
    }

    private void setLanguage() {
        // Maps the display text back to an enum constant. If no constant matches, the stored
        // language is left unchanged.
        String lg = cmbLanguage.currentText();

        for (Languages l : Languages.values()) {
            if (l.toString().equals(lg)) {
                CommonConfig.instance().setLanguage(l.toCode());
                break;
            }

        }
    }

    public static void run(ProductInfo product, String defaultLanguage, boolean onlyLanguage) {
        // The default is applied after construction, because the combo box must already hold its
        // entries. exec blocks until the dialog is accepted or closed.
        LanguageChooser lc = new LanguageChooser(product, onlyLanguage);
        lc.setDefaultLanguage(defaultLanguage);
        lc.setModal(true);
        lc.exec();
    }

    /**
     * The whole wizard, as the converters show it on their first start.
     */
    public static void run(ProductInfo product, String defaultLanguage) {
        // Shows every page, because onlyLanguage is false.
        run(product, defaultLanguage, false);
    }

    private void setDefaultLanguage(String defaultLanguage) {
        // A null or empty default keeps English selected.
        if (defaultLanguage == null || defaultLanguage.length() == 0)
            return;

        for (Languages l : Languages.values()) {
            // Example: "1043" equals dutch's NSISCode, so "Nederlands" is selected if the product
            // offers Dutch, and otherwise the selection is unchanged.
            if (l.NSISCode().equals(defaultLanguage)) {
                setComboSelection(l);
            }

        }

    }

    private void setComboSelection(Languages language) {

        // Linear search by display text, which stops at the first matching entry. If there is no
        // match, the current selection stays.
        for (int index = 0; index < cmbLanguage.count(); index++) {
            if (language.toString().equals(cmbLanguage.itemText(index))) {
                cmbLanguage.setCurrentIndex(index);
                return;
            }

        }

    }

    public static void main(String[] args) {

        // Qt must be initialized before any widget is created.
        QApplication.initialize(args);

        // Runs the full wizard for a sample product with a default of "1043".
        LanguageChooser.run(ProductInfo.getContentaConverter("4.5", false), "1043", false);

        QApplication.exec();
    }
}
