package com.lanvevex.commons.api;

import com.lanvevex.commons.CommonConfig;
import com.lanvevex.commons.api.tagging.ExifToolException;
import com.lanvevex.commons.util.FileUtil;
import com.lanvevex.commons.util.StreamGobbler;
import com.lanvevex.commons.util.TextUtil;
import com.lanvevex.commons.util.Util;
import com.trolltech.qt.core.QRect;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Class providing utility methods to make terminal calls to produce output
 * files
 * 
 */
public class ExternalAPI {

	private static final Runtime rt = Runtime.getRuntime();

	/**
	 * Removes the QtJambi cache folders found under /private
	 */
	public static void deleteQtJambiCacheForMac() {
		execute(CommonConfig.instance().getInstallDir(),
				"rm -Rf `find /private -name QtJambi* 2>/dev/null`", false, true);
	}

	/**
	 * Read information from Exiftool
	 * 
	 * @param groupId
	 *            tag's group
	 * @param strTag
	 *            tag name to fetch
	 * @param strFilenames
	 *            tag filename
	 * @return String containing values read
	 * @throws ExifToolException
	 */
	public static String readFromExifTool(String groupId, String strTag,
			String strFilenames) throws ExifToolException {
		strTag = strTag.trim();
		strTag = strTag.replaceAll(" ", "");
		StringBuffer params = new StringBuffer();

		if ("*".equals(groupId))
			params.append(" -g");
		else {
			params.append(" -");
			params.append(groupId);
			params.append(":");
			params.append(strTag);
		}

		params.append(" ");
		params.append(strFilenames);
		return executeExifToolWithIndirection(params.toString());

	}

	/**
	 * Invokes exiftool terminal with a list of parameters
	 * 
	 * @param params
	 *            to execute
	 * @return the return code
	 */
	public static int executeExifTool(String params) {
		return execute("exiftool " + params, false);

	}

	/**
	 * Invokes ExifTool terminal with a list of parameters
	 * 
	 * @param params
	 *            parameters to execute
	 * @return String containing the output
	 * @throws ExifToolException
	 */
	public static String executeExifToolWithIndirection(String params)
			throws ExifToolException {
		return executeWithIndirection("exiftool " + params, false);

	}

