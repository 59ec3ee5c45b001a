/*
 * Builds the file selection screen: an add/delete bar, a list of chosen files with name, type and
 * size columns, an explanation text and a Next button wired to MainUI. The widget implements
 * AddDelete and passes itself to AddDeleteWidget. It supplies a progress dialog with a cancel
 * flag, file filters and acceptance rules from Main.info, and a hand-off of new files through
 * converter.checkForAddition before they are listed. Changing the current item asks MainUI to load
 * a preview. The Next button can be rewired between starting conversion and showing the
 * end-of-trial screen.
 */
package com.lanvevex.converter.selection;

import com.lanvevex.commons.T;
import com.lanvevex.commons.ui.select.AddDelete;
import com.lanvevex.commons.ui.select.AddDeleteWidget;
import com.lanvevex.commons.ui.select.SelectionTableModel.COLUMNS;
import com.lanvevex.commons.ui.select.SelectionView;
import com.lanvevex.converter.Main;
import com.lanvevex.converter.MainUI;
import com.lanvevex.converter.conversion.parameters.ConvertParameters;
import com.trolltech.qt.core.QModelIndex;
import com.trolltech.qt.core.QSize;
import com.trolltech.qt.gui.QApplication;
import com.trolltech.qt.gui.QGroupBox;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QIcon;
import com.trolltech.qt.gui.QProgressDialog;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QTextBrowser;
import com.trolltech.qt.gui.QVBoxLayout;
import com.trolltech.qt.gui.QWidget;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Widget de sélection des fichiers à convertir
 *
 */
public class SelectWidget extends QWidget implements AddDelete {
	private static final Logger logger = Logger.getLogger(SelectWidget.class);

	private QTextBrowser textBrowser;
	
	/**
	 * Set by the dialog's cancel signal or by on_butCancelScanning_triggered, cleared each time
	 * showProgress runs, and exposed through isCanceled().
	 */
	private boolean isCanceled;

	private AddDeleteWidget addDelWidget;
	
	private MainUI converter;
	private QPushButton butConvert;
	private SelectionView thumbnails;
	
	/**
	 * Created on first use and then reused, so the cancel connection is made only once.
	 */
	private QProgressDialog pd;
	
	// Constructeur
	public SelectWidget(MainUI converter) {
		super(converter);

		String str_Next = T.tr("Next");
		String str_Drop = T.tr("Drop");
		
		this.converter = converter;

		// Ligne d'information
        textBrowser = new QTextBrowser();
        textBrowser.setText(T.tr("EXPLANATION_SELECTION"));
        textBrowser.setMaximumHeight(48);
        
        // ThumbnailsView + barre de controle associée
        List<COLUMNS> lColumns = new ArrayList<COLUMNS>();
        lColumns.add(COLUMNS.FILENAME);
        lColumns.add(COLUMNS.FILETYPE);
        lColumns.add(COLUMNS.FILESIZE);

        thumbnails = new SelectionView(this, lColumns);
        
        // Bouton suivant + "barre" associée
		butConvert = new QPushButton(str_Next);
		butConvert.setIcon(new QIcon("classpath:iconshock/48/next_48.png"));
        butConvert.setMinimumHeight(48);
        butConvert.setIconSize(new QSize(48, 48));
        
        QGroupBox groupboxSelection = new QGroupBox(str_Drop);
        QVBoxLayout layoutSelection = new QVBoxLayout();
        layoutSelection.addWidget(thumbnails);
        groupboxSelection.setLayout(layoutSelection);

        // barre inférieure
        QHBoxLayout hlayout2 = new QHBoxLayout();
        hlayout2.addWidget(textBrowser);
        hlayout2.addWidget(butConvert);
        
		// Disposition du tout
        addDelWidget = new AddDeleteWidget(this);
        
        QVBoxLayout layout = new QVBoxLayout();
        layout.addWidget(addDelWidget);
        layout.addWidget(groupboxSelection);
        layout.addLayout(hlayout2);
        setLayout(layout);
        
        // connect boutons
        butConvert.clicked.connect(converter, "on_butConvert_clicked()");

        // sélection dans le ThumbnailView
        thumbnails.selectionModel().currentChanged.connect(this, "onSelectionChanged(QModelIndex, QModelIndex)");
        // Binds the on_..._clicked and on_..._triggered methods to child signals whose object
        // names match those methods.
        this.connectSlotsByName();
	}
	
	
	private void showProgress(){
		isCanceled = false;
		
        if (pd == null){
    	  	// A range of 0 to 0 makes Qt show a busy indicator, so initProgress and
    	  	// initProgressIndefinite both display the same indefinite dialog.
    	  	pd = new QProgressDialog(T.tr("operation_in_progress"), T.tr("Cancel"), 0, 0);
            pd.setWindowIcon(new QIcon("classpath:iconshock/48/mypc_48.png"));
            pd.setWindowTitle(Main.info.name());
            pd.canceled.connect(this, "cancel()");
        }
        pd.show();
   }
	
