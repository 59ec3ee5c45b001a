/*
 * Builds the effects page of the converter: a list of chosen image effects next to a stack of
 * parameter editors, with a menu to add effects and buttons to remove or reorder them. Each menu
 * action creates a Processing that carries a fixed index, and that index plus one selects its
 * editor in paramsEffects, so the order in which the constructor adds pages must match those
 * indices. lProcessings and the rows of listEffects are kept in the same order, and making a row
 * current shows the editor of the effect with the same text. getProcessingParameters copies each
 * editor's values into the list, while setProcessingParameters pushes stored values back into the
 * editors and rebuilds the rows. Each change to the list ends by asking the parent ConvertWidget
 * to reload its preview.
 */
package com.lanvevex.converter.conversion.page;

import com.lanvevex.commons.T;
import com.lanvevex.commons.parameters.Processing;
import com.lanvevex.commons.parameters.ProcessingParameters;
import com.lanvevex.commons.ui.commonpages.Page;
import com.lanvevex.converter.Main;
import com.lanvevex.converter.conversion.ConvertWidget;
import com.lanvevex.converter.conversion.page.processings.ParamsAdvancedDescription;
import com.lanvevex.converter.conversion.page.processings.ParamsBlackWhite;
import com.lanvevex.converter.conversion.page.processings.ParamsColorBrightnessContrast;
import com.lanvevex.converter.conversion.page.processings.ParamsCompositionCrop;
import com.lanvevex.converter.conversion.page.processings.ParamsDateTime;
import com.lanvevex.converter.conversion.page.processings.ParamsDescription;
import com.lanvevex.converter.conversion.page.processings.ParamsFilterBlur;
import com.lanvevex.converter.conversion.page.processings.ParamsFilterMedian;
import com.lanvevex.converter.conversion.page.processings.ParamsFilterSharpen;
import com.lanvevex.converter.conversion.page.processings.ParamsHistogramEqualization;
import com.lanvevex.converter.conversion.page.processings.ParamsLegal;
import com.lanvevex.converter.conversion.page.processings.ParamsLocation;
import com.lanvevex.converter.conversion.page.processings.ParamsNoParams;
import com.lanvevex.converter.conversion.page.processings.ParamsPhotographer;
import com.lanvevex.converter.conversion.page.processings.ParamsPhotographerAddress;
import com.lanvevex.converter.conversion.page.processings.ParamsSepia;
import com.lanvevex.converter.conversion.page.processings.ParamsWatermark;
import com.lanvevex.converter.conversion.page.processings.ParamsWorkflow;
import com.lanvevex.converter.conversion.page.processings.ProcessingWidget;
import com.trolltech.qt.core.QModelIndex;
import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QAction;
import com.trolltech.qt.gui.QGridLayout;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QIcon;
import com.trolltech.qt.gui.QItemSelectionModel;
import com.trolltech.qt.gui.QLabel;
import com.trolltech.qt.gui.QListView;
import com.trolltech.qt.gui.QListWidget;
import com.trolltech.qt.gui.QListWidgetItem;
import com.trolltech.qt.gui.QMenu;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QStackedWidget;
import com.trolltech.qt.gui.QWidget;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as one Page of the conversion widget. Every handler named on_<objectName>_<signal> is wired
 * by connectSlotsByName, not by explicit connect calls, so renaming a method or an object name
 * breaks the link without any compile error.
 */
public class AdvancedPage extends QWidget implements Page {
	/**
	 * Chosen effects in display order. Entry i corresponds to row i of listEffects, and the delete
	 * and move handlers rely on this when they use one row number for both.
	 */
	private List<Processing> lProcessings;
	private QListWidget listEffects;
	/**
	 * Parameter editors. Page 0 is an empty page, and page n+1 edits the effect whose Processing
	 * index is n.
	 */
	private QStackedWidget paramsEffects;
	private QPushButton butAdd;
	private QPushButton butDel;
	private QPushButton butMoveDown;
	private QPushButton butMoveUp;
	private QAction actionBlackWhite;
	private QAction actionSepia;
	private QAction actionColorBrightnessContrast;
	private QAction actionHistogramEqualization;
	private QAction actionCompositionCrop;
	private QAction actionFilterBlur;
	private QAction actionFilterSharpen;
	private QAction actionFilterMedian;
	private QAction actionWatermark;
	private QAction actionAddCopyright;
	private QAction actionAdvancedDescription;
	private QAction actionPhotographer;
	private QAction actionLocation;
	private QAction actionDescription;
	private QAction actionDateTime;
	private QAction actionPhotographerAddress;
	private QAction actionLegal;
	private QAction actionWorkflow;
	/**
	 * Owner that is told to reload its preview after the list changes; some parameter pages also
	 * receive it.
	 */
	private ConvertWidget parent;

