/*
 * Base class for a conversion task that turns one input path, or a list of paths, into output
 * files and keeps lists of errors, finished source paths and written outputs. Subclasses implement
 * perform and after; getNewPath must set strOut before any page helper runs, because each
 * multipage routine derives its numbered file patterns from strOut. Each multipage routine splits
 * an input into numbered intermediate files and returns ImagePage records that pair each
 * intermediate with its final output, or null on failure or interruption. stop sets the volatile
 * isStopped flag that those loops poll and kills external processes, and doTags then copies
 * metadata and writes annotations to an output.
 */
package com.lanvevex.converter.conversion.task;

import com.lanvevex.commons.DynamicConfig;
import com.lanvevex.commons.T;
import com.lanvevex.commons.api.ConvertAPI;
import com.lanvevex.commons.api.ConvertParams;
import com.lanvevex.commons.api.ExternalAPI;
import com.lanvevex.commons.api.ImageAPI;
import com.lanvevex.commons.api.StereoImageAPI;
import com.lanvevex.commons.api.tagging.AnnotationField;
import com.lanvevex.commons.metadata.MetadataMap;
import com.lanvevex.commons.parameters.Processing;
import com.lanvevex.commons.util.FileUtil;
import com.lanvevex.commons.util.MetadataUtil;
import com.lanvevex.converter.Main;
import com.lanvevex.converter.conversion.parameters.ConvertParameters;
import com.lanvevex.converter.conversion.parameters.ParametersUtil;
import com.lanvevex.converter.error.ConvertError;
import com.trolltech.qt.gui.QImage;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.apache.pdfbox.rendering.ImageType;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.apache.pdfbox.tools.imageio.ImageIOUtil;

public abstract class ConvertTask {
	public abstract void perform();
	public abstract void after();
		
	/**
	 * Volatile because stop can be called from another thread while perform runs; the page loops
	 * poll it to abandon work and delete intermediates.
	 */
	protected volatile boolean isStopped = false;
	protected String progressText;
	protected int progress, total;	
	/**
	 * Only one of path or lPaths is set, depending on which constructor ran; the other stays null.
	 */
	protected String path;
	protected List<String> lPaths;
	protected ConvertParameters params;
	/**
	 * Full output path; null until getNewPath fills it.
	 */
	protected String strOut;
	/**
	 * Input root that getNewPath uses to rebuild the input's folder tree under the output
	 * directory; it must be non-null when subfolders are off, since its length is read there.
	 */
	protected String root;
	protected int counter;
	
	protected List<ConvertError> errors = new ArrayList<ConvertError>();
	/**
	 * oks holds source paths that finished and converted holds written outputs; addToOks and
	 * addToConverted keep both free of duplicates.
	 */
	protected List<String> oks = new ArrayList<String>();
	protected List<String> converted = new ArrayList<String>();
	/**
	 * When false, ConvertVideo.perform names the output and then returns without converting or
	 * copying.
	 */
	protected boolean action = true;
	
	public ConvertTask(List<String> lPaths, ConvertParameters params) {
		this.lPaths = lPaths;
		this.params = params;
	}
	
	public ConvertTask(String path, ConvertParameters params) {
		this.path = path;
		this.params = params;
	}
	
	public List<ConvertError> getErrors() {
		return errors;
	}
	
	public List<String> getOks() {
		return oks;
	}
	
	public List<String> getConverteds() {
		return converted;
	}
	
	public String progressText() {
		return progressText;
	}
	
	public int progressValue() {
		// Video and audio tasks refresh progress and total from their tool output before these
		// values are read; other tasks report whatever their own code last stored.
		if (this instanceof ConvertVideo) {
			((ConvertVideo)this).updateProgress();
		}
		if (this instanceof ConvertAudio) {
			((ConvertAudio)this).updateProgress();
		}
		return progress;
	}
	
	public int progressTotal() {
		if (this instanceof ConvertVideo) {
			((ConvertVideo)this).updateProgress();
		}
		if (this instanceof ConvertAudio) {
			((ConvertAudio)this).updateProgress();
		}
		return total;
	}
	
