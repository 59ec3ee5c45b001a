package com.lanvevex.commons.util;

import com.lanvevex.commons.T;
import com.lanvevex.commons.metadata.Metadata;
import com.lanvevex.commons.metadata.MetadataMap;
import com.lanvevex.commons.metadata.Time;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.security.InvalidParameterException;
import java.util.List;
import java.util.Properties;

/**
 * Static helpers for paths written with "/" on every OS, for copying, moving and deleting files,
 * and for turning rename patterns into names from a MetadataMap.
 */
public class FileUtil {

	public enum FileType {Photo, Video, Audio}

	/**
	 * Each call builds a new array, so a caller may change its copy. Index i here must match index
	 * i of generatePatternsDescription, so add, remove or reorder entries in both together.
	 */
	public static final String[] generatePatterns() {
		String[] PATTERNS = {
				"%name%", 		//current rad filename without extension
				"%ext%", 		//current rad filename extension
				"%counter%",	//apply a counter options with counter startcount and nbDigits
				"%y%", 			//filename year
				"%m%", 			//filename month
				"%d%", 			//filename day
				"%h%", 			//filname hour
				"%mm%", 		//filename minute
				"%s%", 			//filename second
				"%creator%",	//creator from metadata tag
				"%location%",	//location from metadata tag
				"%title%",		//title from metadata tag
				"%exposuretime%",//ET
				"%fnumber%",	//FN
				"%focallength%",//FL
				"%maxaperturevalue%", //MAV
				"%cameramodel%",//CM
				"%ISO%",
				"%lens%",		//Lens
				"%scenetype%",	//Scene
				"%shutterspeed%",//SS
				"%imagesize%"
		};

		return PATTERNS;
	}

	/**
	 * Translated labels, index-aligned with generatePatterns.
	 */
	public static final String[] generatePatternsDescription() {
		String[] PATTERNS_DESCRIPTION = {
				T.tr("FileName"), 			//current rad filename without extension
				T.tr("FileType"), 			//current rad filename extension
				T.tr("Counter"),			//apply a counter options with counter startcount and nbDigits
				T.tr("CreationYear"), 		//filename year
				T.tr("CreationMonth"), 		//filename month
				T.tr("CreationDay"), 		//filename day
				T.tr("CreationHour"), 		//filname hour
				T.tr("CreationMinute"), 	//filename minute
				T.tr("CreationSecond"), 		//filename second
				T.tr("Creator"),			//creator from metadata tag
				T.tr("Location"),			//location from metadata tag
				T.tr("Title"),			//title from metadata tag
				T.tr("ExposureTime"),	//ET
				T.tr("FNumber"),		//FN
				T.tr("FocalLength"),	//FL
				T.tr("MaxApertureValue"),//mav
				T.tr("CameraModel"),	//CM
				T.tr("ISO"),			//ISO
				T.tr("Lens"),			//Lens
				T.tr("SceneType"),		//Scene
				T.tr("ShutterSpeed"),	//SS
				T.tr("ImageSize")		//Image Size
		};

		return PATTERNS_DESCRIPTION;
	}


	public static final String DIRECTORY_SEPARATOR = "/";

	/**
	 * Return the absolute path of the file/direcotry removing cross os issues to direcotry separator
	 * @param dir 
	 * @return String absolute path of the dir/file
	 */
	public static String getAbsolutePath(File dir) {
		return correctDirectorySeparator(dir.getAbsolutePath());		
	}


	/**
	 * Syncronize dir separator and cross os
	 * @param input
	 * @return
	 */
	public static String correctDirectorySeparator(String input) {
		// The regex "\\\\" matches one backslash. Example: "C:\a\b.jpg" becomes "C:/a/b.jpg".
		return input.replaceAll("\\\\", "/");
	}