	/**
	 * toString gives the lowercase key stored as a Processing name, and restoreIcons uses it to
	 * map stored names back to constants. Each constant also overrides getIconName with its own
	 * classpath icon.
	 */
	private enum Effects {
		BlackWhite {
			public String toString() {
				return "blackwhite";
			}

			public String getIconName() {
				return "classpath:iconshock/48/colors_bw_48.png";
			}
		},
		Sepia {
			public String toString() {
				return "sepia";
			}

			public String getIconName() {
				return "classpath:iconshock/48/colors_sepia_48.png";
			}
		},
		ColorBrightnessContrast {
			public String toString() {
				return "colorbrightnesscontrast";
			}

			public String getIconName() {
				return "classpath:iconshock/48/color_mixer_48.png";
			}
		},
		HistogramEqualization {
			public String toString() {
				return "histogramequalization";
			}

			public String getIconName() {
				return "classpath:iconshock/48/photographer_48.png";
			}
		},
		CompositionCrop {
			public String toString() {
				return "crop";
			}

			public String getIconName() {
				return "classpath:iconshock/48/capture_48.png";
			}
		},
		FilterBlur {
			public String toString() {
				return "blur";
			}

			public String getIconName() {
				return "classpath:iconshock/48/blur_48.png";
			}
		},
		FilterSharpen {
			public String toString() {
				return "sharpen";
			}

			public String getIconName() {
				return "classpath:iconshock/48/photographer_48.png";
			}
		},
		FilterMedian {
			public String toString() {
				return "median";
			}

			public String getIconName() {
				return "classpath:iconshock/48/photographer_48.png";
			}
		},
		Watermark {
			public String toString() {
				return "watermark";
			}

			public String getIconName() {
				return "classpath:iconshock/48/reporter_write_48.png";
			}
		},
		Description {
			public String toString() {
				return "description";
			}

			public String getIconName() {
				return "classpath:iconshock/48/reporter_write_48.png";
			}
		},
		Location {
			public String toString() {
				return "location";
			}

			public String getIconName() {
				return "classpath:iconshock/48/reporter_write_48.png";
			}
		},
		AdvancedDescription {
			public String toString() {
				return "advanceddescription";
			}

			public String getIconName() {
				return "classpath:iconshock/48/reporter_write_48.png";
			}
		},
		Photographer {
			public String toString() {
				return "photographer";
			}

			public String getIconName() {
				return "classpath:iconshock/48/reporter_write_48.png";
			}
		},
		PhotographerAddress {
			public String toString() {
				return "photographeraddress";
			}

			public String getIconName() {
				return "classpath:iconshock/48/reporter_write_48.png";
			}
		},
		DateTime {
			public String toString() {
				return "datetime";
			}

			public String getIconName() {
				return "classpath:iconshock/48/reporter_write_48.png";
			}
		},
		Legal {
			public String toString() {
				return "legal";
			}

			public String getIconName() {
				return "classpath:iconshock/48/reporter_write_48.png";
			}
		},
		Copyright {
			public String toString() {
				return "copyright";
			}

			public String getIconName() {
				return "classpath:iconshock/48/reporter_write_48.png";
			}
		},
		Workflow {
			public String toString() {
				return "workflow";
			}

			public String getIconName() {
				return "classpath:iconshock/48/reporter_write_48.png";
			}
		};

		/**
		 * Fallback for a constant without its own icon. Every constant listed above overrides it,
		 * so none of them returns this null.
		 */
		public String getIconName() {
			return null;
		}
	}

