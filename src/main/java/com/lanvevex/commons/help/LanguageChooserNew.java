/*
 * Modal three-page first-run dialog: the user picks a display language, then reads two pages of
 * first-steps text. The field step is the index of the page shown in the QStackedWidget. next()
 * and previous() move it one page at a time and update the button labels with it. Leaving page 0
 * stores the chosen language in CommonConfig, reloads translations and fills both text browsers in
 * that language. Leaving page 1 opens the product's welcome URL on a new thread. Next on page 2
 * stores the language again and accepts the dialog. run builds the dialog, preselects the combo
 * entry whose NSISCode matches the given default, and executes it modally.
 */
package com.lanvevex.commons.help;

import com.lanvevex.commons.ABTesting;
import com.lanvevex.commons.CommonConfig;
import com.lanvevex.commons.Icons;
import com.lanvevex.commons.T;
import com.lanvevex.commons.products.ProductInfo;
import com.lanvevex.commons.util.Util;
import com.trolltech.qt.core.QSize;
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

public class LanguageChooserNew extends QDialog {


    /**
     * Current page, from 0 to 2. Only next() and previous() change it, and each then sets the
     * stack's current index from it, so the two stay in step.
     */
    int step=0;
    private QComboBox cmbLanguage;
    private QPushButton butNext;
    private QPushButton butPrevious;
    private QStackedWidget stack;

    private ProductInfo product;
    private QTextBrowser firstSteps;
    private QTextBrowser firstSteps2;



    /**
     * Builds the widgets but shows nothing; run sets the default language and calls exec. Button
     * labels here use whatever language T has loaded at this point, and they are translated again
     * after page 0.
     */
    public LanguageChooserNew(ProductInfo product){
        this.product=product;

        String previous = T.tr("Previous");
        String next     = T.tr("Next");


        stack = new QStackedWidget();


        QLabel logoLabel = new QLabel();
        logoLabel.setPixmap(new QPixmap("classpath:logo.png"));


        cmbLanguage= new QComboBox();

        // English is always listed. The other languages are added in this fixed order, each only
        // when the product's matching flag is set. Each item's text is the enum's toString, which
        // setLanguage and setComboSelection later match against.
        cmbLanguage.addItem(Languages.english.toString(),new QIcon("classpath:uk_small.png"));

        if (product.isSpanishAvailable) cmbLanguage.addItem(Languages.spanish.toString(),new QIcon("classpath:spain_small.png"));

        if (product.isFrenchAvailable)  cmbLanguage.addItem(Languages.french.toString(),new QIcon("classpath:france_small.png"));

        if (product.isGermanAvailable)  cmbLanguage.addItem(Languages.german.toString(),new QIcon("classpath:germany_small.png"));


        if (product.isItalianAvailable)  cmbLanguage.addItem(Languages.italian.toString(),new QIcon("classpath:italy_small.png"));

        if (product.isPortugueseAvailable)   cmbLanguage.addItem(Languages.portuguese.toString(),new QIcon("classpath:brazil_small.png"));

        if (product.isDutchAvailable)  cmbLanguage.addItem(Languages.dutch.toString(),new QIcon("classpath:netherlands_small.png"));

        if (product.isArabAvailable) cmbLanguage.addItem(Languages.arab.toString(),new QIcon("classpath:saudiarabia_small.png"));

        if (product.isRussianAvailable)   cmbLanguage.addItem(Languages.russian.toString(),new QIcon("classpath:russia_small.png"));

        if (product.isJapaneseAvailable)   cmbLanguage.addItem(Languages.japanese.toString(),new QIcon("classpath:japan_small.png"));


        if (product.isKoreanAvailable)   cmbLanguage.addItem(Languages.korean.toString(),new QIcon("classpath:south_korea_small.png"));


        if (product.isChineseAvailable)   cmbLanguage.addItem(Languages.chinese.toString(),new QIcon("classpath:china_small.png"));


        if (product.isTradChineseAvailable)   cmbLanguage.addItem(Languages.tradchinese.toString(),new QIcon("classpath:taiwan_small.png"));


        if (product.isSwedishAvailable)   cmbLanguage.addItem(Languages.swedish.toString(),new QIcon("classpath:sweden_small.png"));


        if (product.isDanishAvailable)   cmbLanguage.addItem(Languages.danish.toString(),new QIcon("classpath:denmark_small.png"));

        if (product.isNorwegianAvailable)   cmbLanguage.addItem(Languages.norwegian.toString(),new QIcon("classpath:norway_small.png"));

        if (product.isFinnishAvailable)   cmbLanguage.addItem(Languages.finnish.toString(),new QIcon("classpath:finland_small.png"));


        butPrevious= new QPushButton();
        butPrevious.setText(previous);
        butPrevious.setIcon(new QIcon("classpath:iconshock/48/back_48.png"));
        butPrevious.setMaximumWidth(120);
        // The clicked signal is connected to the method named by this signature string, so
        // renaming previous() or next() breaks the connection without any compile error.
        butPrevious.clicked.connect(this,"previous()");
        // Starts disabled because the dialog opens on page 0, which has no page before it.
        butPrevious.setEnabled(false);


        butNext= new QPushButton();
        butNext.setText(next);
        butNext.setIcon(new QIcon("classpath:iconshock/48/next_48.png"));
        butNext.setMaximumWidth(120);
        butNext.clicked.connect(this,"next()");


        QWidget wButtons=new QWidget();
        QHBoxLayout layoutButtons = new QHBoxLayout();
        layoutButtons.addStretch();
        layoutButtons.addWidget(butPrevious);
        layoutButtons.addWidget(butNext);
        wButtons.setLayout(layoutButtons);



        QHBoxLayout layoutLogo = new QHBoxLayout();
        layoutLogo.addStretch();
        layoutLogo.addWidget(logoLabel);
        layoutLogo.addStretch();


        // Must run after cmbLanguage is created, because the first page embeds the combo.
        addToStack();

        //everything below logo

        QVBoxLayout mainLayout = new QVBoxLayout();

        mainLayout.addLayout(layoutLogo);

        mainLayout.addWidget(stack);

        mainLayout.addWidget(wButtons);

        setLayout(mainLayout);



        resize(new QSize(550,410));
        setWindowTitle( product.name());
        setWindowIcon(new QIcon(Icons.WINDOW_ICON("")));



    }