	void cancel(){
		isCanceled = true;
		if (pd != null){
			pd.close();
		}		
	}
	
	public void on_previous_clicked(){
		thumbnails.selectPrevious();
	}
	
	public void on_next_clicked(){
		thumbnails.selectNext();
	}
	
	public void onSelectionChanged(QModelIndex qmi1, QModelIndex qmi2) {
        String path = thumbnails.getCurrentPath();
        // When there is no current item, no preview is requested.
        if(path==null) return;
        converter.loadPreview(path);
	}

	public void clearPreview(){
		converter.clearPreview();
	}


	@Override
	public void addToSelection(List<String> fileNames) {
		// The progress dialog is closed before the files are checked and inserted into the list.
		if (pd != null){
			pd.close();
		}
		logger.debug("SelectWidget.addToSelection check");
		
		
		// Only the paths that checkForAddition returns are added to the view.
		List<String> lList = converter.checkForAddition(fileNames);

		logger.debug("SelectWidget.addToSelection");
        thumbnails.addSelection(lList);
	}

	@Override
	public void initProgress() {
		showProgress();
	}

	@Override
	public void initProgressIndefinite() {
		showProgress();
	}

	@Override
	public void endAddToSelection(final List<String> list) {
		// The call is deferred to the Qt event loop, so showSizeSelection runs after the current
		// event has been handled rather than from inside it.
		QApplication.invokeLater(new Runnable(){
			@Override
			public void run() {
				converter.showSizeSelection(list);		
			}
		});
	}

	@Override
	public String buildFilters(){
		return Main.info.buildFilters();
	}
	
	@Override
	public boolean isAccepted(String filename){
		return Main.info.isAccepted(filename);
	}

	/** supprime les éléments sélectionnés */
	public void deleteSelection(){
		thumbnails.deleteSelection();
	}
	
	public void clearSelection(){
		// Clearing works by selecting every row and then reusing the normal delete path.
		thumbnails.selectAll();
		deleteSelection();
	}
	
	public void on_butCancelScanning_triggered(){
		isCanceled = true;
	}


	/** le bouton suivant affiche la fin de période d'essai */
	public void setOnlyRegisterMode() {
		// disconnect() with no arguments removes every receiver of clicked, so the button keeps
		// exactly one handler after the switch.
		butConvert.clicked.disconnect();
		butConvert.clicked.connect(converter, "showEndTrialPeriod()");
	}
	/** le bouton suivant relance la conversion */
	public void removeOnlyRegisterMode() {
		butConvert.clicked.disconnect();
		butConvert.clicked.connect(converter, "on_butConvert_clicked()");
	}


	@Override
	public boolean isCanceled() {
		return isCanceled;
	}


	@Override
	public void updateProgress(int counter) {
		// The counter is not used; processing events keeps the dialog painted and lets its Cancel
		// button set isCanceled during long scans.
		QApplication.processEvents();
	}


	@Override
	public void addFiles(List<String> listArgs) {
		addDelWidget.addFiles(listArgs);
	}


	@Override
	public void addFolder(List<String> listArgs, boolean isRecursive) {
		addDelWidget.addFolder(listArgs, isRecursive);
	}
	
	@Override
    public List<String> selection(){
		return thumbnails.selection();
	}


	@Override
	public String[] getTexts() {
		String[] arrText = new String[]{
				T.tr("Add_photos"),
				T.tr("Add_one_or_many2"),
				T.tr("Add_one_or_many"),
				T.tr("Pick_folder"),
				T.tr("Add_folder"),
				T.tr("Pick_folder_subfolders"),
				T.tr("Add_folder_subfolders"),
				T.tr("Remove"),
				T.tr("Remove_from_selection"),
				T.tr("Remove_from_selection"),
				T.tr("Clear_all"),
				T.tr("Clear_all_selection"),
		};
		
		return arrText;
	}


	public List<String> createPathListForPage(ConvertParameters parameters) {
		List<String> all = thumbnails.selection();
		int current = thumbnails.currentIndex().row();
		
		// Rounds the current row down to the start of its page. For example, with 4 images per
		// page and row 6, begin is 6 - 2 = 4 and rows 4 to 7 are returned, stopping early at the
		// end of the list. nbImagesPerPage must not be zero, or the modulo throws.
		int begin  = current - current % parameters.layoutParams.nbImagesPerPage;
		
		// With no current row, row() is -1, and this guard keeps the start at 0.
		if (begin<0) begin = 0;
		
		List<String> list = new ArrayList<String>();
		for (int i = begin; i < begin + parameters.layoutParams.nbImagesPerPage && i < all.size(); i++) {
			list.add(all.get(i));
		}
		
		return list;
	}


	public void moveDown() {
		thumbnails.moveDown();
	}


	public void moveUp() {
		thumbnails.moveUp();
	}

}