	/**
	 * Translates all labels first, then builds the actions with their editor pages, the menus, the
	 * buttons and the layout, and only at the end wires the handlers.
	 */
	public AdvancedPage(ConvertWidget parent) {
		this.parent = parent;
		String strAddEffect = T.tr("Add_Effect");
		String strRemove = T.tr("Remove");
		String strMoveDown = T.tr("Move_down");
		String strMoveUp = T.tr("Move_up");
		String strListEffects = T.tr("List_effects");
		String strParameters = T.tr("Parameters");

		String strBlackWhite = T.tr("Black_White");
		String strSepia = T.tr("Sepia");
		String strBrightness = T.tr("Brightness_Contrast");
		String strHistogramEq = T.tr("Histogram_Equalization");
		String strCrop = T.tr("Crop");
		String strBlur = T.tr("Blur");
		String strSharpen = T.tr("Sharpen");
		String strDenoiseMedian = T.tr("Median");
		String strWatermark = T.tr("Watermark");
		String strColorProcessing = T.tr("Color_processing");
		String strFiltering = T.tr("Filtering");
		String strAuthoring = T.tr("Authoring");
		String strComposition = T.tr("Composition");
		String strCopyright = T.tr("Copyright");
		String strDescription = T.tr("Description");
		String strLocation = T.tr("Location");
		String strDateTime = T.tr("Date/Time");
		String strLegal = T.tr("Legal");
		String strWorkflow = T.tr("Workflow");
		String strPhotographerAddress = T.tr("Photographer_Address");
		String strPhotographer = T.tr("Photographer");
		String strAdvancedDescription = T.tr("Advanced_Description");

		lProcessings = new ArrayList<Processing>();
		butAdd = new QPushButton(strAddEffect);
		butAdd.setIcon(new QIcon("classpath:iconshock/48/add_48.png"));
		butAdd.setMinimumWidth(160);
		paramsEffects = new QStackedWidget();
		// index 0 of the stack is the empty page; effect pages follow at indexParam + 1
		paramsEffects.addWidget(new ParamsNoParams());

		// Each action is followed by the page that edits it, so stack positions run from 1 for
		// black and white up to 17 for workflow. This must match the index passed in the matching
		// on_..._triggered handler: for example, Watermark passes 8, and ParamsWatermark is the
		// ninth page added after the empty one, so it sits at 9.
		actionBlackWhite = new QAction(this);
		actionBlackWhite.setObjectName("actionBlackWhite");
		actionBlackWhite.setIcon(new QIcon(Effects.BlackWhite.getIconName()));
		actionBlackWhite.setToolTip(strBlackWhite);
		actionBlackWhite.setText(strBlackWhite);
		paramsEffects.addWidget(new ParamsBlackWhite(parent));

		actionSepia = new QAction(this);
		actionSepia.setObjectName("actionSepia");
		actionSepia.setIcon(new QIcon(Effects.Sepia.getIconName()));
		actionSepia.setToolTip(strSepia);
		actionSepia.setText(strSepia);
		paramsEffects.addWidget(new ParamsSepia());

		actionColorBrightnessContrast = new QAction(this);
		actionColorBrightnessContrast.setObjectName("actionColorBrightnessContrast");
		actionColorBrightnessContrast.setIcon(new QIcon(Effects.ColorBrightnessContrast.getIconName()));
		actionColorBrightnessContrast.setToolTip(strBrightness);
		actionColorBrightnessContrast.setText(strBrightness);
		paramsEffects.addWidget(new ParamsColorBrightnessContrast(parent));

		actionHistogramEqualization = new QAction(this);
		actionHistogramEqualization.setObjectName("actionHistogramEqualization");
		actionHistogramEqualization.setIcon(new QIcon(Effects.HistogramEqualization.getIconName()));
		actionHistogramEqualization.setToolTip(strHistogramEq);
		actionHistogramEqualization.setText(strHistogramEq);
		paramsEffects.addWidget(new ParamsHistogramEqualization());

		actionCompositionCrop = new QAction(this);
		actionCompositionCrop.setObjectName("actionCompositionCrop");
		actionCompositionCrop.setIcon(new QIcon(Effects.CompositionCrop.getIconName()));
		actionCompositionCrop.setToolTip(strCrop);
		actionCompositionCrop.setText(strCrop);
		paramsEffects.addWidget(new ParamsCompositionCrop());

		actionFilterBlur = new QAction(this);
		actionFilterBlur.setObjectName("actionFilterBlur");
		actionFilterBlur.setIcon(new QIcon(Effects.FilterBlur.getIconName()));
		actionFilterBlur.setToolTip(strBlur);
		actionFilterBlur.setText(strBlur);
		paramsEffects.addWidget(new ParamsFilterBlur());

		actionFilterSharpen = new QAction(this);
		actionFilterSharpen.setObjectName("actionFilterSharpen");
		actionFilterSharpen.setIcon(new QIcon(Effects.FilterSharpen.getIconName()));
		actionFilterSharpen.setToolTip(strSharpen);
		actionFilterSharpen.setText(strSharpen);
		paramsEffects.addWidget(new ParamsFilterSharpen());

		actionFilterMedian = new QAction(this);
		actionFilterMedian.setObjectName("actionFilterMedian");
		actionFilterMedian.setIcon(new QIcon(Effects.FilterMedian.getIconName()));
		actionFilterMedian.setToolTip(strDenoiseMedian);
		actionFilterMedian.setText(strDenoiseMedian);
		paramsEffects.addWidget(new ParamsFilterMedian());

		actionWatermark = new QAction(this);
		actionWatermark.setObjectName("actionWatermark");
		actionWatermark.setIcon(new QIcon(Effects.Watermark.getIconName()));
		actionWatermark.setToolTip(strWatermark);
		actionWatermark.setText(strWatermark);
		paramsEffects.addWidget(new ParamsWatermark(parent));

		actionDescription = new QAction(this);
		actionDescription.setObjectName("actionDescription");
		actionDescription.setIcon(new QIcon(Effects.Description.getIconName()));
		actionDescription.setToolTip(strDescription);
		actionDescription.setText(strDescription);
		paramsEffects.addWidget(new ParamsDescription());

		actionLocation = new QAction(this);
		actionLocation.setObjectName("actionLocation");
		actionLocation.setIcon(new QIcon(Effects.Location.getIconName()));
		actionLocation.setToolTip(strLocation);
		actionLocation.setText(strLocation);
		paramsEffects.addWidget(new ParamsLocation());

		actionAdvancedDescription = new QAction(this);
		actionAdvancedDescription.setObjectName("actionAdvancedDescription");
		actionAdvancedDescription.setIcon(new QIcon(Effects.AdvancedDescription.getIconName()));
		actionAdvancedDescription.setToolTip(strAdvancedDescription);
		actionAdvancedDescription.setText(strAdvancedDescription);
		paramsEffects.addWidget(new ParamsAdvancedDescription());

		actionPhotographer = new QAction(this);
		actionPhotographer.setObjectName("actionPhotographer");
		actionPhotographer.setIcon(new QIcon(Effects.Photographer.getIconName()));
		actionPhotographer.setToolTip(strPhotographer);
		actionPhotographer.setText(strPhotographer);
		paramsEffects.addWidget(new ParamsPhotographer());

		actionPhotographerAddress = new QAction(this);
		actionPhotographerAddress.setObjectName("actionPhotographerAddress");
		actionPhotographerAddress.setIcon(new QIcon(Effects.PhotographerAddress.getIconName()));
		actionPhotographerAddress.setToolTip(strPhotographerAddress);
		actionPhotographerAddress.setText(strPhotographerAddress);
		paramsEffects.addWidget(new ParamsPhotographerAddress());

		actionDateTime = new QAction(this);
		actionDateTime.setObjectName("actionDateTime");
		actionDateTime.setIcon(new QIcon(Effects.DateTime.getIconName()));
		actionDateTime.setToolTip(strDateTime);
		actionDateTime.setText(strDateTime);
		paramsEffects.addWidget(new ParamsDateTime());

		actionLegal = new QAction(this);
		actionLegal.setObjectName("actionLegal");
		actionLegal.setIcon(new QIcon(Effects.Legal.getIconName()));
		actionLegal.setToolTip(strLegal);
		actionLegal.setText(strLegal);
		paramsEffects.addWidget(new ParamsLegal());

		actionWorkflow = new QAction(this);
		actionWorkflow.setObjectName("actionWorkflow");
		actionWorkflow.setIcon(new QIcon(Effects.Workflow.getIconName()));
		actionWorkflow.setToolTip(strWorkflow);
		actionWorkflow.setText(strWorkflow);
		paramsEffects.addWidget(new ParamsWorkflow());

		// Groups the actions into submenus. Which submenu holds an action has no bearing on its
		// stack index or on the handler it triggers.
		QMenu menuColorProcessing = new QMenu();
		menuColorProcessing.setTitle(strColorProcessing);
		menuColorProcessing.addAction(actionBlackWhite);
		menuColorProcessing.addAction(actionSepia);
		menuColorProcessing.addAction(actionColorBrightnessContrast);
		menuColorProcessing.addAction(actionHistogramEqualization);

		QMenu menuComposition = new QMenu();
		menuComposition.setTitle(strComposition);
		menuComposition.addAction(actionCompositionCrop);

		QMenu menuFilter = new QMenu();
		menuFilter.setTitle(strFiltering);
		menuFilter.addAction(actionFilterBlur);
		menuFilter.addAction(actionFilterSharpen);
		menuFilter.addAction(actionFilterMedian);

		QMenu menuAuthor = new QMenu();
		menuAuthor.setTitle(strAuthoring);
		menuAuthor.addAction(actionWatermark);

		QMenu menuAnnotation = new QMenu();
		menuAnnotation.setTitle("Annotation");
		menuAnnotation.addAction(actionDateTime);
		menuAnnotation.addAction(actionDescription);
		menuAnnotation.addAction(actionLocation);
		menuAnnotation.addAction(actionAdvancedDescription);
		menuAnnotation.addAction(actionLegal);
		menuAnnotation.addAction(actionWorkflow);
		QMenu menuAuthor2 = new QMenu();
		menuAuthor2.setTitle("Author");
		menuAuthor2.addAction(actionPhotographer);
		menuAuthor2.addAction(actionPhotographerAddress);
		menuAnnotation.addMenu(menuAuthor2);

		QMenu menuAddEffect = new QMenu();
		menuAddEffect.addMenu(menuColorProcessing);
		menuAddEffect.addMenu(menuComposition);
		menuAddEffect.addMenu(menuFilter);
		menuAddEffect.addMenu(menuAuthor);
		// The annotation submenu is left out for one application name read from Main.info.name.
		// Its actions and editor pages are still created, so stored parameters that refer to
		// indices 9 to 16 still find their pages.
		if (!"Contenta Images2PDF".equals(Main.info.name))
			menuAddEffect.addMenu(menuAnnotation);
		// With a menu attached, pressing the add button opens the menu, and effects are added
		// through the chosen action's triggered handler.
		butAdd.setMenu(menuAddEffect);
		butDel = new QPushButton(strRemove);
		butDel.setObjectName("actionButDel");
		butDel.setIcon(new QIcon("classpath:iconshock/48/trash_48.png"));
		butMoveDown = new QPushButton(strMoveDown);
		butMoveDown.setObjectName("actionButMoveDown");
		// Gives the move buttons the arrow keys as shortcuts.
		butMoveDown.setShortcut("DOWN");
		butMoveDown.setIcon(new QIcon("classpath:iconshock/48/down_48.png"));
		butMoveUp = new QPushButton(strMoveUp);
		butMoveUp.setObjectName("actionButMoveUp");
		butMoveUp.setShortcut("UP");
		butMoveUp.setIcon(new QIcon("classpath:iconshock/48/up_48.png"));

		// Rows flow top to bottom and wrap into further columns when they run out of height.
		listEffects = new QListWidget();
		listEffects.setSpacing(1);
		listEffects.setWrapping(true);
		listEffects.setViewMode(QListView.ViewMode.ListMode);
		listEffects.setFlow(QListView.Flow.TopToBottom);

		paramsEffects.setMaximumWidth(250);

		QHBoxLayout layoutButtons = new QHBoxLayout();
		layoutButtons.addWidget(butAdd);
		layoutButtons.addStretch();
		QHBoxLayout layoutButtons2 = new QHBoxLayout();
		layoutButtons2.addWidget(butDel);
		layoutButtons2.addWidget(butMoveUp);
		layoutButtons2.addWidget(butMoveDown);
		layoutButtons2.addStretch();
		QGridLayout layoutParamsEffects = new QGridLayout();
		// Row 0 holds the add button across both columns, row 1 the two captions, row 2 the list
		// beside the parameter stack, and row 3 the remove and move buttons.
		layoutParamsEffects.addLayout(layoutButtons, 0, 0, 1, 2);
		layoutParamsEffects.addWidget(new QLabel(strListEffects), 1, 0, 1, 1);
		layoutParamsEffects.addWidget(new QLabel(strParameters), 1, 1, 1, 1);
		layoutParamsEffects.addWidget(listEffects, 2, 0, 1, 1);
		layoutParamsEffects.addWidget(paramsEffects, 2, 1, 1, 1);
		layoutParamsEffects.addLayout(layoutButtons2, 3, 0, 1, 2);
		this.setLayout(layoutParamsEffects);
		// Showing the matching editor whenever the current row changes depends on this connection,
		// which also fires when addListWidget makes a new row current.
		listEffects.currentItemChanged.connect(this, "changePage(QListWidgetItem , QListWidgetItem)");

		// Must come after setLayout and every setObjectName call. It connects each
		// on_<objectName>_<signal> method to a child object with that name, and the buttons only
		// become children of this widget once the layout has been installed.
		connectSlotsByName();

		// Free builds get a fully disabled page, so no effect can be added or changed.
		if (Main.isFree) {
			setEnabled(false);
		}
	}

