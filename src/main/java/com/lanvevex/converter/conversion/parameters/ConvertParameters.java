package com.lanvevex.converter.conversion.parameters;

import com.lanvevex.commons.metadata.MetadataMap;
import com.lanvevex.commons.parameters.BasicParameters;
import com.lanvevex.commons.parameters.EmailParameters;
import com.lanvevex.commons.parameters.LabelingParameters;
import com.lanvevex.commons.parameters.MetadataParameters;
import com.lanvevex.commons.parameters.PDFBackgroundParameters;
import com.lanvevex.commons.parameters.PDFForegroundParameters;
import com.lanvevex.commons.parameters.PDFParameters;
import com.lanvevex.commons.parameters.PDFTitleParameters;
import com.lanvevex.commons.parameters.PageLayoutParameters;
import com.lanvevex.commons.parameters.Processing;
import com.lanvevex.commons.parameters.ProcessingParameters;
import com.lanvevex.commons.parameters.RAWParameters;
import com.lanvevex.commons.parameters.RenameParameters;
import com.lanvevex.commons.parameters.SlideshowParameters;
import com.lanvevex.commons.parameters.SubFoldersParameters;
import com.lanvevex.commons.parameters.WatermarkParameters;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Every setting of a conversion, one object per settings page. A new instance holds the default
 * of each page, so any group that a caller does not set can still be read. It is saved to and
 * loaded from a configuration file (.cnv, or last.cfg and the presets) with Java serialization.
 */
public class ConvertParameters implements Serializable {

	private static final long serialVersionUID = 1L;

	private static final Logger logger = Logger.getLogger(ConvertParameters.class);

	public BasicParameters basicParams = new BasicParameters();
	public RenameParameters renameParams = new RenameParameters();
	public SubFoldersParameters subfoldersParams = new SubFoldersParameters();
	public ProcessingParameters processingParams = new ProcessingParameters();
	public RAWParameters rawParams = new RAWParameters();
	public EmailParameters emailParams = new EmailParameters();
	public PageLayoutParameters layoutParams = new PageLayoutParameters();
	public PDFParameters pdfParams = new PDFParameters();
	public PDFBackgroundParameters pdfbackgroundParams = new PDFBackgroundParameters();
	public PDFForegroundParameters pdfforegroundParams = new PDFForegroundParameters();
	public PDFTitleParameters pdftitleParams = new PDFTitleParameters();
	public SlideshowParameters slideshowParams = new SlideshowParameters();
	public WatermarkParameters watermarkParams = new WatermarkParameters();
	public MetadataParameters metadataParams = new MetadataParameters();
	public LabelingParameters labelingParams = new LabelingParameters();
	/** music tags written into converted audio files; null when there are none */
	public MetadataMap musicParams;

	/**
	 * Writes these parameters to the file, replacing it. A null filename throws
	 * NullPointerException; a write failure is logged.
	 */
	public void save(String filename) {
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(filename))) {
			out.writeObject(this);
		} catch (IOException e) {
			logger.error("Cannot save the parameters to " + filename, e);
		}
	}

	/**
	 * Reads parameters written by save. Returns null, after logging why, when the file cannot be
	 * read or does not hold parameters.
	 */
	public static ConvertParameters load(String filename) {
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(filename))) {
			return (ConvertParameters) in.readObject();
		} catch (IOException | ClassNotFoundException e) {
			logger.error("Cannot load the parameters from " + filename, e);
		} catch (ClassCastException e) {
			logger.error(filename + " does not hold conversion parameters", e);
		}
		return null;
	}

	/**
	 * Summary of what the conversion will do, one line per active step, as shown in the progress
	 * window.
	 */
	@Override
	public String toString() {
		List<String> lines = new ArrayList<String>();
		if (basicParams.doConvert) {
			lines.add("Convert to " + basicParams.format);
		}
		if (basicParams.doReduce) {
			lines.add("Resize to " + basicParams.width + " x " + basicParams.height);
		} else if (basicParams.doReducePercentoforiginal) {
			lines.add("Resize to " + basicParams.percentoforiginal + "% of the original");
		}
		if (basicParams.doDpiResolution) {
			lines.add("Resolution " + basicParams.dpiresolution + " dpi");
		}
		if (basicParams.doPreserveMetadata) {
			lines.add("Keep metadata");
		}
		if (renameParams.doRename) {
			lines.add("Rename with " + renameParams.pattern);
		}
		if (subfoldersParams.doSubfolders) {
			lines.add("Subfolders " + subfoldersParams.pattern);
		}
		if (processingParams.doProcessing && processingParams.lProcessings != null
				&& !processingParams.lProcessings.isEmpty()) {
			StringBuilder effects = new StringBuilder("Effects:");
			for (Processing proc : processingParams.lProcessings) {
				effects.append(' ').append(proc.getText() != null ? proc.getText() : proc.getName());
			}
			lines.add(effects.toString());
		}
		if (watermarkParams.isDoWatermark()) {
			lines.add("Watermark");
		}
		if (pdfParams.doPDFAlbum) {
			lines.add("Album " + pdfParams.format + ", " + layoutParams.nbImagesPerPage + " images per page");
		}
		if (slideshowParams.doSlideshow) {
			lines.add("Slideshow " + slideshowParams.format);
		}
		StringBuilder sb = new StringBuilder();
		for (String line : lines) {
			if (sb.length() > 0) {
				sb.append('\n');
			}
			sb.append(line);
		}
		return sb.toString();
	}
}
