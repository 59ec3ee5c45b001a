package com.lanvevex.converter.conversion.page.processings;

import com.trolltech.qt.core.QDate;
import com.trolltech.qt.core.QDateTime;
import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QCalendarWidget;
import com.trolltech.qt.gui.QDateTimeEdit;
import com.trolltech.qt.gui.QDialog;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QLabel;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QVBoxLayout;
import com.trolltech.qt.gui.QWidget;

import java.util.HashMap;

/**
 * This is a widget that allows the user to set the created and modified
 * date and time.
 * <p>
 * Each date has a QDateTimeEdit plus a button that opens a calendar
 * picker; the two are kept in sync.
 */
public class ParamsDateTime extends ProcessingWidget {
    
    /**
     * The calendar is shown inside datepicker_created rather than on this form. Its selection and
     * datetimeedit_created are kept equal by the two *_created change handlers.
     */
    private QCalendarWidget calendar_created;
    private QDateTimeEdit datetimeedit_created;
    private DatePicker datepicker_created;
    private QPushButton butOpenPicker_created;
    
    private QCalendarWidget calendar_modified;
    private QDateTimeEdit datetimeedit_modified;
    private DatePicker datepicker_modified;
    private QPushButton butOpenPicker_modified;
    
    public ParamsDateTime()
    {
        String str_created = com.lanvevex.commons.T.tr("EnterCreated");
        String str_modified = com.lanvevex.commons.T.tr("EnterModified");

        // --- Created Date
        calendar_created = new QCalendarWidget(this);
        datetimeedit_created = new QDateTimeEdit(this);
        // DatePicker puts the calendar into its own layout. The calendar then appears in the
        // dialog even though it was created with this widget as parent.
        datepicker_created = new DatePicker(calendar_created);
        butOpenPicker_created = new QPushButton("...");
        // Keeps the "..." button narrow so it sits right beside the date editor.
        butOpenPicker_created.setMaximumWidth(20);
        
        // --- Modified Date
        calendar_modified = new QCalendarWidget(this);
        datetimeedit_modified = new QDateTimeEdit(this);
        datepicker_modified = new DatePicker(calendar_modified);
        butOpenPicker_modified = new QPushButton("...");
        butOpenPicker_modified.setMaximumWidth(20);
        
        // -- Layout
        Qt.AlignmentFlag[] alignLeft = {Qt.AlignmentFlag.AlignLeft};
        Qt.Alignment flag = new Qt.Alignment();
        flag.set(alignLeft);
        QHBoxLayout hLayoutDate = new QHBoxLayout();
        hLayoutDate.setAlignment(flag);
        hLayoutDate.addWidget(datetimeedit_created);
        hLayoutDate.addWidget(butOpenPicker_created);
        // The trailing stretch keeps the editor and button packed at the left instead of spreading
        // across the row.
        hLayoutDate.addStretch();

        // -- Layout 2, one per date edit/button pair
        QHBoxLayout hLayoutDate2 = new QHBoxLayout();
        hLayoutDate2.setAlignment(flag);
        hLayoutDate2.addWidget(datetimeedit_modified);
        hLayoutDate2.addWidget(butOpenPicker_modified);
        hLayoutDate2.addStretch();

        // -- Main Layout
        QVBoxLayout vlayout = new QVBoxLayout();
        vlayout.addWidget(new QLabel(str_created));
        vlayout.addLayout(hLayoutDate);
        vlayout.addWidget(new QLabel(str_modified));
        vlayout.addLayout(hLayoutDate2);
        vlayout.addStretch();
        addMetadataText(vlayout);
        setLayout(vlayout);
        
        // Events
        // created
        butOpenPicker_created.clicked.connect(this, "openDatePicker_created()");
        // The handlers are connected before the initial setDateTime. That way the editor's first
        // dateChanged already pushes the current date into the calendar.
        calendar_created.selectionChanged.connect(this, "datepickerChanged_created()");
        datetimeedit_created.dateChanged.connect(this, "dateeditChanged_created()");
        // Both editors start at the current date and time until setParams supplies other values.
        datetimeedit_created.setDateTime(QDateTime.currentDateTime());
        
        // modified
        butOpenPicker_modified.clicked.connect(this, "openDatePicker_modified()");
        calendar_modified.selectionChanged.connect(this, "datepickerChanged_modified()");
        datetimeedit_modified.dateChanged.connect(this, "dateeditChanged_modified()");
        datetimeedit_modified.setDateTime(QDateTime.currentDateTime());
    } // end constructor