	@SuppressWarnings("unchecked")
	public void on_actionButDel_clicked() {
		// Selected rows are read from the selection model; each one is removed from lProcessings
		// and listEffects at the same position to keep them aligned.
		List<QModelIndex> lIndexSelected = listEffects.selectionModel().selectedRows();
		if (lIndexSelected != null) {
			for (QModelIndex qmi : lIndexSelected) {
				int pos = qmi.row();
				lProcessings.remove(pos);
				listEffects.takeItem(pos);

				// After a removal, the row that moved into pos, which holds the effect that
				// followed the deleted one, becomes selected.
				QModelIndex qmi2 = listEffects.model().index(pos, 0);
				listEffects.selectionModel().select(qmi2, QItemSelectionModel.SelectionFlag.SelectCurrent);
			}
		}
		// The preview is reloaded whether or not anything was removed.
		parent.loadPreviewSelected();
	}

	// Moves only the first selected row that can move up.
	@SuppressWarnings("unchecked")
	public void on_actionButMoveUp_clicked() {
		List<QModelIndex> lIndexSelected = listEffects.selectionModel().selectedRows();
		if (lIndexSelected != null) {
			for (QModelIndex qmi : lIndexSelected) {
				// Row 0 cannot move up and is skipped. For example, with rows [A,B,C] and B at row
				// 1, pos_up is 0 and the result is [B,A,C].
				int pos = qmi.row();
				int pos_up = pos - 1;
				if (pos_up < 0)
					continue;
				// Clears the selection first so that only the moved row ends up selected.
				listEffects.selectionModel().clear();
				Processing eff = lProcessings.get(pos);
				lProcessings.remove(pos);
				// Removing first and then inserting at pos - 1 puts the effect directly above its
				// old neighbour; the widget rows are moved the same way on the next lines.
				lProcessings.add(pos_up, eff);
				QListWidgetItem item = listEffects.takeItem(pos);
				listEffects.insertItem(pos_up, item);
				QModelIndex qmi2 = listEffects.model().index(pos_up, 0);
				listEffects.selectionModel().select(qmi2, QItemSelectionModel.SelectionFlag.SelectCurrent);
				// Stops after one move; the other indices in lIndexSelected were taken before the
				// rows shifted.
				break;
			}
		}
		parent.loadPreviewSelected();
	}