    /**
     * Adds the language page, then the first-steps page with its image, then a second text page
     * with its own image. The order of insertion gives the indices 0, 1 and 2 that step follows.
     */
    private void addToStack(){

        String selectLanguage = T.tr("choose_language");
        QLabel label1 = new QLabel(selectLanguage);
        QLabel label2= new QLabel();
        label2.setPixmap(new QPixmap("classpath:firststep.png"));
        QLabel label3= new QLabel();
        label3.setPixmap(new QPixmap("classpath:buyinfo.png"));

        QWidget w1=new QWidget();
        QHBoxLayout l1 = new QHBoxLayout();
        l1.addWidget(label1);
        l1.addWidget(cmbLanguage);
        w1.setLayout(l1);

        firstSteps = new QTextBrowser();
        QWidget w2=new QWidget();
        QHBoxLayout l2 = new QHBoxLayout();
        l2.addWidget(label2);
        l2.addWidget(firstSteps);
        w2.setLayout(l2);

        firstSteps2 = new QTextBrowser();

        QWidget w3=new QWidget();
        QHBoxLayout l3 = new QHBoxLayout();
        l3.addWidget(label3);
        l3.addWidget(firstSteps2);
        w3.setLayout(l3);


        stack.addWidget(w1);
        stack.addWidget(w2);
        stack.addWidget(w3);
    }

    /**
     * Moves back one page. From page 2 it restores the Next button label. From page 1 it disables
     * butPrevious, since page 0 is the first page. At page 0 nothing changes and the stack is
     * simply reset to index 0.
     */
    public void previous(){
        switch(step){
        case 2:
            String next = T.tr("next");
            butNext.setText(next);
            step--;
            break;
        case 1:
            butPrevious.setEnabled(false);
            step--;
            break;
        }

        stack.setCurrentIndex(step);
    }

    