	/**
	 * Copy a single file
	 * @param strIn input filename
	 * @param strOut outpu filename
	 * @return  boolean true if success
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	public static boolean copyFile(String strIn, String strOut)throws FileNotFoundException, IOException {
		// Every check throws before any stream is opened, so a failed check never creates or
		// truncates the target.
		boolean bRes;												
		File fromFile = new File(strIn);
		File toFile = new File(strOut);
		if (!fromFile.exists())
			throw new IOException("FileCopy: " + "no such source file: "
					+ strIn);
		if (!fromFile.isFile())
			throw new IOException("FileCopy: " + "can't copy directory: "
					+ strIn);
		if (!fromFile.canRead())
			throw new IOException("FileCopy: " + "source file is unreadable: "
					+ strIn);

		if (toFile.isDirectory())
			toFile = new File(toFile, fromFile.getName());

		if (toFile.exists()
				&& (!toFile.canWrite())) {
			throw new IOException(
					"FileCopy: "
							+ "dest file is unwritable: "
							+ strOut);
		}

		FileChannel inChannel = new FileInputStream(strIn).getChannel();
		FileChannel outChannel = null;
		long copied_size;	
		
		long size;
		try {
			outChannel = new FileOutputStream(toFile).getChannel();
			size = inChannel.size();
			// transferTo may move fewer bytes than asked, and a short copy makes the method return
			// false rather than throw.
			copied_size = inChannel.transferTo(0, size, outChannel);
			// Flushes data and metadata to the device before the channels are closed.
			outChannel.force(true);
		
		} finally {
			try {
				if (outChannel != null) outChannel.close();
			} finally {
				inChannel.close();
			}
		}
		if (copied_size==size)  bRes = true;
		else bRes = false;
		return bRes;
		
	}

	/**
	 * Copy a complete folder to another one (ignore svn folders)
	 * @param strIn
	 * @param strOut
	 * @return
	 * @throws IOException 
	 */
	public static boolean copyFilesNoSVN(String strIn, String strOut) throws IOException {
		File src = new File(strIn);
		File dest = new File(strOut);
		boolean bRes = true;

		// Copying a path onto itself returns false without touching anything.
		if (src.getAbsolutePath().equals(dest.getAbsolutePath())) {
			return false;
		} else if (src.isDirectory() && !(getAbsolutePath(dest) + "/").startsWith(getAbsolutePath(src).replaceAll("/$", "") + "/")) {
			String[] list = src.list();
			dest.mkdirs();
			for (int i = 0; i < list.length; i++) {
				String dest1 = dest.getAbsolutePath() + "/" + list[i];
				String src1 = src.getAbsolutePath() + "/" + list[i];
				// The test is on the full path, so any entry whose name ends in ".svn" or
				// "specific" is skipped.
				if (!src1.endsWith(".svn") && !src1.endsWith("specific")) {
					// With && short-circuiting, once one entry fails the later entries are not
					// copied, but the loop still runs.
					bRes = bRes && copyFilesNoSVN(src1, dest1);
				}
			}
		} else {
			bRes = bRes && copyFile(src.getAbsolutePath(), dest.getAbsolutePath());
		}	
		
		return bRes;
	}
	
	/**
	 * Copy a complete folder to another one
	 * @param strIn
	 * @param strOut
	 * @return
	 * @throws IOException 
	 */
	public static boolean copyFiles(String strIn, String strOut) throws IOException {
		File src = new File(strIn);
		File dest = new File(strOut);
		boolean bRes = true;

		if (src.getAbsolutePath().equals(dest.getAbsolutePath())) {
			return false;
		} else if (src.isDirectory() && !(getAbsolutePath(dest) + "/").startsWith(getAbsolutePath(src).replaceAll("/$", "") + "/")) {
			String[] list = src.list();
			dest.mkdirs();
			for (int i = 0; i < list.length; i++) {
				String dest1 = dest.getAbsolutePath() + "/" + list[i];
				String src1 = src.getAbsolutePath() + "/" + list[i];
				// Same short-circuit as copyFilesNoSVN: after the first failure the remaining
				// entries are skipped.
				bRes = bRes && copyFiles(src1, dest1);
			}
		} else {
			bRes = bRes && copyFile(src.getAbsolutePath(), dest.getAbsolutePath());
		}	
		
		return bRes;
	}
	
	/** 
	 * Move a single file into a folder   
	 * @param strIn input filename
	 * @param strOut output directory name
	 * @return true if ok
	 * @throws IOException 
	 */
	public static boolean moveFile(String strIn, String strOut) throws IOException {
		File in = new File(strIn);
		File out = new File(strOut);

		// A rename is tried first. Copy then delete is the fallback, and the source is only
		// deleted when the copy succeeded.
		boolean bRes = in.renameTo(out);
		if (!bRes) {
			//dirty copy and delete
			bRes = copyFile(in.getAbsolutePath(), out.getAbsolutePath());
			if (bRes) deleteFile(in.getAbsolutePath());
			System.out.println("Impossible move " + in.getAbsolutePath() + " into " + out.getAbsolutePath());
		}
		
		return bRes;
	}