	// Moves only the first selected row that can move down.
	@SuppressWarnings("unchecked")
	public void on_actionButMoveDown_clicked() {
		// pos_down is the target row, one below pos. The last row cannot move down and is skipped.
		List<QModelIndex> lIndexSelected = listEffects.selectionModel().selectedRows();
		if (lIndexSelected != null) {
			for (QModelIndex qmi : lIndexSelected) {
				int pos = qmi.row();
				int pos_down = pos + 1;
				if (pos_down >= lProcessings.size())
					continue;
				listEffects.selectionModel().clear();
				Processing eff = lProcessings.get(pos);
				lProcessings.remove(pos);
				// For example, with [A,B,C] and A at row 0, removing A gives [B,C] and inserting
				// at 1 gives [B,A,C], so the target index needs no adjustment after the removal.
				lProcessings.add(pos_down, eff);
				QListWidgetItem item = listEffects.takeItem(pos);
				listEffects.insertItem(pos_down, item);
				QModelIndex qmi2 = listEffects.model().index(pos_down, 0);
				listEffects.selectionModel().select(qmi2, QItemSelectionModel.SelectionFlag.SelectCurrent);
				break;
			}
		}
		parent.loadPreviewSelected();
	}

	/**
	 * Each effect can appear only once, matched by name: triggering the same action again does
	 * nothing, since every effect of a kind shares one editor page.
	 */
	private void addEffect(Processing effect) {
		for (Processing proc : lProcessings) {
			if (proc.getName().equals(effect.getName()))
				return;
		}
		// The effect is added to lProcessings before its row exists. addListWidget makes the new
		// row current, which fires changePage, and changePage looks the effect up in lProcessings.
		lProcessings.add(effect);
		addListWidget(effect);
	}

