package com.lanvevex.converter.conversion.page;

import com.lanvevex.commons.CommonConfig;
import com.lanvevex.commons.T;
import com.lanvevex.commons.api.ConvertAPI;
import com.lanvevex.commons.util.FileUtil;
import com.lanvevex.converter.conversion.ConvertWidget;
import com.lanvevex.converter.conversion.parameters.ConvertParameters;
import com.lanvevex.converter.conversion.parameters.ParametersUtil;
import com.trolltech.qt.core.QSize;
import com.trolltech.qt.gui.QGridLayout;
import com.trolltech.qt.gui.QIcon;
import com.trolltech.qt.gui.QLabel;
import com.trolltech.qt.gui.QListView;
import com.trolltech.qt.gui.QListWidget;
import com.trolltech.qt.gui.QListWidgetItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The effects page, with below the effects list the complete list of predefined configurations
 * (the .cnv files of &lt;install&gt;/filters), each shown applied to the current preview. Clicking
 * one loads its effects into the list above.
 */
public class AdvancedPage2 extends AdvancedPage {
	private static final int ICON_SIZE = 90;
	private QListWidget completeList;
	/** Row i of completeList shows presets.get(i). */
	private List<File> presets = new ArrayList<File>();

	public AdvancedPage2(ConvertWidget parent) {
		super(parent);

		completeList = new QListWidget();
		completeList.setViewMode(QListView.ViewMode.IconMode);
		completeList.setFlow(QListView.Flow.LeftToRight);
		completeList.setIconSize(new QSize(ICON_SIZE, ICON_SIZE));
		completeList.setMaximumHeight(ICON_SIZE + 40);

		// AdvancedPage fills rows 0 to 3 of its grid; the predefined configurations go below.
		QGridLayout grid = (QGridLayout) layout();
		grid.addWidget(new QLabel(T.tr("Click_below_to_load_a_predefined_configuration")), 4, 0, 1, 2);
		grid.addWidget(completeList, 5, 0, 1, 2);
		completeList.currentRowChanged.connect(this, "loadPreset(int)");
	}

	/**
	 * Lists the predefined configurations again, with the icons made by the last
	 * updateCompleteList. The name shown is the translated file name, underscores as spaces.
	 */
	public void initCompleteList() {
		completeList.clear();
		presets.clear();
		File[] files = new File(CommonConfig.instance().getInstallDir() + "/filters").listFiles();
		if (files == null)
			return;
		Arrays.sort(files);
		for (File file : files) {
			if (!file.isFile() || !file.getName().toLowerCase().endsWith(".cnv"))
				continue;
			QListWidgetItem item = new QListWidgetItem(completeList);
			item.setText(T.tr(FileUtil.getNameNoExtension(file.getName())).replaceAll("_", " "));
			item.setIcon(new QIcon(iconPath(presets.size())));
			presets.add(file);
		}
	}

	/**
	 * Applies each configuration to the current preview (preview.png in the temp folder, written
	 * by the image preview) and shows the results as the icons.
	 */
	public void updateCompleteList() {
		String preview = CommonConfig.instance().tempFolder() + "/preview.png";
		if (!new File(preview).exists())
			return;
		for (int i = 0; i < presets.size(); i++) {
			ConvertParameters cp = ConvertParameters.load(presets.get(i).getAbsolutePath());
			if (cp == null)
				continue;
			ConvertAPI.freeimageConvert(preview, iconPath(i), ParametersUtil.buildConvertParams(cp));
			completeList.item(i).setIcon(new QIcon(iconPath(i)));
		}
	}

	/**
	 * Replaces the effects with those of the configuration at this row; -1 (no row) does nothing.
	 */
	public void loadPreset(int row) {
		if (row < 0 || row >= presets.size())
			return;
		ConvertParameters cp = ConvertParameters.load(presets.get(row).getAbsolutePath());
		// setProcessingParameters also reloads the preview.
		if (cp != null)
			setProcessingParameters(cp.processingParams);
	}

	private String iconPath(int row) {
		return CommonConfig.instance().tempFolder() + "/preset" + row + ".jpg";
	}

	@Override
	public String helpURL() {
		return "http://www.product-site.example/guidedtour_effects.php";
	}
}