	public void stop() {
		// The flag is set before the external processes are killed, so a loop that resumes after
		// its process dies already sees the stop.
		isStopped = true;
		ExternalAPI.killAll();
	}
	
	// doTags copie les métadonnées de la source et annote le fichier de sortie
	public void doTags(ImagePage page) {
		// Metadata is copied only when the output format can hold it and preservation is enabled.
		if (ConvertAPI.canStoreMetadata(page.out) && params.basicParams.doPreserveMetadata) {
			MetadataUtil.copyMetadata(page.in, page.out);
			// the pixels were turned upright, so the copied orientation tag must not turn them again
			if (params.basicParams.autorotate)
				ExternalAPI.executeExifTool(" -overwrite_original -n -Orientation=1 \"" + page.out + "\"");
		}
		// annote le fichier si l'image de sortie supporte les métadonnées
		if (ConvertAPI.canStoreMetadata(page.out)) {
			// The annotation list starts with the metadata settings and gets an extra Resolution
			// entry when a DPI is forced.
			List<Processing> list = new ArrayList<Processing>();
			list.addAll(params.metadataParams.asProcessings());
			
			if (params.basicParams.doDpiResolution) {
				HashMap<String,String> hashmap = new HashMap<String,String>();
				hashmap.put("isAnnotation", "true");
				hashmap.put("field1", "Resolution");
				hashmap.put("value1", params.basicParams.dpiresolution+"");
				// The synthetic processing carries the annotation as numbered field/value pairs; a
				// 300 dpi setting gives field1=Resolution and value1=300.
				Processing p = new Processing("resolution", null, -1);
				p.setParams(hashmap);
				list.add(p);
			}

			List<AnnotationField> fields = Processing.createLabelingFromProcessing(list);
			// Nothing is written when the labeling yields no fields.
			if (fields != null && fields.size() > 0) {
				if (progressText == null || progressText.length() == 0)
					progressText = T.tr("Annotation")+" "+FileUtil.getFriendlyPath(page.out);
				// remplace la valeur du creator par la valeur du programme
				AnnotationField cr = AnnotationField.create("CreatorTool");
				cr.isUniqueValue = true;
				cr.uniqueValue = Main.info.name()+" "+Main.info.version;
				fields.add(cr);
				// CreatorTool is appended last so the output names this program and its version;
				// doEraseIfEmpty is passed through unchanged.
				AnnotationField.perform(fields, page.out, params.labelingParams.doEraseIfEmpty);
			}
		}
	}
	
	// retourne une liste d'une seule image, de l'entrée vers le fichier de sortie courant
	public List<ImagePage> prepareSimpleImage(String in) {
		// Page 0 pairs the input directly with strOut, and toDelete is false so callers that
		// delete intermediates leave the user's input in place.
		List<ImagePage> pages = new ArrayList<ImagePage>();
		 
		ImagePage page = new ImagePage();
		page.page = 0;
		page.in = in;
		page.out = strOut;
		page.ok = page.in;
		page.converted = page.out;
		page.toDelete = false;
		pages.add(page);
		
		return pages;
	}

	public List<ImagePage> convertFastCMultipage(String in, int nbpages) {
		// extraction multipage avec fastc selon un motif de nom
		ParametersUtil.buildConvertParams(params);
		
		// Both patterns reuse the output's base name plus a five-digit page number; for out
		// /d/a.tif, page 3 is read as a00003.png and written as a00003.tif.
		String out = strOut;
		String ext = FileUtil.getExtension(out);
		String path = FileUtil.getPath(out);
		String patternin = FileUtil.getNameNoExtension(out)+"%05d.png";;
		String patternout = FileUtil.getNameNoExtension(out)+"%05d."+ext;
		
		// A nonzero exit from fastc returns null before any page list is built.
		int statusfastc = ExternalAPI.executeFastcMultipageExtract(in, path+"/"+patternin);
		if (statusfastc != 0)
			return null;
		
		int statusconvert = 0;
		List<ImagePage> outs = new ArrayList<ImagePage>();
		
		// pour chaque page extraite
		for (int i = 0; i < nbpages; i++) {
			if (isStopped) {
				errors.add(new ConvertError(ConvertAPI.ErrorCode.INTERRUPTED, in));
				break;
			}
			String pagein = FileUtil.getFilenameFromPattern(i, out, patternin);
			File file = new File(pagein);
			if (file.exists()) {
				ImagePage page = new ImagePage();
				page.page = i;
				page.in = FileUtil.getFilenameFromPattern(i, out, patternin);
				page.out = FileUtil.getFilenameFromPattern(i, out, patternout);
				page.ok = in;
				page.converted = page.out;
				page.toDelete = true;
				outs.add(page);
			} else {
				statusconvert = -1;
			}
			progressText = FileUtil.getFriendlyPath(in)+" Page"+i;
		}

		// Any missing page turns the whole result into null, while an interruption alone returns
		// the pages found so far.
		if (statusconvert != 0)
			outs = null;
		return outs;
	}
	