	public void on_actionBlackWhite_triggered() {
		// The third argument is the effect's editor index, here 0, so its parameters live on stack
		// page 1.
		Processing effect = new Processing(Effects.BlackWhite.toString(), actionBlackWhite, 0);
		addEffect(effect);
	}

	public void on_actionSepia_triggered() {
		Processing effect = new Processing(Effects.Sepia.toString(), actionSepia, 1);
		addEffect(effect);
	}

	public void on_actionColorBrightnessContrast_triggered() {
		Processing effect = new Processing(Effects.ColorBrightnessContrast.toString(), actionColorBrightnessContrast, 2);
		addEffect(effect);
	}

	public void on_actionHistogramEqualization_triggered() {
		Processing effect = new Processing(Effects.HistogramEqualization.toString(), actionHistogramEqualization, 3);
		addEffect(effect);
	}

	public void on_actionCompositionCrop_triggered() {
		Processing effect = new Processing(Effects.CompositionCrop.toString(), actionCompositionCrop, 4);
		addEffect(effect);
	}

	public void on_actionFilterBlur_triggered() {
		Processing effect = new Processing(Effects.FilterBlur.toString(), actionFilterBlur, 5);
		addEffect(effect);
	}

	public void on_actionFilterSharpen_triggered() {
		Processing effect = new Processing(Effects.FilterSharpen.toString(), actionFilterSharpen, 6);
		addEffect(effect);
	}