    /**
     * Moves forward one page; on page 2 it finishes and closes instead.
     */
    public void next(){

        switch(step){
        case 2:
            done();
            return;
        case 1:
            // The welcome page opens when leaving page 1, using the language stored on page 0. The
            // Next button shows the ok text because page 2 is the last.
            showWelcomePage();
            String ok = T.tr("ok");
            butNext.setText(ok);
            step++;
            break;
        case 0:
            // The selection is stored before it is read back from CommonConfig, so the
            // translations loaded below and every later T.tr call use the new language.
            setLanguage();
            butPrevious.setEnabled(true);
            step++;

            String language=CommonConfig.instance().language();
            T.loadProperties(language);

            // Only when the product's tinyurl equals this literal does ABTesting get the registry
            // folder and then the install report with the language.
            if ("contenta-converter.com".equals(product.tinyurl)){
                ABTesting.set(product.registryDir);
                ABTesting.installs(language);
            }

            
            // The button labels were translated in the constructor's language, so they are fetched
            // again now that the chosen language is loaded.
            String previous = T.tr("Previous");
            String next     = T.tr("Next");
            butNext.setText(next);
            butPrevious.setText(previous);



            String fStep,fStep2;
            // Picks the translation keys for the product: first one literal tinyurl, then two
            // ProductInfo checks, otherwise generic keys. The first test that matches wins.
            if ("contenta-videobrowser.com".equals(product.tinyurl)){
                fStep= T.tr("first_steps_video_browser");
                fStep2= T.tr("first_steps2_video_browser");
            } else if (ProductInfo.isContentaVideoConverter(product.tinyurl)){
                fStep= T.tr("first_steps_video_converter");
                fStep2= T.tr("first_steps2_video_converter");
            } else if (ProductInfo.isContentaAudioConverter(product.tinyurl)){
                fStep= T.tr("first_steps_audio_converter");
                fStep2= T.tr("first_steps2_audio_converter");
            } else{
                fStep= T.tr("first_stepsB");
                fStep2= T.tr("first_steps2B");
            }

            // Every %%%PRODUCT%%% placeholder in both texts is replaced by the product name, e.g.
            // "Start %%%PRODUCT%%%" with the name X becomes "Start X".
            fStep=fStep.replaceAll("%%%PRODUCT%%%",product.name());
            fStep2=fStep2.replaceAll("%%%PRODUCT%%%",product.name());

            firstSteps.setText(fStep);
            firstSteps2.setText(fStep2);

            break;
        
        }
        
        stack.setCurrentIndex(step);

    }

    /**
     * Builds the welcome link for the current language on this thread and opens it on a new one,
     * so the dialog does not wait for Util.openLink.
     */
    public void showWelcomePage(){

        final String welcomeURL=product.getWelcomeURL2(CommonConfig.instance().language());
        
        new Thread(new Runnable(){public void run(){Util.openLink(welcomeURL);}}).start();
    }
    
    /**
     * Stores the combo selection once more, then closes with an accepted result, which ends the
     * exec call in run.
     */
    public void done(){
        setLanguage();
        accept();
    }
    
    /**
     * Finds the Languages constant whose display name equals the combo text and stores its toCode
     * value. If no constant matches, the configured language is left unchanged.
     */
    private void setLanguage(){
        
        String language=cmbLanguage.currentText();
        for (Languages l:Languages.values()) if (l.toString().equals(language)){
            CommonConfig.instance().setLanguage(l.toCode());
            break;
        }
    }
    
    /**
     * Blocks until the dialog closes, because exec runs a modal event loop. defaultLanguage is an
     * NSISCode string; for example "1036" selects Français when the product offers it.
     */
    public static void run(ProductInfo product,String defaultLanguage){
        LanguageChooserNew newDialog = new LanguageChooserNew(product);
        newDialog.setDefaultLanguage(defaultLanguage);
        newDialog.setModal(true);
        newDialog.exec();
        
    }
    
    private void setDefaultLanguage(String defaultLanguage){
        
        // A null or empty default keeps the combo on its first item, English.
        if (defaultLanguage==null||defaultLanguage.length()==0) return;
        
        for (Languages language:Languages.values()){
            // The loop does not stop at a match, but every NSISCode is distinct, so at most one
            // selection is made.
            if (language.NSISCode().equals(defaultLanguage)){
                setComboSelection(language);
            }
        }
      
        
        
    }
    
