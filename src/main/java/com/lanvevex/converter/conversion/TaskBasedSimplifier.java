/*
 * Builds a launcher screen: a logo, a prompt, an icon-mode list of task entries, and a bottom row
 * with a checkbox and Previous/Next buttons. Choosing an entry calls changePage, which turns the
 * entry's row index into one action on the shared MainUI, so the constructor's item order and the
 * switch cases must stay aligned. Both buttons only forward to MainUI: Next through next(),
 * Previous through a direct connection.
 */
package com.lanvevex.converter.conversion;

import com.lanvevex.commons.T;
import com.lanvevex.converter.MainUI;
import com.trolltech.qt.core.QSize;
import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QCheckBox;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QIcon;
import com.trolltech.qt.gui.QLabel;
import com.trolltech.qt.gui.QListView;
import com.trolltech.qt.gui.QListWidget;
import com.trolltech.qt.gui.QListWidgetItem;
import com.trolltech.qt.gui.QPixmap;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QStackedWidget;
import com.trolltech.qt.gui.QVBoxLayout;
import com.trolltech.qt.gui.QWidget;

public class TaskBasedSimplifier extends QWidget {

	int step = 0;
	QListWidget launcherWidget;
	QCheckBox chkAlways;
	QPushButton butNext;
	QStackedWidget stack;
	/**
	 * Main window that receives every call this panel makes: changePage, next and the Previous
	 * button all go to it.
	 */
	MainUI ui;
	private QPushButton butPrevious;