	public void on_actionFilterMedian_triggered() {
		Processing effect = new Processing(Effects.FilterMedian.toString(), actionFilterMedian, 7);
		addEffect(effect);
	}

	public void on_actionWatermark_triggered() {
		Processing effect = new Processing(Effects.Watermark.toString(), actionWatermark, 8);
		addEffect(effect);
	}

	public void on_actionDescription_triggered() {
		Processing effect = new Processing(Effects.Description.toString(), actionDescription, 9);
		addEffect(effect);
	}

	public void on_actionLocation_triggered() {
		Processing effect = new Processing(Effects.Location.toString(), actionLocation, 10);
		addEffect(effect);
	}

	public void on_actionAdvancedDescription_triggered() {
		Processing effect = new Processing(Effects.AdvancedDescription.toString(), actionAdvancedDescription, 11);
		addEffect(effect);
	}

	public void on_actionPhotographer_triggered() {
		Processing effect = new Processing(Effects.Photographer.toString(), actionPhotographer, 12);
		addEffect(effect);
	}

	public void on_actionPhotographerAddress_triggered() {
		Processing effect = new Processing(Effects.PhotographerAddress.toString(), actionPhotographerAddress, 13);
		addEffect(effect);
	}

	public void on_actionDateTime_triggered() {
		Processing effect = new Processing(Effects.DateTime.toString(), actionDateTime, 14);
		addEffect(effect);
	}

	public void on_actionLegal_triggered() {
		Processing effect = new Processing(Effects.Legal.toString(), actionLegal, 15);
		addEffect(effect);
	}

	public void on_actionWorkflow_triggered() {
		Processing effect = new Processing(Effects.Workflow.toString(), actionWorkflow, 16);
		addEffect(effect);
	}