    /**
     * Selects the first combo row whose text equals the language's display name. A language the
     * product does not offer has no row, so the current selection stays.
     */
    private void setComboSelection(Languages language){

        for (int i=0;i<cmbLanguage.count();i++){
            if (language.toString().equals(cmbLanguage.itemText(i))){
                cmbLanguage.setCurrentIndex(i);
                return;
            }
        }
    }
    
    /**
     * Languages the dialog can offer. toString is the display name shown in the combo and used to
     * find the selection, toCode is the value setLanguage stores in CommonConfig, and NSISCode is
     * matched against run's defaultLanguage. Each constant must override both abstract methods.
     * Display names must stay unique, because setLanguage stops at the first match.
     */
    public enum Languages{
        english{
            public String toString(){
                return "English";
            }
            public String toCode(){
                return "en";
            }
            public String NSISCode(){
                return "1033";
            }
        },
        french{
            public String toString(){
                return "Français";
            }
            public String toCode(){
                return "fr";
            }
            public String NSISCode(){
                return "1036";
            }
        }
        ,
        spanish{
            public String toString(){
                return "Español";
            }
            public String toCode(){
                return "es";
            }
            public String NSISCode(){
                return "1034";
            }
        },
        german{
            public String toString(){
                return "Deutsch";
            }
            public String toCode(){
                return "de";
            }
            public String NSISCode(){
                return "1031";
            }
        },
        italian{
            public String toString(){
                return "Italiano";
            }
            public String toCode(){
                return "it";
            }
            public String NSISCode(){
                return "1040";
            }
        },
        japanese{
            public String toString(){
                return "日本語";
            }
            public String toCode(){
                return "jp";
            }
            public String NSISCode(){
                return "1041";
            }
        },
        swedish{
            public String toString(){
                return "Svenska";
            }
            public String toCode(){
                return "sv";
            }
            public String NSISCode(){
                return "1053";
            }
        },
        arab{
            public String toString(){
                return "العربية";
            }
            public String toCode(){
                return "ar";
            }
            public String NSISCode(){
                return "1025";
            }
        },
        dutch{
            public String toString(){
                return "Nederlands";
            }
            public String toCode(){
                return "nl";
            }
            public String NSISCode(){
                return "1043";
            }
        },
        portuguese{
            public String toString(){
                return "Português";
            }
            public String toCode(){
                return "pt";
            }
            public String NSISCode(){
                return "1046";
            }
        },
        turkish{
            public String toString(){
                return "Turkish";
            }
            public String toCode(){
                return "tu";
            }
            public String NSISCode(){
                return "1055";
            }
        },
        russian{
            public String toString(){
                return "Русский";
            }
            public String toCode(){
                return "ru";
            }
            public String NSISCode(){
                return "1049";
            }
        },
        chinese{
            public String toString(){
                return "中文";
            }
            public String toCode(){
                return "cn";
            }
            public String NSISCode(){
                return "2052";
            }
        },
        tradchinese{
            public String toString(){
                return "繁體字";
            }
            public String toCode(){
                return "tn";
            }
            public String NSISCode(){
                return "1028";
            }
        },
        korean{
            public String toString(){
                return "한국어";
            }
            public String toCode(){
                return "ko";
            }
            public String NSISCode(){
                return "1042";
            }
        },
        danish{
            public String toString(){
                return "Dansk";
            }
            public String toCode(){
                return "da";
            }
            public String NSISCode(){
                return "1030";
            }
        },
        norwegian{
            public String toString(){
                return "Norsk";
            }
            public String toCode(){
                return "no";
            }
            public String NSISCode(){
                return "1044";
            }
        },
        finnish{
            public String toString(){
                return "Suomi";
            }
            public String toCode(){
                return "fi";
            }
            public String NSISCode(){
                return "1035";
            }
        };
        /**
         * Short code that setLanguage writes to CommonConfig, e.g. "fr" for french.
         */
        public abstract String toCode();
        /**
         * Numeric code held as text and compared with run's defaultLanguage in setDefaultLanguage.
         */
        public abstract String NSISCode();


    }




}