	/**
	 * Renders each PDF page with PDFBox to a JPEG named by patternin; for out /d/a.png, page index
	 * 2 becomes a-00002.jpg and will be converted to a-00002.png.
	 */
	public List<ImagePage> convertPDFMultipage(String in, int dpi, String password) {
		String patternin = "";
		String patternout = "";
		{
			String out = strOut;
			String ext = FileUtil.getExtension(out);
			patternin = FileUtil.getNameNoExtension(out)+"-%05d.jpg";
			patternout = FileUtil.getNameNoExtension(out)+"-%05d."+ext;
		}
		// doit créer une liste de pages
		List<ImagePage> pages = new ArrayList<ImagePage>();
		// cette partie construit les pages de l'output
		int startPage = 1;
		// endPage is capped by the page count, so a 4-page document renders indices 0 to 3.
		int endPage = Integer.MAX_VALUE;
		try {
			boolean success = true;
			float imageQuality = (float) 1.0;
			boolean subsampling = false;
			ImageType imageType = ImageType.RGB;
			int resolution = dpi;
			// résolution minimale de rendu
			if (resolution < 96) {
				resolution = 96;
			}
			// cette partie transforme le PDF en fichiers JPG
			PDDocument document = null;
			try {
				File pdfFile = new File(in);
				// The password is passed to PDFBox so encrypted documents can be opened.
				document = PDDocument.load(pdfFile, password);
				// force la régénération des apparences du formulaire PDF
				PDAcroForm form = document.getDocumentCatalog().getAcroForm();
				// Only forms flagging NeedAppearances are refreshed, so filled field values show
				// in the rendered image.
				if (form != null && form.getNeedAppearances()) {
					form.refreshAppearances();
				}
				endPage = Math.min(endPage, document.getNumberOfPages());
				PDFRenderer renderer = new PDFRenderer(document);
				renderer.setSubsamplingAllowed(subsampling);
				for (int i = startPage - 1; i < endPage; ++i) {
					// success is ANDed, so one failed write stops the loop before that page is
					// recorded.
					success &= ImageIOUtil.writeImage(renderer.renderImageWithDPI(i, resolution, imageType), FileUtil.getFilenameFromPattern(i, strOut, patternin), resolution, imageQuality);
					if (!success) break;
					ImagePage page = new ImagePage();
					page.page = i;
					page.in = FileUtil.getFilenameFromPattern(page.page, strOut, patternin);
					page.out = FileUtil.getFilenameFromPattern(page.page, strOut, patternout);
					page.ok = in;
					page.converted = page.out;
					page.toDelete = true;
					pages.add(page);
					progressText = FileUtil.getFriendlyPath(in);
					// The stop check comes after the page is added, so the interruption branch
					// below also deletes that page's JPEG.
					if (isStopped) break;
				}
			} finally {
				// Closing in finally releases the document even when loading or rendering throws.
				if (document != null) {
					document.close();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			// On an I/O failure the JPEGs written so far are deleted and null is returned; if the
			// task was stopped, control instead falls through to the interruption branch.
			if (!isStopped) {
				for (ImagePage page : pages) {
					FileUtil.deleteFile(page.in);
				}
				return null;
			}
		}
		// si la tâche a été interrompue
		if (isStopped) {
			errors.add(new ConvertError(ConvertAPI.ErrorCode.INTERRUPTED, in));
			// effacer les fichiers déjà créés
			for (ImagePage page : pages) {
				FileUtil.deleteFile(page.in);
			}
			return null;
		}
		return pages;
	}
	
	
	/**
	 * Runs Ghostscript on the input at 300 dpi, or at 72 dpi with the bounding box argument for
	 * EPS, and builds pages from the 'Page N' lines it prints.
	 */
	public List<ImagePage> convertGhostscriptMultipage(String in) {
		String path_is = in;
		String extension = FileUtil.getExtension(in).toLowerCase();
		String bb = "";
		String resolution = "300";
		if ("eps".equals(extension)) {
			// bb est la bounding box du fichier EPS
			bb = ExternalAPI.getBoundingBox(path_is);
			resolution = "72";
		}
		String patternin = "";
		String patternout = "";
		{
			String out = strOut;
			String ext = FileUtil.getExtension(out);
			patternin = FileUtil.getNameNoExtension(out)+"%05d.jpg";
			patternout = FileUtil.getNameNoExtension(out)+"%05d."+ext;
		}
		// commande est le argv de ghostscript sous forme de liste de String
		final String password = "";
		// Arguments are passed as separate list items, so the paths need no shell quoting.
		List<String> commande = new ArrayList<String>();
		commande.add(ExternalAPI.getGhostscript());
		commande.add("-sDEVICE=jpeg");
		commande.add("-r"+resolution);
		if (!"".equals(bb)) {
			commande.add(bb);
		}
		commande.add("-dSAFER");
		commande.add("-dBATCH");
		commande.add("-dNOPAUSE");
		commande.add("-sOutputFile="+patternin);
		if (password != null && password.length() > 0) {
			commande.add("-sPDFPassword=\""+password+"\"");
		}
		commande.add(path_is);
		
		// cette partie transforme le PDF en fichiers JPG
    	String path = FileUtil.getPath(strOut);
		
		File file = new File(path);
		ProcessBuilder builder = new ProcessBuilder();
		// stderr is merged into stdout, so reading one stream drains both and the process cannot
		// stall on a full error pipe.
		builder.redirectErrorStream(true);
		// The working directory is the output folder, so the bare file name in -sOutputFile puts
		// the JPEGs next to strOut.
		builder.directory(file);
		builder.command(commande);
		
		List<ImagePage> pages = new ArrayList<ImagePage>();
		int index = 0;
		Process process = null;
		BufferedReader reader = null;
		try {
			process = builder.start();
			reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			String line;
			while ((line = reader.readLine()) != null) {
				if (line != null && line.indexOf("Page") == 0) {
					// A line such as 'Page 3' gives index 3, since substring(5) skips 'Page '.
					index = Integer.valueOf(line.substring(5));
					ImagePage page = new ImagePage();
					page.page = index;
					page.in = FileUtil.getFilenameFromPattern(index, strOut, patternin);
					page.out = FileUtil.getFilenameFromPattern(index, strOut, patternout);
					page.ok = in;
					page.converted = page.out;
					page.toDelete = true;
					pages.add(page);
					progressText = FileUtil.getFriendlyPath(in)+" "+line;
				}
			}
			// si index = 0, c'est qu'il n'y a pas de page generé
			if (index == 0) {
				// The fallback is a single page numbered 1 whose output is strOut itself.
				index = 1;
				ImagePage page = new ImagePage();
				page.page = index;
				page.in = FileUtil.getFilenameFromPattern(index, strOut, patternin);
				page.out = strOut;
				page.ok = in;
				page.converted = page.out;
				page.toDelete = true;
				pages.add(page);
				progressText = FileUtil.getFriendlyPath(in);
			}
			process.waitFor();
		} catch (IOException e) {
			e.printStackTrace();
			errors.add(new ConvertError(ConvertAPI.ErrorCode.ERROR_WHILE_CONVERTING, in));
		} catch (InterruptedException e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (process != null) {
				// destroy in finally ends Ghostscript even if reading stopped early or failed.
				process.destroy();
			}
		}
		if (isStopped) {
			errors.add(new ConvertError(ConvertAPI.ErrorCode.INTERRUPTED, in));
			// si interrompu, effacer les fichiers déjà créés
			for (int i = 0; i <= index+1; i++) {
				FileUtil.deleteFile(FileUtil.getFilenameFromPattern(i, strOut, patternin));
			}
			return null;
		}
		return pages;
	}
	

	/**
	 * When strOut exists after executef2bmp, the input counts as a single page; otherwise numbered
	 * BMPs from 1 upward are collected until the first missing number, at most 9999.
	 */
	public List<ImagePage> convertQRPMultipage(String in) {
		String patternin = "";
		String patternout = "";
		{
			String out = strOut;
			String ext = FileUtil.getExtension(out);
			FileUtil.getPath(out);
			patternin = FileUtil.getNameNoExtension(out)+"%05d.bmp";
			patternout = FileUtil.getNameNoExtension(out)+"%05d."+ext;
		}
		
		ExternalAPI.executef2bmp(in, strOut);
		List<ImagePage> pages = new ArrayList<ImagePage>();
		// si le fichier n'existe pas
		File file = new File(strOut);
		if (!file.exists()) {
			int index;
			for (index = 1; index < 10000; index++) {
				String path = FileUtil.getFilenameFromPattern(index, strOut, patternin);
				file = new File(path);
				// The first gap ends the scan and returns the pages found so far, which may be
				// none.
				if (!file.exists()) return pages;
				// si le fichier existe, l'ajouter à la liste
				ImagePage page = new ImagePage();
				page.page = index;
				page.in = in;
				page.out = FileUtil.getFilenameFromPattern(index, strOut, patternout);
				page.ok = in;
				page.converted = page.out;
				page.toDelete = true;
				pages.add(page);
				// si interrompu, effacer les fichiers déjà créés
				if (isStopped) {
					errors.add(new ConvertError(ConvertAPI.ErrorCode.INTERRUPTED, in));
					for (int i = 0; i <= index+1; i++) {
						FileUtil.deleteFile(FileUtil.getFilenameFromPattern(i, strOut, patternin));
					}
					return null;
				}
			}
		} else {
			// si le fichier existe, il n'y a qu'une
			// seule page dans la liste
			ImagePage page = new ImagePage();
			page.page = 1;
			page.in = in;
			page.out = strOut;
			page.ok = in;
			page.converted = page.out;
			page.toDelete = false;
			pages.add(page);
		}
		return pages;
	}
	
	/**
	 * Saves the two images of the stereo pair as name.1.bmp and name.2.bmp and pairs each with
	 * name.1 and name.2 in the output format; loadMPO must return at least two images, or get
	 * throws.
	 */
	public List<ImagePage> convertMPOMultipage(String in) {
		String patternin = "";
		String patternout = "";
		{
			String out = strOut;
			String ext = FileUtil.getExtension(out);
			FileUtil.getPath(out);
			patternin = FileUtil.getNameNoExtension(out)+".%d.bmp";
			patternout = FileUtil.getNameNoExtension(out)+".%d."+ext;
		}
		List<QImage> qimages = StereoImageAPI.loadMPO(in);
		List<ImagePage> pages = new ArrayList<ImagePage>();
		File file = new File(strOut);
		int index;
		for (index = 1; index <= 2; index++) {
			String path = FileUtil.getFilenameFromPattern(index, strOut, patternin);
			qimages.get(index-1).save(path);
			file = new File(path);
			// A failed save shows up as a missing file and returns only the pages saved before it.
			if (!file.exists()) return pages;
			// si le fichier existe, l'ajouter à la liste
			ImagePage page = new ImagePage();
			page.page = index;
			page.in = path;
			page.out = FileUtil.getFilenameFromPattern(index, strOut, patternout);
			page.ok = in;
			page.converted = page.out;
			page.toDelete = true;
			pages.add(page);
			// si interrompu, effacer les fichiers déjà créés
			if (isStopped) {
				errors.add(new ConvertError(ConvertAPI.ErrorCode.INTERRUPTED, in));
				for (int i = 0; i <= index+1; i++) {
					FileUtil.deleteFile(FileUtil.getFilenameFromPattern(i, strOut, patternin));
				}
				return null;
			}
		}
		return pages;
	}
	
	/**
	 * A missing input is skipped without recording anything; on success the intermediate input is
	 * deleted and the output recorded, otherwise the status is logged against the input.
	 */
	protected void convertPage(ConvertParams params, String in, String out, int page) {
		File file = new File(in);
		if (!file.exists()) {
			return;
		} else {
			ConvertAPI.ErrorCode status = null;
			status = ConvertAPI.convert(in, out, params);
			if (status.equals(ConvertAPI.ErrorCode.OK)) {
				FileUtil.deleteFile(in);
				converted.add(out);
			} else
				errors.add(new ConvertError(status, in));
		}
	}
	
	public void addToOks(String path) { 
		// The linear contains check keeps the list free of duplicates, at a cost that grows with
		// its size.
		if (!oks.contains(path)) 
			oks.add(path); 
	}
	
	public void addToConverted(String path) { 
		if (!converted.contains(path))
			converted.add(path); 
	}
	
	public void setProgressText(String text) {
		progressText = text;
	}
	
	public String outputFilename() {
		// Per-file tasks name their output when they run; the overwrite check asks for it before.
		if (strOut == null && path != null)
			getNewPath(path, counter, root);
		return strOut;
	}
	
	public void setAction(boolean b) {
		action = b;
	}

	/**
	 * Builds strOut from the output directory, an optional subfolder pattern or the mirrored input
	 * tree, and the file name; /in/a.png with format Same, no rename, no subfolders and an empty
	 * root gives <directory>/a.png.
	 */
	protected void getNewPath(String in, int counter, String root) {
		String sIn = FileUtil.getNameNoExtension(in)+".";
		// determine l'extension du fichier de sortie
		String out;
		// extension par defaut de la sortie: extension du fichier d'entrée
		if (params.basicParams.doConvert) {
			out = params.basicParams.format;
			if ("Same".equals(out)) {
				// adopt extension de base
				out = FileUtil.getExtension(in);
			} else if (ImageAPI.isRAW(out)) {
				// RAW target formats are written as jpg instead.
				out = "jpg";
			}
		} else {
			out = FileUtil.getExtension(in);
		}
		sIn += out;
		// déterminer le sous-répertoire de sortie (racine de sortie + dossier + reprise de l'arborescence)
		String outputPath;
		outputPath = params.basicParams.directory;
		
		MetadataMap metadatas = MetadataUtil.getMetadataFilename(sIn, out);;
		// merger les autres métadonées  dynamiques
		MetadataMap dynamicMetadata = DynamicConfig.instance().getMetadatas(in);
		if (dynamicMetadata != null)
			metadatas.putAll(dynamicMetadata);
		
		MetadataMap filemetadatas = MetadataUtil.getMetadataFilename(sIn, out);
		// Filename metadata is put after the dynamic metadata, so filename keys win when both
		// define the same key.
		metadatas.putAll(filemetadatas);

		// renommer automatiquement les fichiers d'entrée (si nécessaire). Un compteur de fichier peut être utilisé.
		if (params.renameParams.doRename) {
			// The counter is added as metadata so the rename pattern can include it.
			MetadataMap metadatascounter = MetadataUtil.getMetadataCounter(counter, params.renameParams.nbDigits);
			metadatas.putAll(metadatascounter);
			String pattern = params.renameParams.pattern;
			sIn = FileUtil.interpretFilename(pattern, metadatas);
		}
		// utiliser un subfolders arbitraire (si necessaire)
		if (params.subfoldersParams.doSubfolders) {
			// %ext% in the subfolder pattern becomes the input's extension; the pattern by-%ext%
			// gives by-png for a.png.
			String pattern = params.subfoldersParams.pattern.replaceAll("%ext%", FileUtil.getExtension(in));
			// interpréte les réglages metadata
			outputPath = FileUtil.interpretFolder(pattern, outputPath, metadatas);
		} else if (root.length() > 0) {
			// si on ne mets pas un subfolders arbitraire,
			// reprendre la partie du chemin d'entrée sous la racine
			String base = FileUtil.extractRoot(in, root);
			// si il y a la racine, les rajouter comme sous-dossiers
			if (base != null && base.length() > 0)
				outputPath += "/"+base;
		}
		// chemin complet du fichier de sortie
		strOut = outputPath + "/" + sIn;
	}
}