    /**
     * Get the params
     * @return  the current selections
     */
    @Override
    public HashMap<String, String> getParams() {
        HashMap<String, String> hm = new HashMap<String, String>();
        // Entries are numbered from 1 as fieldN/valueN pairs, with isAnnotation marking the map as
        // annotation data.
        hm.put("isAnnotation", "true");
        hm.put("field1", "Date Created");
        // In exiftool's date form, whatever the editor's display format.
        hm.put("value1", datetimeedit_created.dateTime().toString("yyyy:MM:dd hh:mm:ss"));
        hm.put("field2", "Date Modified");
        hm.put("value2", datetimeedit_modified.dateTime().toString("yyyy:MM:dd hh:mm:ss"));
        return hm;
    }

    /**
     * Set the created and modified dates; a missing value falls back to now.
     * @param params    the param to set
     */
    @Override
    public void setParams(HashMap<String, String> params) {
        // A null map leaves both editors as they are. A missing key instead resets that editor to
        // now.
        if (params == null) {
            return;
        }
        
        String str = params.get("value1");
        QDateTime dateTime;
        if (str == null) {
            dateTime = QDateTime.currentDateTime();
        } else {
            // Read in the form getParams writes them.
            dateTime = QDateTime.fromString(str, "yyyy:MM:dd hh:mm:ss");
        }
        datetimeedit_created.setDateTime(dateTime);
        
        str = params.get("value2");
        if (str == null) {
            dateTime = QDateTime.currentDateTime();
        } else {
            dateTime = QDateTime.fromString(str, "yyyy:MM:dd hh:mm:ss");
        }
        datetimeedit_modified.setDateTime(dateTime);
        
    } // end setParams
    
    // === Created Functions ===
   /**
     * When date picker has a selection change, it changes the date time editor
     * and sets the same date. 
     */
    public void datepickerChanged_created() {
        QDate date = calendar_created.selectedDate();
        // The equality check ends the round trip. Setting the editor fires dateChanged, and that
        // handler finds the calendar already matching, so it sets nothing back.
        if (!date.equals(datetimeedit_created.date())) {
            // setDate replaces only the date part; the editor's time of day is kept.
            datetimeedit_created.setDate(date);
        }
    } // end datepickerChanged_created

    /**
     * When the date editor has a selection change, it changes the date picker
     * and sets the same date. 
     */
    public void dateeditChanged_created() {
        QDate date = datetimeedit_created.date();
        // Same guard as in datepickerChanged_created, working in the other direction.
        if (!date.equals(calendar_created.selectedDate())) {
            calendar_created.setSelectedDate(date);
        }
    } // end dateeditChanged_created
    
    
    /**
     * Open the date picker modal dialog
     * This is when they hit the button that is labeled '...'
     */
    public void openDatePicker_created() {
        // exec blocks until the dialog closes. Calendar picks reach the editor immediately through
        // selectionChanged, so closing never has to apply or discard anything.
        datepicker_created.exec();
    } // end openDatePicker_created

    // === Modified Functions ===
   /**
     * When date picker has a selection change, it changes the date time editor
     * and sets the same date. 
     */
    public void datepickerChanged_modified() {
        QDate date = calendar_modified.selectedDate();
        if (!date.equals(datetimeedit_modified.date())) {
            datetimeedit_modified.setDate(date);
        }
    } // end datepickerChanged_modified

    /**
     * When the date editor has a selection change, it changes the date picker
     * and sets the same date. 
     */
    public void dateeditChanged_modified() {
        QDate date = datetimeedit_modified.date();
        if (!date.equals(calendar_modified.selectedDate())) {
            calendar_modified.setSelectedDate(date);
        }
    } // end dateeditChanged_modified
    
    
    /**
     * Open the date picker modal dialog
     * This is when they hit the button that is labeled '...'
     */
    public void openDatePicker_modified() {
        datepicker_modified.exec();
    } // end openDatePicker_modified

    /**
     * Custom on the fly modal dialog window to display the provided calendar
     * wrapped with a close button.
     */
    private class DatePicker extends QDialog {

        /**
         * Lays out the given calendar above a right-aligned Close button, separated by 12 pixels
         * of spacing. One instance is built per date and reused on every button press.
         */
        public DatePicker(QCalendarWidget calendar) {
            QPushButton butClose = new QPushButton("Close");
            QWidget butCloseWid = new QWidget(this);
            QHBoxLayout hLayout = new QHBoxLayout();
            hLayout.addStretch();
            hLayout.addWidget(butClose);
            butCloseWid.setLayout(hLayout);

            QVBoxLayout mainLayout = new QVBoxLayout();
            mainLayout.addWidget(calendar);
            mainLayout.addSpacing(12);
            mainLayout.addWidget(butCloseWid);
            setLayout(mainLayout);
            setWindowTitle("Pick a date");

            // events
            butClose.clicked.connect(this, "close()");
        } // end constructor
    } // end DatePicker

}