	/** 
	 * Move a single file/folder/folder content into another one   
	 * @param strIn input filename
	 * @param strOut output directory name
	 * @return true if ok
	 * @throws IOException 
	 */
	private static boolean moveFilesRecursive(String strIn, String strOut) throws IOException {
		File src = new File(strIn);
		File dest = new File(strOut);
		boolean bRes = true;

		// Only the raw strings are compared, not absolute paths. Directories are recreated at the
		// target and only their files are moved, so emptied source directories are left behind.
		if (strIn.equals(strOut)) {
			return false;
		} else if (src.isDirectory() && !(getAbsolutePath(dest) + "/").startsWith(getAbsolutePath(src).replaceAll("/$", "") + "/")) {
			String[] list = src.list();
			dest.mkdirs();
			for (int i = 0; i < list.length; i++) {
				String src1 = src.getAbsolutePath() + "/" + list[i];
				String dest1 = dest.getAbsolutePath() + "/" + list[i];
				bRes = bRes && moveFilesRecursive(src1, dest1);
			}
		} else {
			bRes = bRes && moveFile(strIn, strOut);
		}	
		
		return bRes;
	}
	
	/** 
	 * Move a single file/folder/folder content into another one and delete the old one
	 * @param strIn input filename
	 * @param strOut output filename or output directory
	 * @return true if ok
	 * @throws IOException 
	 */
	public static boolean moveFiles(String strIn, String strOut) throws IOException {
		boolean bRes = moveFilesRecursive(strIn, strOut);	
		// File.delete only removes an empty directory, so this succeeds for a folder only when
		// every entry was moved out of it.
		if (bRes) deleteFile(strIn);		
		return bRes;
	}

	/**
	 * Rename a file with another name
	 * @param strOldPath old filename with complete path
	 * @param strNewPath new filename with complete path
	 * @return true if ok
	 */
	private static boolean renameFile(String strOldPath, String strNewPath) {
		File f = new File(strOldPath);
		File f2 = new File(strNewPath);

		return f.renameTo(f2);
	}

	/**
	 * Move a folder (be careful, you have maybe also to verify that there are no thumbnails)
	 * @param strOldName old folder name with absolute path
	 * @param strNewName new folder name with absolute path
	 * @return true if ok
	 * @throws IOException 
	 */	
	public static boolean renameFolder(String strOldName, String strNewName) throws IOException {
		
		boolean bSuccess = moveFiles(strOldName, strNewName);

		if (bSuccess) {
			File f = new File(strOldName);
			// Removes whatever moveFiles left in the old folder.
			deleteAllRecursively(f);
		}

		return bSuccess;
	}
	
	/**
	 * Delete a complete file
	 * @param filename file to delete (with absolute path)
	 * @return true if ok
	 */
	public static boolean deleteFile(String filename) {
		File f = new File(filename);

		return f.delete();

	}

	/**
	 * Delete a complete foolder or a simple file or symbolic link
	 * @param dir file (with absolute path)
	 * @return true if ok
	 */
	public static boolean deleteAllRecursively(File dir) {
		// A missing path gives false.
		if (! dir.exists())
			return false;

		boolean res = true;

		if (dir.isDirectory()) {
			File[] files = dir.listFiles();
			for (int i = 0; i < files.length; i++) {
				// After the first failed child the rest are not tried. dir.delete() then fails on
				// the non-empty directory, so the result is false.
				res = res && deleteAllRecursively(files[i]);
			}

			res = dir.delete();
		} else
			res = deleteFile(dir.getAbsolutePath());

		return res;
	}

	/**
	 * Delete, in a folder and its subfolders, the files having one of the extensions (compared
	 * without case), then the folders left empty, the given one included
	 * @param dir folder (with absolute path)
	 * @param extensions extensions without the dot, e.g. ConvertAPI.formatExt
	 * @return true if every deletion tried succeeded
	 */
	public static boolean deleteAllRecursively(File dir, String... extensions) {
		if (! dir.exists())
			return false;

		boolean res = true;
		if (dir.isDirectory()) {
			for (File f : dir.listFiles())
				res = deleteAllRecursively(f, extensions) && res;
			if (dir.list().length == 0)
				res = dir.delete() && res;
		} else {
			String ext = getExtension(dir.getName());
			for (String extension : extensions) {
				if (ext.equalsIgnoreCase(extension))
					return deleteFile(dir.getAbsolutePath());
			}
		}
		return res;
	}