	/**
	 * Invokes mrsiddecode util to read the size of a MrSID image
	 * 
	 * @param input
	 *            MrSID filename
	 * @param output
	 *            output filename
	 * @return rectangle with the image size, or null when it cannot be read
	 */
	public static QRect executeMrsidSize(String input, String output) {
		try {
			String res = executeWithIndirection("mrsiddecode -i \"" + input
					+ "\" -o \"" + output + "\" -cxy " + 10 + " " + 10
					+ " -wh " + 20 + " " + 20, false);
			String[] arr = res.split("\r\n");
			int w = 0;
			int h = 0;
			for (String str : arr) {
				int wpos = str.indexOf("width:");
				if (wpos >= 0)
					w = (int) Integer.valueOf(str.substring(wpos + 6).trim());

				int hpos = str.indexOf("height:");
				if (hpos >= 0) {
					h = (int) Integer.valueOf(str.substring(hpos + 7).trim());
					break;
				}
			}

			if (w > 0 && h > 0)
				return new QRect(0, 0, w, h);

			return null;
		} catch (ExifToolException e) {
			e.printStackTrace();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return null;

	}

	/**
	 * 
	 * Invokes mrsiddecode to extract the portion specified in parameter "rect"
	 * 
	 * @param input
	 *            MrSID filename
	 * @param output
	 *            output filename
	 * @param rect
	 *            rectangle needing to be extracted
	 * @return return code (0 on success)
	 */
	public static int executeMrsidLimited(String input, String output,
			final QRect rect) {
		return execute("mrsiddecode -quiet -i \"" + input + "\" -o \"" + output
				+ "\" -cxy " + rect.x() + " " + rect.y() + " -wh "
				+ rect.width() + " " + rect.height(), false);

	}

	/**
	 * Invokes mrsiddecode to convert a MrSID file
	 * 
	 * @param input
	 *            MrSID filename
	 * @param output
	 *            output filename
	 * @return return code (0 on success)
	 */
	public static int executeMrsid(String input, String output) {
		return execute("mrsiddecode -quiet -i \"" + input + "\" -o \"" + output
				+ "\"", false);

	}

	/**
	 * Invokes f2bmp to convert a file to BMP
	 * 
	 * @param input
	 *            file name of the file to be converted
	 * @param output
	 *            output file name
	 * @return 0 on success
	 */

	public static int executef2bmp(String input, String output) {
		return execute("f2bmp -i \"" + input + "\" -o \"" + output + "\"",
				false);

	}

	/**
	 * 
	 * Invokes ffmpeg application using parameters
	 * 
	 * @param params
	 *            to be passed to ffmpeg
	 * @return zero on success
	 */
	public static int executeFFmpeg(String params) {
		return execute("ffmpeg " + params, false);

	}
	
	/**
	 * 
	 * Invokes ffmpeg application using parameters
	 * 
	 * @param params
	 *            to be passed to ffmpeg
	 * @return String
	 * @throws ExifToolException
	 */
	public static String executeFFmpegWithIndirection(String params,StringBuilder buffer)
			throws ExifToolException {
		// need to add the preset files if using libx264
		int indexX264 =params.indexOf("libx264");
		if(indexX264>0)
		{
			//add options to file
			String path= CommonConfig.instance().getInstallDir()+"/presets/libx264-fast.ffpreset";
			String path2= CommonConfig.instance().getInstallDir()+"/presets/libx264-main.ffpreset";
			
			//file argument
			String add=" -fpre \""+path+"\" -fpre \""+path2+"\" ";
			indexX264+= "libx264".length();
			String begin = params.substring(0,indexX264);
			String end= params.substring(indexX264+1);
			params = begin+add+end;
			
		}
		return executeWithIndirection(CommonConfig.instance().getInstallDir(),
				"ffmpeg " + params, false,buffer);

	}

	public static int executeThumbnailbuilder(String params) {
		return execute("thumbnailbuilder " + params, false);

	}

	public static int executeJPEG2PS(String params) {
		return execute("jpeg2ps " + params, false);

	}

	public static int executeSam2p(String params) {
		return execute("sam2p " + params, false);

	}

	public static int executeId3(String params) {
		return execute("id3 " + params, false);

	}

	public static int executeJpegtrans(String params) {
		return execute("jpegtrans " + params, false);

	}

	public static int executeCd(String params) {
		return execute("cd " + params, false);

	}

	public static int executeOpen(String params) {
		return execute(CommonConfig.instance().getInstallDir(), "open \""
				+ params + "\"", false, true);

	}

	/**
	 * Invokes psd2png to convert a PSD file to a PNG file
	 * 
	 * @param filename
	 *            file name of the file to be converted
	 * @param out
	 *            output file name
	 * @return 0 on success
	 */
	public static int executePsd2png(String filename, String out) {
		String dir = FileUtil.getPath(filename);
		String name = FileUtil.getName(filename);
		String nameNoExt = FileUtil.getNameNoExtension(filename);

		File f = new File(filename);
		int res = execute("psd2png \"" + f.getAbsolutePath() + "\"", false);
		// copy it to proper location

		String folder_out = dir + '/' + nameNoExt + "_png";
		String in = folder_out + "/" + name + ".png";
		File f2 = new File(in);
		if (f2.exists() && f2.canRead()) {
			// copy
			try {
				boolean b = FileUtil.copyFiles(in, out);

				if (!b)
					res = -2;

				// delete temporary folder
				FileUtil.deleteAllRecursively(new File(folder_out));

			} catch (IOException e) {
				res = -2;
				e.printStackTrace();
			}

		}
		return res;

	}

	/**
	 * 
	 * Invokes mplayer utility
	 * 
	 * @param workFilename
	 *            working directory
	 * @param params
	 *            parameters
	 * @return return code (0 on success)
	 */

	public static int executeMplayer(String workFilename, String params) {
		StringBuffer bufCmd = new StringBuffer();
		bufCmd.append("\"" + CommonConfig.instance().getInstallDir());
		bufCmd.append("/mplayer\"");
		bufCmd.append(params);
		return execute(workFilename, bufCmd.toString(), true, true);

	}

	/**
	 * Get the Ghostscript installation location
	 * 
	 * @return Ghostscript installation location
	 */
	public static String getGhostscript() {
		if (Util.isWindows()) {
			return getGhostscriptEnvVarOnWindows();
		} else {
			return getGhostscriptEnvVarOnMac();
		}

	}

	private static String getGhostscriptEnvVarOnWindows() {

		Properties prop;
		try {
			prop = ExternalAPI.getEnvVars();
			String GS_PROG = prop.getProperty("GS_PROG");
			if (GS_PROG == null)
				return null;

			// if GS_PROG ends with .exe, then look for its companion without
			// console
			int index = GS_PROG.lastIndexOf(".exe");
			if (index > 0)
				GS_PROG = GS_PROG.substring(0, index) + "c" + ".exe";

			return GS_PROG;
		} catch (IOException e) {
			e.printStackTrace();

		}

		return null;
	}

	private static String getGhostscriptEnvVarOnMac() {

		try {
			return TextUtil.readTextFile(System.getProperty("user.home")
					+ "/.gsprofile");
		} catch (Throwable e) {
			System.out.println("ExternalAPI.getGhostscriptEnvVarOnMac "
					+ e.getMessage());

		}
		return null;

	}

	/**
	 * Determines if ghost script is installed
	 * 
	 * @return TRUE when ghost script is installed
	 */
	public static boolean isGhostScriptInstalled() {
		String GS_PROG = getGhostscript();
		if (GS_PROG == null)
			return false;
		File f = new File(GS_PROG);
		if (!f.exists() || !f.canRead())
			return false;

		return true;

	}

	/**
	 * Invokes Ghostscript to render a PDF or EPS file into an image; EPS
	 * files are rendered at 72 dpi using their bounding box
	 * 
	 * @param format
	 *            jpeg, png, tiff
	 * @param dpi
	 * @param filenamePdf
	 * @return status code
	 */
	public static int executeGhostscript(String format, String dpi,
			String outPattern, String filenamePdf) {
		// check for format
		String inputFormat = FileUtil.getExtension(filenamePdf).toLowerCase();
		String boundingBox = "";
		if ("eps".equals(inputFormat)) {
			boundingBox = getBoundingBox(filenamePdf);
			dpi = "72";
		}

		StringBuffer bufCmd = new StringBuffer();
		bufCmd.append("\"" + getGhostscript() + "\"");

		bufCmd.append(" -q -sDEVICE=" + format + " ");
		bufCmd.append(" -r" + dpi + " " + boundingBox);
		bufCmd.append(" -dSAFER -dBATCH -dNOPAUSE ");
		bufCmd.append(" -sOutputFile=\"" + outPattern + "." + format + "\" ");
		bufCmd.append(" \"" + filenamePdf + "\"");

		return execute(CommonConfig.instance().getInstallDir(),
				bufCmd.toString(), true, true);

	}

	/**
	 * Get first page of embedded PDF to display
	 * 
	 * @param format
	 *            jpeg,png
	 * @param dpi
	 * @param outName
	 * @param filenamePdf
	 * @return status code
	 */
	public static int getGhostscriptPreview(String format, String dpi,
			String outName, String filenamePdf) {
		// check for format
		String inputFormat = FileUtil.getExtension(filenamePdf).toLowerCase();
		String boundingBox = "";
		if ("eps".equals(inputFormat)) {
			boundingBox = getBoundingBox(filenamePdf);
			dpi = "72";
		}

		StringBuffer bufCmd = new StringBuffer();
		if (Util.isMac())
			bufCmd.append(getGhostscript());
		else
			bufCmd.append("\"" + getGhostscript() + "\"");

		bufCmd.append(" -dLastPage=1  -sDEVICE=" + format + " ");
		bufCmd.append(" -r" + dpi + " ");
		if (!"".equals(boundingBox))
			bufCmd.append(boundingBox);
		bufCmd.append(" -dSAFER -dBATCH -dNOPAUSE ");
		bufCmd.append(" -sOutputFile=\"" + outName + "\" ");
		bufCmd.append(" \"" + filenamePdf + "\"");

		return ExternalAPI.execute(bufCmd.toString(), true);
	}

	/**
	 * Extract information out of EPS file to retrieve BoundingBox
	 * 
	 * @param filenamePdf
	 * @return string
	 */
	public static String getBoundingBox(String filenamePdf) {

		String strLine;
		int w = 0;
		int h = 0;
		DataInputStream in = null;
		try {
			FileInputStream fstream = new FileInputStream(filenamePdf);
			// Get the object of DataInputStream
			in = new DataInputStream(fstream);
			BufferedReader br = new BufferedReader(new InputStreamReader(in));

			while ((strLine = br.readLine()) != null) {
				String[] explode = strLine.split(":");
				if (explode != null) {
					if (explode.length == 2) {
						if ("%%BoundingBox".equals(explode[0])) {
							String[] values = explode[1].trim().split(" ");
							if (values != null && values.length == 4) {
								w = (int) Integer.valueOf(values[2]);
								h = (int) Integer.valueOf(values[3]);
								break;
							}
						}
					}
				}
			}

		} catch (Exception e) {// Catch exception if any
			System.err.println("Error: " + e.getMessage());
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		if (w > 0 && h > 0)
			return "-g" + w + "x" + h;
		else
			return "";
	}

	/**
	 * Mimics execute call to fastc to get the count
	 * 
	 * @param path
	 * @return return code
	 */
	public static int executeMultiPageCount(String path) {
		if (Util.isWindows())
			path = path.replaceAll("/", "\\\\");

		return execute("fastc -multicount  -in" + " \"" + path + "\"", false);
	}

	/**
	 * Mimics execute call to fastc to extract page(s) out of a multipage file
	 * 
	 * @param strIn
	 * @param strOut
	 * @return return code
	 */
	public static int executeFastcMultipageExtract(String strIn, String strOut) {
		if (Util.isWindows()) {
			strIn = strIn.replaceAll("/", "\\\\");
			strOut = strOut.replaceAll("/", "\\\\");
		}
		File folderOut = new File(FileUtil.getPath(strOut));
		folderOut.mkdirs();
		return execute("fastc -multiextract  -in \"" + strIn + "\" -out \""
				+ strOut + "\"", false);
	}

	public static int executeFastcMultipageAppend(String strIn, String strOut,
			int timems) {
		if (Util.isWindows()) {
			strIn = strIn.replaceAll("/", "\\\\");
			strOut = strOut.replaceAll("/", "\\\\");
		}
		File folderOut = new File(FileUtil.getPath(strOut));
		folderOut.mkdirs();
		return execute("fastc -multiappend " + timems + " -in \"" + strIn
				+ "\" -out \"" + strOut + "\"", false);
	}

	public static int executeFastc(String in, String out, int quality) {
		if (Util.isWindows()) {
			in = in.replaceAll("/", "\\\\");
			out = out.replaceAll("/", "\\\\");
		}
		File folderOut = new File(FileUtil.getPath(out));
		folderOut.mkdirs();
		return execute("fastc -quality " + quality + " -in \"" + in
				+ "\" -out \"" + out + "\"", false);
	}

	public static int executeMkisofsForDataCDDVD(String folderIn,
			String isoOut, String volumeLabel) {
		if (Util.isWindows()) {
			folderIn = folderIn.replaceAll("/", "\\\\");
			isoOut = isoOut.replaceAll("/", "\\\\");
		}

		File folderOut = new File(FileUtil.getPath(isoOut));
		folderOut.mkdirs();

		return execute("mkisofs -I" + " -J" + " -r" + " -V" + " \""
				+ volumeLabel + "\"" + " -o" + " \"" + isoOut + "\"" + " \""
				+ folderIn + "\"", false);

	}

	public static int executeMkisofsForDVD(String folderIn, String isoOut,
			String volumeLabel) {
		if (Util.isWindows()) {
			folderIn = folderIn.replaceAll("/", "\\\\");
			isoOut = isoOut.replaceAll("/", "\\\\");
		}

		File folderOut = new File(FileUtil.getPath(isoOut));
		folderOut.mkdirs();

		return execute("mkisofs -dvd-video -V \"" + volumeLabel + "\" -o \""
				+ isoOut + "\" \"" + folderIn + "\"", false);

	}

	public static int executeFastcSaturation(String output) {
		if (Util.isWindows())
			output = output.replaceAll("/", "\\\\");

		int saturation = 0;
		try {
			String res = executeWithIndirection("fastc -saturation \""
					+ output + "\"", false);
			saturation = Integer.valueOf(res.trim());
		} catch (Exception e) {
			e.printStackTrace();
			saturation = -1;
		}
		return saturation;

	}

	/**
	 * Mimics execute call to fastc to apply an effect
	 * 
	 * @param in
	 * @param out
	 * @param effect
	 * @return return code
	 */
	public static int executeFastcEffect(String in, String out, String effect) {
		if (Util.isWindows()) {
			in = in.replaceAll("/", "\\\\");
			out = out.replaceAll("/", "\\\\");
		}

		File folderOut = new File(FileUtil.getPath(out));
		folderOut.mkdirs();
		String command = "fastc " + effect + " -in \"" + in + "\" -out \""
				+ out + "\"";

		return execute(command, false);
	}

	public static int executeHHC(String chmFile) {
		// need to launch the command from the folder containing the file
		String command = "hhc.exe " + FileUtil.getName(chmFile);
		return execute(FileUtil.getPath(chmFile), command, false, false);
	}

	public static int setEnvVar(String strkey, String strvalue) {
		if (Util.isWindows()) {
			String cmd = "reg ADD HKCU\\Environment  /v " + strkey
					+ " /t REG_SZ" + " /d \"" + strvalue + "\" /f";
			return execute(cmd, false);
		} else {
			if (!"GS_PROG".equals(strkey))
				return -1;
			try {
				TextUtil.saveTextFile(
						strvalue,
						System.getProperty("user.home")
								+ "/.gsprofile");
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return -1;
			} catch (IOException e) {
				e.printStackTrace();
				return -1;
			}

		}

		return 0;
	}

	public static Properties getEnvVars() throws IOException {
		Process p = null;
		Properties envVars = new Properties();
		Runtime r = Runtime.getRuntime();
		if (Util.isWindows9x()) {
			p = r.exec("command.com /c set"); // win95, win98, me
			BufferedReader br = new BufferedReader(new InputStreamReader(
					p.getInputStream()));
			parseEnvOutPut(envVars, br);
			br.close();
		} else if (Util.isWindows()) {
			p = r.exec("cmd.exe /c reg query HKCU\\Environment");
			BufferedReader br = new BufferedReader(new InputStreamReader(
					p.getInputStream()));
			parseRegOutPut(envVars, br);
			br.close();
		} else {
			p = r.exec("env"); // unix
			BufferedReader br = new BufferedReader(new InputStreamReader(
					p.getInputStream()));
			parseEnvOutPut(envVars, br);
			br.close();
		}

		try {
			p.waitFor();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		p.getOutputStream().close();
		p.getErrorStream().close();
		return envVars;
	}

	private static void parseEnvOutPut(Properties envVars, BufferedReader br)
			throws IOException {
		String line;
		int idx;
		while ((line = br.readLine()) != null) {
			idx = line.indexOf('=');
			if (idx > 0) {
				String key = line.substring(0, idx);
				String value = "";
				if (line.length() > idx + 1) {
					value = line.substring(idx + 1);
				}
				envVars.setProperty(key, value);
			}
		}
	}

	private static void parseRegOutPut(Properties envVars, BufferedReader br)
			throws IOException {
		String line;
		while ((line = br.readLine()) != null) {
			String[] cols = line.split("\t");// delim is tab
			String[] cols2 = line.split("    ");// delim is 4 spaces

			if (cols.length == 3) {// delim is tab
				String key = cols[0].trim();
				String value = cols[2].trim();
				envVars.setProperty(key, value);
			}

			if (cols2.length == 4) {// delim is 4 spaces: name, type, value
				String key = cols2[1].trim();
				String value = cols2[3].trim();
				envVars.setProperty(key, value);
			}

		}
	}

	private static int execute(String command, boolean withQuotes) {
		return execute(CommonConfig.instance().getInstallDir(), command,
				withQuotes, false);
	}

	/**
	 * Escapes the characters that sh still interprets inside double quotes
	 */
	private static String escapeInQuotes(String command) {
		StringBuilder sb = new StringBuilder();
		boolean inQuotes = false;
		for (char c : command.toCharArray()) {
			if (c == '"')
				inQuotes = !inQuotes;
			else if (inQuotes && (c == '$' || c == '`' || c == '\\'))
				sb.append('\\');
			sb.append(c);
		}
		return sb.toString();
	}

	/**
	 * Builds the shell invocation for a command on the current OS
	 * 
	 * @param command
	 *            to be executed in terminal
	 * @return the command array, or null when the OS is not supported
	 */
	public static String[] prepareCmd(String command, boolean withQuotes,
			boolean isMplayer) {

		String[] cmd = null;
		if (Util.isWindows9x()) {
			cmd = new String[4];
			cmd[0] = "command.com";

			cmd[1] = "/belownormal";
			cmd[2] = "/C";
			if (withQuotes)
				cmd[3] = "\"" + command + "\"";
			else
				cmd[3] = command;

		} else if (Util.isWindows()) {
			cmd = new String[4];
			cmd[0] = "cmd.exe";
			cmd[1] = "/belownormal";
			cmd[2] = "/C";
			if (withQuotes)
				cmd[3] = "\"" + command + "\"";
			else
				cmd[3] = command;

		} else if (Util.isMac()) {
			command = escapeInQuotes(command);
			cmd = new String[3];
			cmd[0] = "sh";
			cmd[1] = "-c";
			if (isMplayer)// command is used as given
				cmd[2] = "nice -n 20 " + command;
			else
			// absolute path
			if (command.indexOf("/") == 0)
				cmd[2] = "nice -n 20 " + command;
			else
				cmd[2] = "nice -n 20 " + "./" + command;

		}

		return cmd;
	}

	/**
	 * Executes a command in terminal
	 * 
	 * @param strDirExecution
	 *            working directory
	 * @param command
	 *            to be executed in terminal
	 * 
	 * @return error code 0 when successful
	 */

	private static int execute(String strDirExecution, String command,
			boolean withQuotes, boolean isMplayer) {

		// need a working directory to run the exe
		if (strDirExecution == null || strDirExecution.length() == 0) {
			System.out.println("Provided directory is not valid.");

			return -1;
		}

		File dirExecution = new File(strDirExecution);
		if (!(dirExecution.exists() && dirExecution.isDirectory())) {
			System.out.println("Provided directory is not valid.");

			return -1;
		}

		ProcessBuilder pb;
		if (!Util.isMac()) {
			// arguments containing spaces are not passed properly on windows,
			// so they are handed over through environment variables:
			// example = cmd /C png2msf.exe "c:/1 2 3" "c:/4 5  6.msf"
			// 1) figure out how many param there are
			// 2) set the values in env variables
			// 3) execute cmd with arguments

			String[] params = command.split(" (?=([^\"]*\"[^\"]*\")*[^\"]*$)");
			List<String> listParams = new ArrayList<String>();
			for (String str : params) {
				if (!"".equals(str))
					listParams.add(str);
			}

			params = new String[listParams.size()];
			listParams.toArray(params);

			Map<String, String> newEnv = new HashMap<String, String>();
			newEnv.putAll(System.getenv());

			String[] cmdArgs = new String[params.length + 2];
			cmdArgs[0] = "cmd";
			cmdArgs[1] = "/C";
			cmdArgs[2] = params[0];

			String envName, envNameValue;
			int counter = 1;
			while (counter < params.length) {
				envName = "JENV_" + counter;
				envNameValue = "%" + envName + "%";
				cmdArgs[counter + 2] = envNameValue;
				newEnv.put(envName, params[counter]);
				counter++;
			}
			params = cmdArgs;

			pb = new ProcessBuilder(params);
			// setup environment
			Map<String, String> env = pb.environment();
			env.putAll(newEnv);

		} else {
			String[] cmd = prepareCmd(command, withQuotes, isMplayer);
			if (cmd == null) {
				System.out.println("Unsupported OS.");
				return -1;
			}

			pb = new ProcessBuilder(cmd);
		}

		pb.directory(dirExecution);
		try {

			Process proc = pb.start();

			StreamGobbler outputGobbler = new StreamGobbler(
					proc.getInputStream());
			StreamGobbler errorGobbler = new StreamGobbler(
					proc.getErrorStream());

			outputGobbler.start();
			errorGobbler.start();

			// wait for the completion of the process and of its output
			int res = proc.waitFor();
			outputGobbler.join();
			errorGobbler.join();

			// check if error messages were also sent
			String errorOutput = errorGobbler.getOutput();
			if (errorOutput != null && errorOutput.length() > 0) {

				if (res != 0) {
					String output = outputGobbler.getOutput();
					String strMessageLog = res
							+ "\nAfter Command:  "
							+ command
							+ " ; Output message: "
							+ output
							+ " ; Error message: "
				             + errorOutput;
					System.out.println(strMessageLog);
				}

				if (errorOutput.indexOf("not recognized as an internal or external command") > 0)
					throw new IOException(
							"A command is not in the install folder. Please, reinstall.");

				// for exec made through cmd.exe
				if (errorOutput.indexOf("syntax is incorrect") > 0)
					throw new IOException(
							"A command is not in the install folder. Please, reinstall.");

				if (res != 0)
					res = -1;

			}

			if (res != 0) {
				String output = outputGobbler.getOutput();
				String strMessageLog = res
						+ "\nAfter Command:  "
						+ command
						+ " ; Output message: "
						+ output
						+ " ; Error message: "
						+ errorOutput;

				System.out.println(strMessageLog);

			}

			return res;
		} catch (IOException e) {
			System.out.println("Util.execute: " + e.getMessage());
		} catch (InterruptedException e) {

			System.out.println(e.getMessage());

		}
		return -1;

	}

	/**
	 * Executes a command in terminal
	 * 
	 * @param command
	 *            to be executed in terminal
	 * @return the combined output of the command
	 * @throws ExifToolException
	 */
	private static String executeWithIndirection(String command,
			boolean withQuotes) throws ExifToolException {
		StringBuilder buffer = new StringBuilder();
		return executeWithIndirection(CommonConfig.instance().getInstallDir(),
				command, withQuotes, buffer);
	}

	/**
	 * Executes a command in terminal
	 * 
	 * @param command
	 *            to be executed in terminal
	 * @return the combined output of the command
	 * @throws ExifToolException
	 */
	private static String executeWithIndirection(String strDirExecution,
			String command, boolean withQuotes, StringBuilder buffer)
			throws ExifToolException {

		// need a working directory to run the exe
		if (strDirExecution == null || strDirExecution.length() == 0) {
			System.out.println("Provided directory is not valid.");

			return "";
		}

		File dirExecution = new File(strDirExecution);
		if (!(dirExecution.exists() && dirExecution.isDirectory())) {
			System.out.println("Provided directory is not valid.");

			return "";
		}

		ProcessBuilder pb;
		if (!Util.isMac()) {
			// arguments are handed over to cmd through environment variables:
			// 1) figure out how many param there are
			// 2) set the values in env variables
			// 3) execute cmd with arguments

			String[] params = command.split(" ");
			List<String> listParams = new ArrayList<String>();
			for (String str : params) {
				if (!"".equals(str))
					listParams.add(str);
			}

			params = new String[listParams.size()];
			listParams.toArray(params);

			Map<String, String> newEnv = new HashMap<String, String>();
			newEnv.putAll(System.getenv());

			String[] cmdArgs = new String[params.length + 2];
			cmdArgs[0] = "cmd";
			cmdArgs[1] = "/C";
			cmdArgs[2] = params[0];

			String envName, envNameValue;
			int counter = 1;
			while (counter < params.length) {
				envName = "JENV_" + counter;
				envNameValue = "%" + envName + "%";
				cmdArgs[counter + 2] = envNameValue;
				newEnv.put(envName, params[counter]);
				counter++;
			}
			params = cmdArgs;

			pb = new ProcessBuilder(params);
			// setup environment
			Map<String, String> env = pb.environment();
			env.putAll(newEnv);

		} else {
			String[] cmd = prepareCmd(command, withQuotes, false);
			if (cmd == null) {
				System.out.println("Unsupported OS.");
				return "";
			}

			pb = new ProcessBuilder(cmd);
		}

		pb.directory(dirExecution);
		try {

			Process p = pb.start();

			StreamGobbler outputGobbler = new StreamGobbler(p.getInputStream(),
					buffer);
			StreamGobbler errorGobbler = new StreamGobbler(p.getErrorStream(),
					buffer);
			// start to gobble both in the same buffer
			outputGobbler.start();
			errorGobbler.start();

			p.waitFor();
			outputGobbler.join();
			errorGobbler.join();

			int res = p.exitValue();
			if (res != 0 && buffer.toString().length() <= 0)
				throw new ExifToolException("Error occured " + res);

			return buffer.toString();
		} catch (IOException e) {
			throw new ExifToolException("Error occured: " + e.getMessage());
		} catch (InterruptedException e) {
			throw new ExifToolException("Error occured: " + e.getMessage());
		}

	}

	public static void killProcess(Process proc) {
		if (proc != null) {
			proc.destroy();
			proc = null;
		}
	}

	public static synchronized void killAll() {
	}

	public static int executeWebpLoad(String input, String output) {
		return execute("dwebp  \"" + input + "\" -o \"" + output + "\"", false);
	}

	public static int executeWebpSave(String input, String output, int quality) {
		return execute("cwebp  " + "-q +" + quality + " \"" + input
				+ "\" -o \"" + output + "\"", false);
	}

	/**
	 * Invokes dcraw on a RAW file; it writes its result beside the input
	 * 
	 * @param filename
	 *            RAW file
	 * @param onlyExtractPreview
	 *            true to extract only the embedded thumbnail (.thumb.jpg or
	 *            .thumb.ppm), false to decode the whole image (.ppm)
	 * @return return code (0 on success)
	 */
	public static int executeDcraw(String filename, boolean onlyExtractPreview) {
		if (Util.isWindows())
			filename = filename.replaceAll("/", "\\\\");
		return execute("dcraw " + (onlyExtractPreview ? "-e " : "") + "\""
				+ filename + "\"", false);
	}

	/**
	 * Decodes a HEIC file to a JPEG file
	 * 
	 * @return return code (0 on success)
	 */
	public static int executeHeicDump(String input, String output, int quality) {
		return execute("heif-convert -q " + quality + " \"" + input + "\" \""
				+ output + "\"", false);
	}

	/**
	 * Encodes an image file (PNG, JPEG) to a HEIC file
	 * 
	 * @return return code (0 on success)
	 */
	public static int executeHeicSave(String input, String output, int quality) {
		return execute("heif-enc -q " + quality + " -o \"" + output + "\" \""
				+ input + "\"", false);
	}

}