	/**
	 * Appends a row for the effect, makes it the current and only selected row so its editor is
	 * shown, then reloads the preview.
	 */
	private void addListWidget(Processing effect) {
		QListWidgetItem listitem = new QListWidgetItem();
		listitem.setIcon(effect.getIcon());
		listitem.setText(effect.getText());
		// Only selectable and enabled, not editable, so the row text cannot be renamed; changePage
		// relies on that text to find the effect.
		listitem.setFlags(Qt.ItemFlag.ItemIsSelectable, Qt.ItemFlag.ItemIsEnabled);
		listEffects.addItem(listitem);
		// The new row is the last one, since addItem appends.
		int row = listEffects.count() - 1;
		QItemSelectionModel qtItemSelectionModel = listEffects.selectionModel();
		QModelIndex qmi = listEffects.model().index(row, 0);
		qtItemSelectionModel.setCurrentIndex(qmi, QItemSelectionModel.SelectionFlag.ClearAndSelect);
		parent.loadPreviewSelected();
	}

	/**
	 * Discards all rows and rebuilds one per entry of lProcessings in the same order. Passing
	 * listEffects to the item constructor appends the item, so no addItem call is needed. No row
	 * is made current here.
	 */
	private void updateListWidget() {
		listEffects.clear();
		for (Processing effect : lProcessings) {
			QListWidgetItem listitem = new QListWidgetItem(listEffects);
			listitem.setIcon(effect.getIcon());
			listitem.setText(effect.getText());
			listitem.setFlags(Qt.ItemFlag.ItemIsSelectable, Qt.ItemFlag.ItemIsEnabled);
		}
		parent.loadPreviewSelected();
	}

	/**
	 * Finds the effect whose text equals the current row's text and shows its editor. Nothing
	 * changes when no row is current or no effect matches.
	 */
	protected void changePage(QListWidgetItem current, QListWidgetItem previous) {
		if (current == null) {
			return;
		}
		Processing effect = null;
		for (Processing eff : lProcessings) {
			if (current.text().equals(eff.getText()))
			{
				effect = eff;
				break;
			}
		}
		if (effect != null)
			paramsEffects.setCurrentIndex(effect.getIndexParam() + 1);
	}

	public String helpMessage() {
		return T.tr("EXPLANATION_EFFECTS");
	}

	/**
	 * Before returning, reads each effect's current values out of its editor page.
	 */
	public ProcessingParameters getProcessingParameters() {
		ProcessingParameters params = new ProcessingParameters();
		for (Processing proc : lProcessings) {
			// The cast expects every page from index 1 onward to be a ProcessingWidget; page 0 is
			// never read because of the +1.
			ProcessingWidget wid = (ProcessingWidget) paramsEffects.widget(proc.getIndexParam() + 1);
			proc.setParams(wid.getParams());
		}
		// The returned object holds this page's own list, not a copy, so later adds, removes and
		// moves also show up in it.
		params.lProcessings = lProcessings;
		return params;
	}

	public void setProcessingParameters(ProcessingParameters params) {
		// Icons are restored before the rows are rebuilt, because updateListWidget reads each
		// effect's icon for its row.
		restoreIcons(params.lProcessings);
		for (Processing proc : params.lProcessings) {
			// Each stored effect finds its editor by the same index + 1 rule used in
			// getProcessingParameters.
			ProcessingWidget wid = (ProcessingWidget) paramsEffects.widget(proc.getIndexParam() + 1);
			wid.setParams(proc.getParams());
		}
		// Adopted only now: a widget's setParams fires changed, and the reload it starts reads
		// every widget back into lProcessings, over the entries not yet set.
		lProcessings = params.lProcessings;
		updateListWidget();
	}

	/**
	 * Sets each effect's icon from the Effects constant whose toString matches its name, ignoring
	 * case; an effect whose name matches no constant keeps the icon it already had. The parameter
	 * is the incoming list, not the field, and a null list is ignored.
	 */
	private void restoreIcons(List<Processing> lProcessings) {
		if (lProcessings == null)
			return;
		for (Processing proc : lProcessings) {
			String searchedFor = proc.getName().toLowerCase();
			for (Effects eff : Effects.values()) {
				if (eff.toString().toLowerCase().equals(searchedFor)) {
					proc.setIcon(new QIcon(eff.getIconName()));
					break;
				}
			}
		}
	}
}