	public TaskBasedSimplifier(MainUI ui) {
		this.ui = ui;
		String next = T.tr("Next");

		launcherWidget = new QListWidget();
		launcherWidget.setSpacing(1);
		launcherWidget.setIconSize(new QSize(76, 76));
		launcherWidget.setWrapping(true);
		launcherWidget.setViewMode(QListView.ViewMode.IconMode);

		launcherWidget.setFlow(QListView.Flow.LeftToRight);
		// Every entry gets the same 170x120 cell, and with wrapping on and LeftToRight flow the
		// cells fill a line and then continue on the next. For example, a viewport about 520
		// pixels wide fits three per line (3 × 170 = 510).
		launcherWidget.setGridSize(new QSize(170, 120));
		launcherWidget.setWordWrap(true);

		stack = new QStackedWidget();
		QLabel logo = new QLabel();
		logo.setPixmap(new QPixmap("classpath:logo.png"));
		chkAlways = new QCheckBox();
		chkAlways.setText(T.tr("Always_show_me_ALL"));
		butNext = new QPushButton();
		butNext.setText(next);
		butNext.setIcon(new QIcon("classpath:iconshock/48/next_48.png"));
		butNext.setMinimumHeight(48);
		butNext.setIconSize(new QSize(48, 48));
		butNext.setMaximumWidth(120);
		// The slot is named by its Java signature as a string, so renaming next() breaks this link
		// at runtime rather than at compile time.
		butNext.clicked.connect(this, "next()");
		
		String previous = T.tr("Previous");
		butPrevious = new QPushButton(previous);
		butPrevious
				.setIcon(new QIcon("classpath:iconshock/48/back_48.png"));
		butPrevious.setMinimumHeight(48);
		butPrevious.setIconSize(new QSize(48, 48));
		
	
		// Each item built with launcherWidget as parent is appended, so creation order fixes the
		// rows changePage switches on: this is row 0, Convert row 1, and so on down to Only
		// organize at row 10. Inserting or moving an item here shifts every later case.
		QListWidgetItem doAllItem = new QListWidgetItem(launcherWidget);
		doAllItem.setIcon(new QIcon(
				"classpath:iconshock/48/photographer_48.png"));
		doAllItem.setText(T.tr("Do_all"));
		doAllItem.setToolTip(T.tr("Do_all"));
		// setFlags replaces the item's flags with just these two, so entries can be picked but not
		// edited, checked or dragged.
		doAllItem.setFlags(Qt.ItemFlag.ItemIsSelectable,
				Qt.ItemFlag.ItemIsEnabled);

		QListWidgetItem convertItem = new QListWidgetItem(launcherWidget);
		convertItem.setIcon(new QIcon(
				"classpath:iconshock/48/photographer_48.png"));
		convertItem.setText(T.tr("Convert"));
		convertItem.setToolTip(T.tr("Convert"));
		convertItem.setFlags(Qt.ItemFlag.ItemIsSelectable,
				Qt.ItemFlag.ItemIsEnabled);

		QListWidgetItem convertEffectsItem = new QListWidgetItem(launcherWidget);
		convertEffectsItem.setIcon(new QIcon(
				"classpath:iconshock/48/photographer_48.png"));
		convertEffectsItem.setText(T.tr("Convert_with_effects"));
		convertEffectsItem.setToolTip(T.tr("Convert_with_effects"));
		convertEffectsItem.setFlags(Qt.ItemFlag.ItemIsSelectable,
				Qt.ItemFlag.ItemIsEnabled);
		
		
		QListWidgetItem rawItem = new QListWidgetItem(launcherWidget);
		rawItem.setIcon(new QIcon(
				"classpath:iconshock/48/colors_48.png"));
		rawItem.setText(T.tr("ProcessConvertRAWs"));
		rawItem.setToolTip(T.tr("ProcessConvertRAWs"));
		rawItem.setFlags(Qt.ItemFlag.ItemIsSelectable,
				Qt.ItemFlag.ItemIsEnabled);
		
		QListWidgetItem renameOrganizeItem = new QListWidgetItem(launcherWidget);
		renameOrganizeItem.setIcon(new QIcon(
				"classpath:iconshock/48/reporter_write_48.png"));
		
		renameOrganizeItem.setText(T.tr("Convert_rename_organize"));
		renameOrganizeItem.setToolTip(T.tr("Convert_rename_organize"));
		renameOrganizeItem.setFlags(Qt.ItemFlag.ItemIsSelectable,
				Qt.ItemFlag.ItemIsEnabled);
		
		QListWidgetItem shareItem = new QListWidgetItem(launcherWidget);
		shareItem.setIcon(new QIcon(
				"classpath:iconshock/48/group_48.png"));
		
		shareItem.setText(T.tr("Share_Online"));
		shareItem.setToolTip(T.tr("Share_Online"));
		shareItem.setFlags(Qt.ItemFlag.ItemIsSelectable,
				Qt.ItemFlag.ItemIsEnabled);
		
		QListWidgetItem pdfItem = new QListWidgetItem(launcherWidget);
		pdfItem.setIcon(new QIcon(
				"classpath:pdf.png"));
		
		pdfItem.setText(T.tr("MakePDF"));
		pdfItem.setToolTip(T.tr("MakePDF"));
		pdfItem.setFlags(Qt.ItemFlag.ItemIsSelectable,
				Qt.ItemFlag.ItemIsEnabled);
		
		//WATERMARK
		QListWidgetItem watermarkItem = new QListWidgetItem(launcherWidget);
		watermarkItem.setIcon(new QIcon(
				"classpath:iconshock/48/library_zoom_48.png"));
		watermarkItem.setText(T.tr("Watermark"));
		watermarkItem.setToolTip(T.tr("Watermark"));
		watermarkItem.setFlags(Qt.ItemFlag.ItemIsSelectable,
				Qt.ItemFlag.ItemIsEnabled);
		
		//METADATA
		QListWidgetItem metadataItem = new QListWidgetItem(launcherWidget);
		metadataItem.setIcon(new QIcon(
				"classpath:iconshock/48/handwrite_message_48.png"));
		metadataItem.setText(T.tr("Metadata"));
		metadataItem.setToolTip(T.tr("Metadata"));
		metadataItem.setFlags(Qt.ItemFlag.ItemIsSelectable,
				Qt.ItemFlag.ItemIsEnabled);
		

		QListWidgetItem renameItem = new QListWidgetItem(launcherWidget);
		renameItem.setIcon(new QIcon(
				"classpath:iconshock/48/document_save_48.png"));
		renameItem.setText(T.tr("Only rename"));
		renameItem.setToolTip(T.tr("Only rename"));
		renameItem.setFlags(Qt.ItemFlag.ItemIsSelectable,
				Qt.ItemFlag.ItemIsEnabled);
		QListWidgetItem organizeItem = new QListWidgetItem(launcherWidget);
		organizeItem.setIcon(new QIcon(
				"classpath:iconshock/48/photo_gallery_48.png"));
		organizeItem.setText(T.tr("Only organize"));
		organizeItem.setToolTip(T.tr("Only organize"));
		organizeItem.setFlags(Qt.ItemFlag.ItemIsSelectable,
				Qt.ItemFlag.ItemIsEnabled);

		QWidget bottom = new QWidget();
		QHBoxLayout bottomL = new QHBoxLayout();
		bottomL.addWidget(chkAlways);
		// The stretch pushes both buttons to the right edge and keeps the checkbox at the left.
		bottomL.addStretch();
		bottomL.addWidget(butPrevious);
		bottomL.addWidget(butNext);
		bottom.setLayout(bottomL);

		QHBoxLayout toplayout = new QHBoxLayout();
		// Equal stretches on both sides keep the logo horizontally centred.
		toplayout.addStretch();
		toplayout.addWidget(logo);
		toplayout.addStretch();

		QHBoxLayout launcherLayout = new QHBoxLayout();
		launcherLayout.addWidget(launcherWidget);

		QVBoxLayout lay = new QVBoxLayout();
		lay.addLayout(toplayout);
		lay.addWidget(new QLabel(T.tr("What_do_you_task")));
		lay.addLayout(launcherLayout);
		lay.addWidget(bottom);
		setLayout(lay);

		butPrevious.clicked.connect(ui, "previous()");
		// Connected only after every item exists, so filling the list above calls no main-window
		// action. As with the buttons, renaming changePage or changing its parameter types breaks
		// the string-named slot at runtime.
		launcherWidget.currentItemChanged.connect(this,
				"changePage(QListWidgetItem , QListWidgetItem)");
		doAllItem.setSelected(true);
	}

	// Each launcher row selects the matching workflow in the main window
	protected void changePage(QListWidgetItem current, QListWidgetItem previous) {
		int oldRow = launcherWidget.row(previous);
		int currentRow = launcherWidget.row(current);

		// Case numbers follow the constructor's item order. For example, picking Watermark, the
		// eighth item added, gives row 7 and calls on_actionWatermark_triggered.
		switch (currentRow) {
		case 0:
			ui.on_actionAll_triggered();
			break;
		case 1:
			ui.on_actionConvert_triggered();
			break;
		case 2:
			ui.on_actionConvertEffects_triggered();
			break;
		case 3:
			ui.on_actionProcessConvertRAWs_triggered();
			break;
		case 4:
			ui.on_actionConvertRenameOrganize_triggered();
			break;
		case 5:
			ui.on_actionShareOnline_triggered();
			break;
		case 6:
			ui.on_actionMakePDF_triggered();
			break;
		case 7:
			ui.on_actionWatermark_triggered();
			break;
		// Rows 8 to 10 (Metadata, Only rename, Only organize) and any other index land here and
		// call nothing on the main window.
		default:
			break;
		}
	}

	/**
	 * Ignores which entry is selected and only asks the main window to switch to its converter
	 * stacks.
	 */
	public void next() {
		ui.setStacksToConverter();
	}
}