	/**
	 * Check that a file can be created in the folder, which File.canWrite does not tell on every OS
	 * @param folder
	 * @return true if a file could be created and removed in it
	 */
	public static boolean canWriteInFolder(String folder) {
		try {
			File f = File.createTempFile("write", ".tmp", new File(folder));
			return f.delete();
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Name of the temporary copy of a file, in the temp folder: the clip of a video is written
	 * there before it is saved or uploaded
	 * @param path
	 * @return the temp folder followed by the name of the file
	 */
	public static String makeTempFilename(String path) {
		return com.lanvevex.commons.CommonConfig.instance().tempFolder() + DIRECTORY_SEPARATOR + getName(path);
	}

	/**
	 * Name of a page of a multipage file, in the folder of the output file
	 * @param index page number
	 * @param out output file (with path)
	 * @param pattern name with a printf number field, e.g. "photo%05d.png"
	 * @return e.g. "/out/photo00003.png" for index 3
	 */
	public static String getFilenameFromPattern(int index, String out, String pattern) {
		return getPath(out) + DIRECTORY_SEPARATOR + String.format(pattern, index);
	}


	/**
	 * Get extension of the filename
	 * @param string
	 * @return String extension
	 */
	public static String getExtension(String string) {
		if (string==null){
			throw new InvalidParameterException("FileUtil.getExtension null parameter");
		}
		int index = string.lastIndexOf(".");
		
		// index>0 gives "" for a leading dot (".bashrc"), and the length test gives "" for a
		// trailing dot ("a."). Example: "x/photo.JPG" gives "JPG", with case kept.
		if (index>0 && (string.length()>(index+1)) ){
			return string.substring(index+1, string.length());
		}
		else
			return "";
	}

	/**
	 * Get the filename without its extension, works only with cross os path
	 * @param path
	 * @return filename without extension
	 */
	public static String getNameNoExtension(String path) {
		if (path==null){
			throw new InvalidParameterException("FileUtil.getNameNoExtension null parameter");
		}
		String path2 = correctDirectorySeparator(path); 

		String strExtension = getExtension(path2);
		if(strExtension==null || strExtension.length()==0){
			return getName(path2);
		}

		String name = getName(path2);
		// The -1 also drops the dot. Example: "photo.jpg" has extension "jpg" at 6, so pos 5 gives
		// "photo".
		int pos = name.lastIndexOf(strExtension) - 1;
		if (pos>=0) name = name.substring(0, pos);

		return name;
	}


	/** 
	 * The standard system File.getName doesn't work in cross platform. 
	 * return the filename without the path.
	 * No check in filesystem.
	 * @param the path or the path including the filename
	 */
	public static String getName(String path) {
		if (path==null){
			throw new InvalidParameterException("FileUtil.getName null parameter");
		}
		// change the separator (and also clean this parameter to be used in a replace?)
		
		String path2 = correctDirectorySeparator(path);
		// With no "/" endPath is 0 and the whole string is returned. A trailing "/" makes endPath
		// equal the length, and the whole string is returned too. Example: "c:\x\y.jpg" gives
		// "y.jpg".
		int endPath = path2.lastIndexOf("/")+1;
		if (endPath!=0 && endPath<path2.length()){
			return path2.substring(endPath);
		}		
		else if (".".equals(path2)){
			return "";
		} else {
			return path2;
		}
	}


	/**
	 * Extract the path from a path or path+filename
	 * @param path or path+filename
	 * @return the path
	 */
	public static String getPath(String path) {
		if (path==null){
			throw new InvalidParameterException("FileUtil.getPath null parameter");
		}
		String path2 = correctDirectorySeparator(path); 
		int endPath = path2.lastIndexOf("/");
		// "a/b/c.jpg" gives "a/b". "/c.jpg" gives "", as does a name with no separator.
		if (endPath!=-1 && endPath<path2.length()){
			return path2.substring(0, endPath);
		}
		else {
			return "";
		}
	}

	/**
	 * Get a simplified path, short your path if very long
	 * @param path
	 * @return the short path
	 */
	public static String getFriendlyPath(String path) {
		int maxLetters = 45;
		
		return getFriendlyPath(path, maxLetters);
	}

	/**
	 * Get a simplified path for displaing it on GUI, shortening if very long
	 * @param path
	 * @param maxLetters maximum number of letters to show
	 * @return the short path
	 */
	public static String getFriendlyPath(String path, int maxLetters) {
		if (path==null){
			throw new InvalidParameterException("FileUtil.getFriendlyPath null parameter");
		}
		// The result can be maxLetters+3 characters long. Example: a 50-character path with the
		// default 45 gives "..." plus its last 45 characters.
		if (path.length() > maxLetters) {
			return "..." + path.substring(path.length() - maxLetters);
		} 
		else {
			return path;
		}
	}

	/**
	 * Get the filename without its path, shortened like getFriendlyPath for the GUI
	 * @param path
	 * @return the short name
	 */
	public static String getFriendlyName(String path) {
		return getFriendlyPath(getName(path));
	}


	/** 
	 * Compute the xmp filename associated to a file, no filesystem check is done, only string functions are used
	 * the file name with complete path to transform
	 * @param strFullPath
	 * @return the xmp name
	 */
	public static String getXmp(String strFullPath) {
		String strPath = getPath(strFullPath);
		String strName = getName(strFullPath);
		// The full name, extension included, goes under a ".xmp" subfolder. Example: "/p/a.jpg"
		// gives "/p/.xmp/a.jpg.xmp".
		return strPath + "/.xmp/" + strName + ".xmp";
	}

	/**
	 * Write in fancy format the size of the file
	 * @param size
	 * @return
	 */
	public static String getSizeString(long size) {
	  String sizeString;
	  // Thresholds are 1024, 1024² and 1024³. Example: 1536 gives "1.5 kb". %.1f uses the default
	  // locale, so the decimal mark may be a comma.
	  if (size < 1024L) {
	   sizeString = String.format("%d b", size);
	  } else if (size < 1048576L) {
	   sizeString = String.format("%.1f kb", size / 1024.0);
	  } else if (size < 1073741824L) {
	   sizeString = String.format("%.1f Mb", size / (1024.0 * 1024.0));
	  } else {
	   sizeString = String.format("%.1f Gb", size / (1024.0 * 1024.0 * 1024.0));
	  }
	  return sizeString;
	 }

	/** 
	 * Interpret a pattern and generate a filename with some time information from a file 
	 * @param strPattern
	 * @param hmMetadata
	 * @return interpred name
	 */
	public static String interpretPattern(String strPattern, MetadataMap hmMetadata) {
		if (strPattern != null && hmMetadata != null) {
			//retrieve filename and name without extension
			String strFilename = hmMetadata.path;		
			if (strFilename == null) {
				Metadata meta = hmMetadata.get("File", "File Name");
				strFilename = correctDirectorySeparator(meta.value);
			}			
			String strName = getNameNoExtension(strFilename);
			String strExtension = getExtension(strFilename).toLowerCase();//force to low case 

			String strCounter = interpretCounter(hmMetadata);
			
			//Retrieve date information from XMP or EXIF. XMP has priority
			Time time = null;
			Metadata metaDate = hmMetadata.get("XMP", "Create Date");		
			if (metaDate != null) {
				time = metaDate.interpretDate();	
			} else {
				metaDate = hmMetadata.get("EXIF", "Create Date");
				if (metaDate != null) {					
					time = metaDate.interpretDate();	
				}
			}
			if (time == null) {
				time = new Time();
			}
			
			//retrieve information from metadata
			String strCreator = getFromHash(hmMetadata, "XMP", "Creator");
			String strLocation = getFromHash(hmMetadata, "XMP", "Location");
			String strTitle = getFromHash(hmMetadata, "XMP", "Title");
			
			String strExposureTime = getFromHash(hmMetadata, "EXIF", "Exposure Time");
			String strFNumber = getFromHash(hmMetadata, "EXIF", "F Number");
			String strFocalLength = getFromHash(hmMetadata, "EXIF", "Focal Length");
			String strMaxApertureValue = getFromHash(hmMetadata, "EXIF", "Max Aperture Value");
			String strCameraModel = getFromHash(hmMetadata, "EXIF", "Camera Model Name");
			String strISO = getFromHash(hmMetadata, "EXIF", "ISO");
			String strLens = getFromHash(hmMetadata, "EXIF", "Lens");
			String strSceneType = getFromHash(hmMetadata, "EXIF", "Scene Type");
			String strShutterSpeed = getFromHash(hmMetadata, "EXIF", "Shutter Speed");
			String strImageSize = getFromHash(hmMetadata, "EXIF", "Image Size");
			// Size sources in priority order: EXIF "Image Size", then File width x height, then
			// Composite "Image Size". It stays "" if all three are missing.
			if ("".equals(strImageSize)) {
				strImageSize = getImageSizeFromFile(hmMetadata);
			}
			if ("".equals(strImageSize)) {
				strImageSize = getImageSizeFromComposite(hmMetadata);
			}
			
			//replace tags with values
			String strNewFileName = strPattern.replace("%name%", strName);
			strNewFileName = strNewFileName.replace("%ext%", strExtension);
			strNewFileName = strNewFileName.replace("%counter%", strCounter);

			strNewFileName = strNewFileName.replace("%y%", time.strYear);
			strNewFileName = strNewFileName.replace("%m%", time.strMonth);
			strNewFileName = strNewFileName.replace("%d%", time.strDay);
			strNewFileName = strNewFileName.replace("%h%", time.strHour);
			strNewFileName = strNewFileName.replace("%mm%", time.strMinute);
			strNewFileName = strNewFileName.replace("%s%", time.strSecond);

			strNewFileName = strNewFileName.replace("%creator%", strCreator);
			strNewFileName = strNewFileName.replace("%location%", strLocation);
			strNewFileName = strNewFileName.replace("%title%", strTitle);

			strNewFileName = strNewFileName.replace("%exposuretime%", strExposureTime);
			strNewFileName = strNewFileName.replace("%fnumber%", strFNumber);
			strNewFileName = strNewFileName.replace("%focallength%", strFocalLength);
			strNewFileName = strNewFileName.replace("%maxaperturevalue%", strMaxApertureValue);
			strNewFileName = strNewFileName.replace("%cameramodel%", strCameraModel);
			strNewFileName = strNewFileName.replace("%ISO%", strISO);
			strNewFileName = strNewFileName.replace("%lens%", strLens);
			strNewFileName = strNewFileName.replace("%scenetype%", strSceneType);
			strNewFileName = strNewFileName.replace("%shutterspeed%", strShutterSpeed);
			strNewFileName = strNewFileName.replace("%imagesize%", strImageSize);

			// Empty values for tags between slashes (e.g. "%y%/%creator%/%name%") leave "//". This
			// collapses them until none is left.
			while (strNewFileName.indexOf("//")>=0) {
				strNewFileName = strNewFileName.replaceAll("//", "/");
			}
			

			return strNewFileName;		

		} else {
			return null;
		}		
	}

	/**
	 * Retrieve the image size (width x height) from File metadata, if available
	 * @param hmMetadata
	 * @return
	 */
	private static String getImageSizeFromFile(MetadataMap hmMetadata) {
		String w = getFromHash(hmMetadata, "File", "Image Width");
		String h = getFromHash(hmMetadata, "File", "Image Height");
		String strImageSize ="";
		if (!"".equals(w) && !"".equals(h)) {
			strImageSize = w + "x" + h;
		};
		return strImageSize;
	}

	/**
	 * Retrieve the image size (width x height) from Composite metadata, if available
	 * @param hmMetadata
	 * @return
	 */
	private static String getImageSizeFromComposite(MetadataMap hmMetadata) {
		return getFromHash(hmMetadata, "Composite", "Image Size");
	}

	/**
	 * Retrieve a value as the string in the metadata tag, retrieve it dynamically from a hashmap.
	 * Directory separators in the value are replaced so that it stays a single name element.
	 * @param hmMetadata
	 * @param category name of the category where to find the tag
	 * @param tagtoretrieve name of the tag to retrieve information from
	 * @return
	 */
	private static String getFromHash(MetadataMap hmMetadata, String category, String tagtoretrieve) {
		Metadata meta = hmMetadata.get(category, tagtoretrieve);
		if (meta != null && meta.value != null) {
			// Example: "a/b\c" becomes "a_b_c".
			return toNameElement(meta.value);
		} else {
			return "";
		}
	}

	/**
	 * Turn a metadata value into a single file name element (no separators, no . or .. element)
	 * @param value
	 * @return
	 */
	private static String toNameElement(String value) {
		String element = value.replaceAll("[/\\\\]", "_");
		// A value of exactly "." or ".." would name the current or parent folder, so it becomes
		// "_" or "__".
		if (".".equals(element) || "..".equals(element)) {
			element = element.replace('.', '_');
		}
		return element;
	}

	/**
	 * Interpret a counter from image sequence, generating a string
	 * @param hmMetadata
	 * @return
	 */
	private static String interpretCounter(MetadataMap hmMetadata) {
		// "0" when the map has no counter. Without an Nbdigits tag the width is 1. A non-numeric
		// tag value throws NumberFormatException.
		String strCounter = "0";
		
		Metadata metaCounter = hmMetadata.get("File", "Counter");
		Metadata metaDigit = hmMetadata.get("File", "Nbdigits");
		if (metaCounter != null) {						
			int counter = Integer.valueOf(metaCounter.value);
			int nbdigits = 1;
			if (metaDigit != null) nbdigits = Integer.valueOf(metaDigit.value);
			strCounter = TextUtil.toStringWithDigits(counter, nbdigits);
		}
		
		return strCounter;
	}

	/** 
	 * See interpretPattern description, this implementation just add pattern tag with folders
	 * @param pattern
	 * @param hmMetadata
	 * @return
	 */
	public static String interpretFilename(String pattern, MetadataMap hmMetadata) {
		if (pattern != null && hmMetadata != null) {
			Metadata meta = hmMetadata.get("File", "File Name");
			// Unlike interpretPattern, this returns null when there is no "File Name" tag.
			if (meta == null) return null;
			String strFilename = meta.value;
			String strPath = FileUtil.getPath(strFilename);
			String strNewFileName = interpretPattern(pattern, hmMetadata);
			// A bare name with no folder gets no prefix, so the result does not start with "/".
			if (strPath != null && strPath.length() > 0) { //to deal with . path
				strNewFileName = strPath + "/" + strNewFileName;			
			}
			return strNewFileName;
		} else {
			return null;
		}
	}
	
	/** 
	 * See interpretPattern description, this implementation just add pattern tags for a folder
	 * @param pattern
	 * @param outputdir
	 * @param hmMetadata
	 * @return
	 */
	public static String interpretFolder(String pattern, String outputdir, MetadataMap hmMetadata) {
		if (pattern != null && outputdir != null && hmMetadata != null) {
			return outputdir + "/" + interpretPattern(pattern, hmMetadata);			
		} else {
			return null;
		}
	}
	
	/**
	 * Interpret a pattern to generate a folder, add .../ at the beginning
	 * @param pattern
	 * @param hmMetadata
	 * @return
	 */
	public static String interpretFolderForPreview(String pattern, MetadataMap hmMetadata) {
		if (pattern != null && hmMetadata != null) {
			String interpreted = interpretPattern(pattern, hmMetadata);
			// Example: pattern "%y%/" with year "2020" gives ".../2020/", and an empty year gives
			// ".../" after the collapse.
			interpreted = ".../" + interpreted;
			
			//clean double subfolder for having not .../patternsubfolder/localfolder but .../localfolder/filename
			while (interpreted.indexOf("//")>=0) {
				interpreted = interpreted.replaceAll("//", "/");
			}
			return interpreted;			
		} else {
			return null;
		}
	}
	
	/**
	 * Validate if a filename is not null and not empty. If not throw an exception.
	 * @param fileName
	 * @throws InvalidParameterException
	 */
	public static void validateFilename(String fileName) throws InvalidParameterException {
		if (fileName == null || fileName.length() == 0) {
			throw new InvalidParameterException("Filename is null or empty");
		}
	}
	
	/**
	 * Validate if a filename is not null and not empty. If not throw an exception.
	 * if this part is ok, check if file exists. If not throw an exception.
	 * @param fileName
	 * @throws InvalidParameterException
	 */	
	public static void validateFilenameAndCheckIfExists(String fileName) throws InvalidParameterException {
		validateFilename(fileName);
		checkIfExistsAndFail(fileName);
	}
	
	/**
	 * This method check if a file exists. If not throw an exception
	 * @param fileName
	 * @throws InvalidParameterException
	 */
	public static void checkIfExistsAndFail(String fileName) {
		if (!checkIfExists(fileName)) {
			throw new InvalidParameterException("File " + fileName + " does not exists");
		}	
	}
	
	/**
	 * This method check if a file exists.
	 * @param fileName
	 * @return true if the file exists
	 */
	public static boolean checkIfExists(String fileName) {
		File file = new File(fileName);
		if (file == null || !file.exists()) {
			return false;
		}	
		return true;
	}
	
	/**
	 * This method check if fileName is a folder. If it does not exists return false.
	 * @param fileName
	 * @return
	 */
	public static boolean isFolder(String fileName) {
		File f = new File(fileName);
		if (f.exists()) {
			return f.isDirectory();
		} else {
			return false;
		}
	}
	
	
	/**
	 * Read properties from a fileproperty
	 * @param strFilenameProperties name of the properties file (with absolute path)
	 * @return
	 */
	public static Properties readProperties(String strFilenameProperties) {
		// Never throws. A missing or unreadable file gives the properties loaded so far, which may
		// be none.
		Properties properties = new Properties();
		FileInputStream in = null;
		try {
			in = new FileInputStream(strFilenameProperties);
			properties.load(in);

		} catch (FileNotFoundException fe) {
			// missing file: return what has been loaded so far
		} catch (IOException e) {
			// unreadable file: return what has been loaded so far
		} finally {			
			if (in!=null) {
				try {
					in.close();
				} catch (IOException ign) {
					ign.printStackTrace();
				}
			}
		}
		
		return properties;
	}

	/** Take input directories and replace / or \  depending on the execution OS
	 * @param directory
	 * @return
	 */
	public static String makePathForOS(String directory) {
		 
		if (Util.isWindows()) {
			// The replacement "\\\\" yields a single backslash, because replaceAll treats "\" in
			// the replacement as an escape.
			directory = directory.replaceAll("/", "\\\\");
		} else {
			directory = directory.replaceAll("\\\\" , "/");
		}
		
		return directory;
	}
	
	
	/**
	 * Generate a filename for sequence
	 * @param strOut filename to transform
	 * @param counter
	 * @return new filename
	 */
	public static String generateForSequence(String strOut, int counter) {	
		String format = getExtension(strOut);
		// %05d zero-pads the counter to five digits. Example: "out/img.png" with 7 gives
		// "out/img00007.png".
		String namePatternOut = getNameNoExtension(strOut) + "%05d." + format;
		String outputFolder = FileUtil.getPath(strOut);

		String filename = (correctDirectorySeparator(strOut).indexOf("/") >= 0 ? outputFolder + "/" : "") + (new PrintfFormat(namePatternOut)).sprintf(counter);
		return filename;
	}

	/**
	 * Change the extension of the filename
	 * @param filename filename to change
	 * @param ext new extension, appended as given
	 */
	public static String changeExtension(String filename, String ext) {
		// ext must carry its own dot. Example: "a/b.jpg" with ".png" gives "a/b.png".
		return (correctDirectorySeparator(filename).indexOf("/") >= 0 ? getPath(filename) + "/" : "") + getNameNoExtension(filename) + ext;
	}

	
	/**
	 * Find the longest prefix common to two Strings
	 * @param s
	 * @param t
	 * @return
	 */
	public static String longestCommonPrefix(String s, String t) {
		return s.substring(0, longestCommonPrefixLength(s, t));
	}

	/**
	 * Compute the length of the longest common prefix
	 * @param s
	 * @param t
	 * @return
	 */
	public static int longestCommonPrefixLength(String s, String t) {
		int m = Math.min(s.length(), t.length());
		for (int k = 0; k < m; k++) {
			// Example: "abc" and "abd" give 2.
			if (s.charAt(k) != t.charAt(k)) return k;
		}
		return m;
	}
	
	/**
	 * Find the prefiw common to all Strings of the List. NOTE: it does not check if is an existing path. It works only of strings
	 * @param lPaths
	 * @return
	 */
	public static String findCommonPrefix(List<String> lPaths) {
		// Fewer than two paths gives "".
		if (lPaths == null || lPaths.size() <=1) {
			return "";
		}
		
		String prefix = longestCommonPrefix(lPaths.get(0), lPaths.get(1));
		if (prefix.length() == 0) return "";
		
		for (int i = 1; i < lPaths.size(); i++) {
			prefix = longestCommonPrefix(prefix, lPaths.get(i));
			if (prefix.length() == 0) return "";
		}

		
		// A prefix that is only a root separator gives "".
		if ("/".equals(prefix) || "\\".equals(prefix)) {
			return "";
		}

		// The character prefix may stop inside a name, so it is cut back to its folder. Example:
		// "/a/bc/x" and "/a/bd/y" share "/a/b", which gives "/a".
		return FileUtil.getPath(prefix);
	}
	
	/**
	 * Extract the root from a path, considering the initial prefix root, that can be missing. 
	 * 1. If root is missing, return all the path.
	 * 2. if path.length close to root or smaller than root return ""
	 * 3. else return the rest of the path without root
	 * @param path
	 * @param root
	 * @return NOTE: it does not check if it is an existing path. It works only of strings
	 */
	public static String extractRoot(String path, String root) {
		if (path == null || path.length() == 0) {
			return "";
		}
		
		// Only the folder part of path is used. Its file name is dropped.
		String folder = FileUtil.getPath(path);
		
		//return full path if there is no prefix
		if ("".equals(root)) {
			//clean drive, eg c:/ or d:\
			folder = folder.replaceAll(":", "");
			return folder;
		} 
		
		//path equals root
		if (folder.length() > (root.length() + 1)) {
			//path is longer and we have to remove the root (without the first /)
			return folder.substring(root.length() + 1);
		} else {
			//path.length smaller smaller than root length
			return "";
		}
	}

}
