/*
 * Builds command lines for external tools such as exiftool, mrsiddecode, dcraw, fastc and
 * Ghostscript, and runs them through two shared runners. execute waits for the exit code while
 * StreamGobbler threads drain the output. executeWithIndirection merges stderr into stdout and
 * returns the captured text. Both runners turn the command into an OS-specific argument array with
 * prepareCmd, and most callers run it in the install directory from CommonConfig. Each started
 * Process is kept in vProcess until it finishes, so killAll can destroy whatever is still running.
 * Environment variables, and from them the Ghostscript path, come from spawning a listing command
 * and parsing its output.
 */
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
import java.util.Properties;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * Provides static methods to execute third party applications.
 * 
 */
public class ExternalAPI {
	private static final Logger logger = Logger.getLogger(ExternalAPI.class);
	/**
	 * Holds processes started by either runner. Each one is added right after launch and removed
	 * after waitFor, again in a finally block, or by killProcess. Vector's own locking lets
	 * different threads add and remove at the same time.
	 */
	public static final Vector<Process> vProcess = new Vector<Process>();

	private static final Runtime rt = Runtime.getRuntime();

	/**
	 * Spaces are stripped from the tag, so "Image Width" becomes "ImageWidth". A groupId of "*"
	 * asks for every tag, grouped with -g; any other group selects one tag as -group:tag. For
	 * group EXIF, tag " Image Width " and files "\"a.jpg\"", the parameters are " -EXIF:ImageWidth
	 * \"a.jpg\"". Filenames are appended as given, so callers must quote paths themselves.
	 */
	public static String readFromExifTool(String groupId, String strTag, String strFilenames) throws ExifToolException {
		strTag = strTag.trim();
		strTag = strTag.replaceAll(" ", "");
		final StringBuffer params = new StringBuffer();
		if ("*".equals(groupId)) {
			params.append(" -g");
		} else {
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
	 * Executes exiftool.
	 * 
	 * @param params
	 *            parameters to be sent to the executable
	 * @return the exit code of the command, or -1 on failure
	 */
	public static int executeExifTool(final String params) {
		// Runs in the install directory and discards exiftool's output, keeping only the code from
		// execute.
		final String command = "exiftool " + params;
		return execute(command, false);
	}

	/**
	 * Builds the same command as executeExifTool but returns exiftool's output, and throws
	 * ExifToolException on a non-zero exit.
	 */
	public static String executeExifToolWithIndirection(final String params) throws ExifToolException {
		final String command = "exiftool " + params;
		return executeWithIndirection(command, false);
	}

	/**
	 * Gets an image's size by decoding only a 20x20 window at offset 10,10 and parsing the
	 * "width:" and "height:" values the tool prints. Returns null if either value is missing or
	 * not positive, if the tool fails, or if a value is not an integer.
	 */
	public static QRect executeMrsidSize(final String input, final String output) {
		try {
			final String command = "mrsiddecode -i \"" + input + "\" -o \"" + output + "\" -cxy 10 10 -wh 20 20";
			final String res = executeWithIndirection(command, false);
			// executeWithIndirection ends every captured line with \r\n, so this split gives one
			// entry per printed line.
			final String[] arr = res.split("\r\n");
			int w = 0, h = 0;
			for (final String str : arr) {
				int wpos = str.indexOf("width:");
				if (wpos >= 0) {
					// 6 is the length of "width:", so "  width: 4000" yields 4000.
					w = Integer.valueOf(str.substring(wpos + 6).trim());
				}
				int hpos = str.indexOf("height:");
				if (hpos >= 0) {
					h = Integer.valueOf(str.substring(hpos + 7).trim());
					// The scan stops at the first height line, so a width printed after it is
					// ignored.
					break;
				}
			}
			if (w > 0 && h > 0) {
				return new QRect(0, 0, w, h);
			} else {
				return null;
			}
		} catch (final ExifToolException e) {
			e.printStackTrace();
		} catch (final NumberFormatException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * -cxy takes rect's x and y and -wh its width and height, so only that region is decoded; rect
	 * must not be null.
	 */
	public static int executeMrsidLimited(final String input, final String output, final QRect rect) {
		final String command = "mrsiddecode -quiet -i \"" + input + "\" -o \"" + output + "\" -cxy " + rect.x() + " " + rect.y() + " -wh "
		        + rect.width() + " " + rect.height();

		return execute(command, false);
	}

	public static int executeMrsid(final String input, final String output) {
		final String command = "mrsiddecode -quiet -i \"" + input + "\" -o \"" + output + "\"";

		return execute(command, false);
	}

	/**
	 * Like the wrappers after it, this one puts the tool name before a caller-built parameter
	 * string and returns execute's code; paths inside params must already be quoted.
	 */
	public static int executeDcraw(final String params) {
		final String command = "dcraw " + params;

		return execute(command, false);
	}

	public static int executeThumbnailbuilder(final String params) {
		final String command = "thumbnailbuilder " + params;

		return execute(command, false);
	}

	public static int executeJPEG2PS(final String params) {
		final String command = "jpeg2ps " + params;

		return execute(command, false);
	}

	public static int executeSam2p(final String params) {
		final String command = "sam2p " + params;

		return execute(command, false);
	}

	public static int executeId3(final String params) {
		final String command = "id3 " + params;

		return execute(command, false);
	}

	public static int executeJpegtrans(final String params) {
		final String command = "jpegtrans " + params;

		return execute(command, false);
	}

	public static int executeCd(final String params) {
		final String command = "cd " + params;

		return execute(command, false);
	}

	/**
	 * Runs psd2png on the absolute path and then looks for its PNG inside a "<nameNoExt>_png"
	 * folder next to the input. If that PNG is readable, it is copied to out and the folder is
	 * removed. A failed copy or an IOException turns the result into -2. If the PNG is absent,
	 * psd2png's exit code is returned unchanged and nothing is copied.
	 */
	public static int executePsd2png(String filename, final String out) {
		final String dir = FileUtil.getPath(filename);
		String name = FileUtil.getName(filename);
		final String nameNoExt = FileUtil.getNameNoExtension(filename);

		final File f = new File(filename);
		int res = execute("psd2png \"" + f.getAbsolutePath() + "\"", false);

		// The result is expected in a "<name>_png" folder next to the input file.
		final String folder_out = dir + "/" + nameNoExt + "_png";
		String in = folder_out + "/" + name + ".png";
		final File f2 = new File(in);
		if (f2.exists() && f2.canRead()) {
			try {
				final boolean b = FileUtil.copyFiles(in, out);
				if (!b) {
					res = -2;
				}
				// This runs only when copyFiles returns without throwing, so after an IOException
				// the temporary folder stays on disk.
				FileUtil.deleteAllRecursively(new File(folder_out));
			} catch (final IOException e) {
				res = -2;
				e.printStackTrace();
			}
		}
		return res;
	}

	/**
	 * The quoted mplayer path is followed directly by params with no separator, so params must
	 * start with a space. The command runs in workFilename's directory argument with withQuotes
	 * set, so on Windows the whole line gets one more pair of quotes.
	 */
	public static int executeMplayer(final String workFilename, final String params) {
		final StringBuffer bufCmd = new StringBuffer();
		final StringBuilder buffCommand = new StringBuilder();
		buffCommand.append("\"");
		buffCommand.append(CommonConfig.instance().getInstallDir());
		buffCommand.append("/mplayer\"");
		bufCmd.append(buffCommand.toString());
		bufCmd.append(params);
		return execute(workFilename, bufCmd.toString(), true);
	}

	/**
	 * Every OS other than Windows takes the Mac branch; both branches read GS_PROG from
	 * getEnvVars.
	 */
	public static String getGhostscript() {
		if (Util.isWindows()) {
			return getGhostscriptEnvVarOnWindows();
		} else {
			return getGhostscriptEnvVarOnMac();
		}
	}

	/**
	 * On Windows, getEnvVars reads HKCU\Environment. The last ".exe" in GS_PROG becomes "c.exe",
	 * so "C:/gs/bin/gswin32.exe" becomes "C:/gs/bin/gswin32c.exe", and any text after it is
	 * dropped. A missing variable or an IOException gives null.
	 */
	private static String getGhostscriptEnvVarOnWindows() {
		try {
			final Properties prop = getEnvVars();

			String GS_PROG = prop.getProperty("GS_PROG");
			if (GS_PROG == null) {
				return null;
			} else {
				final int index = GS_PROG.lastIndexOf(".exe");
				if (index > 0) {
					GS_PROG = GS_PROG.substring(0, index) + "c.exe";
				}
				return GS_PROG;
			}
		} catch (final IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Returns GS_PROG from the env listing unchanged. Any Throwable, including a failed listing,
	 * is logged and gives null.
	 */
	private static String getGhostscriptEnvVarOnMac() {
		try {
			final Properties prop = getEnvVars();
			if (prop == null) {
				return null;
			}

			final String GS_PROG = prop.getProperty("GS_PROG");
			if (GS_PROG == null) {
				return null;
			} else {
				return GS_PROG;
			}

		} catch (final Throwable e) {
			logger.error("ExternalAPI.getGhostscriptEnvVarOnMac " + e.getMessage());
			return null;
		}

	}

	/**
	 * Checks only that the resolved path exists and is readable; Ghostscript itself is not
	 * started.
	 */
	public static boolean isGhostScriptInstalled() {
		logger.debug("External API isGhostScriptInstalled");

		final String GS_PROG = getGhostscript();

		logger.debug("External API read");

		if (GS_PROG == null) {
			return false;
		} else {
			final File f = new File(GS_PROG);
			if (f.exists() && f.canRead()) {
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * Renders the input to outPattern plus "." plus format. EPS input is forced to 72 dpi and
	 * given a -g page size from its BoundingBox, so one point maps to one pixel. "%%BoundingBox: 0
	 * 0 612 792" gives -r72 -g612x792, whatever dpi was requested.
	 */
	public static int executeGhostscript(String format, String dpi, final String outPattern, final String filenamePdf) {
		final String inputFormat = FileUtil.getExtension(filenamePdf).toLowerCase();
		String boundingBox = "";
		if ("eps".equals(inputFormat)) {
			// Compute custom bounding box
			boundingBox = getBoundingBox(filenamePdf);
			dpi = "72";
		}

		final StringBuffer bufCmd = new StringBuffer();

		bufCmd.append("\"");
		bufCmd.append(getGhostscript());
		bufCmd.append("\"");
		bufCmd.append(" -q -sDEVICE=" + format + " ");

		bufCmd.append(" -r" + dpi + " " + boundingBox + "");
		bufCmd.append(" -dSAFER -dBATCH -dNOPAUSE ");
		bufCmd.append(" -sOutputFile=\"" + outPattern + "." + format + "\" ");
		bufCmd.append(" \"" + filenamePdf + "\"");

		// withQuotes wraps the line again for cmd.exe /C, which removes the outermost quote pair.
		// The quoted executable path and the quoted file arguments are left intact.
		return execute(bufCmd.toString(), true);
	}

	/**
	 * Differs from executeGhostscript only in -dLastPage=1, which renders the first page alone,
	 * and in using outName verbatim with no extension added.
	 */
	public static int getGhostscriptPreview(String format, String dpi, final String outName, final String filenamePdf) {
		final String inputFormat = FileUtil.getExtension(filenamePdf).toLowerCase();
		String boundingBox = "";
		if ("eps".equals(inputFormat)) {
			// Compute custom bounding box
			boundingBox = getBoundingBox(filenamePdf);
			dpi = "72";
		}

		final StringBuffer bufCmd = new StringBuffer();
		bufCmd.append("\"");
		bufCmd.append(getGhostscript());
		bufCmd.append("\"");
		bufCmd.append(" -q -dLastPage=1  -sDEVICE=" + format + " ");
		bufCmd.append(" -r" + dpi + " " + boundingBox + "");
		bufCmd.append(" -dSAFER -dBATCH -dNOPAUSE ");
		bufCmd.append(" -sOutputFile=\"" + outName + "\" ");
		bufCmd.append(" \"" + filenamePdf + "\"");

		return execute(bufCmd.toString(), true);
	}

	/**
	 * Reads the %%BoundingBox line of an EPS file.
	 * 
	 * @param filenamePdf
	 *            file to read
	 * @return the Ghostscript "-g<width>x<height>" option, or an empty string
	 *         if no valid bounding box was found
	 */
	public static String getBoundingBox(final String filenamePdf) {
		int w = 0, h = 0;
		DataInputStream in = null;
		try {
			final FileInputStream fstream = new FileInputStream(filenamePdf);
			in = new DataInputStream(fstream);
			final BufferedReader br = new BufferedReader(new InputStreamReader(in));
			String strLine;
			while ((strLine = br.readLine()) != null) {
				// A line qualifies only if it splits into exactly two parts on ':', with the key
				// exactly "%%BoundingBox" and nothing before the colon.
				final String[] explode = strLine.split(":");
				if (explode != null && explode.length == 2) {
					if ("%%BoundingBox".equals(explode[0])) {
						// Of the four values llx lly urx ury, width and height are taken as urx
						// and ury. Values must be separated by single spaces; a double space gives
						// more than four parts, and the line is skipped.
						final String[] values = explode[1].trim().split(" ");
						if (values != null && values.length == 4) {
							w = Integer.valueOf(values[2]);
							h = Integer.valueOf(values[3]);
							// Only the first matching BoundingBox line is used.
							break;
						}
					}
				}
			}
		} catch (final Exception e) {
			System.err.println("Error: " + e.getMessage());
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (final IOException e) {
					System.err.println("Error: " + e.getMessage());
				}
			}
		}
		// An empty string lets callers append the result without adding an option.
		if (w > 0 && h > 0) {
			return "-g" + w + "x" + h;
		} else {
			return "";
		}
	}

	/**
	 * The result is fastc's exit code as returned by execute, so the count can only come through
	 * that value. execute replaces a non-zero code with -1 whenever fastc also writes to stderr.
	 */
	public static int executeMultiPageCount(String path) {
		// Windows special
		if (Util.isWindows()) {
			// The replacement string is a regex replacement, so "\\\\" inserts one backslash:
			// "C:/img/a.tif" becomes "C:\img\a.tif".
			path = path.replaceAll("/", "\\\\");
		}

		return execute("fastc -multicount  -in \"" + path + "\"", false);
	}

	public static int executeFastcMultipageExtract(String strIn, String strOut) {
		// Windows special
		if (Util.isWindows()) {
			strIn = strIn.replaceAll("/", "\\\\");
			strOut = strOut.replaceAll("/", "\\\\");
		}

		return execute("fastc -multiextract  -in \"" + strIn + "\" -out \"" + strOut + "\"", false);
	}

	public static int executeFastcMultipageAppend(String strIn, String strOut, final int timems) {
		// Windows special
		if (Util.isWindows()) {
			strIn = strIn.replaceAll("/", "\\\\");
			strOut = strOut.replaceAll("/", "\\\\");
		}

		// timems goes right after -multiappend, before the input and output options.
		return execute("fastc -multiappend " + timems + " -in \"" + strIn + "\" -out \"" + strOut + "\"", false);
	}

	public static int executeFastc(String in, String out, final int quality) {
		// Windows special
		if (Util.isWindows()) {
			in = in.replaceAll("/", "\\\\");
			out = out.replaceAll("/", "\\\\");
		}

		return execute("fastc -quality " + quality + " -in \"" + in + "\" -out \"" + out + "\"", false);
	}

	/**
	 * The tool's printed output is parsed as an integer. Any failure, such as a tool error or
	 * extra text in the merged stdout and stderr, is logged and gives 0, so 0 also means the value
	 * is unknown.
	 */
	public static int executeFastcSaturation(String output) {
		// Windows special
		if (Util.isWindows()) {
			output = output.replaceAll("/", "\\\\");
		}

		int saturation = 0;

		try {
			final String res = executeWithIndirection("fastc -saturation \"" + output + "\"", false);
			saturation = Integer.valueOf(res.trim());
		} catch (final Exception e) {
			logger.error("ExternalAPI.executeFastcSaturation " + e.getMessage());
		}
		return saturation;
	}

	public static int executeFastcEffect(String in, String out, final String effect, final String params) {
		// Windows special
		if (Util.isWindows()) {
			in = in.replaceAll("/", "\\\\");
			out = out.replaceAll("/", "\\\\");
		}

		// effect and params are inserted unquoted, so they must hold no spaces unless the caller
		// quotes them.
		final String command = "fastc -effect " + effect + " " + params + " -in \"" + in + "\" -out \"" + out + "\"";
		return execute(command, false);
	}

	/**
	 * Passes only the file name and uses the file's folder as the working directory, so hhc.exe
	 * finds the file relative to that folder.
	 */
	public static int executeHHC(final String chmFile) {
		final String command = "hhc.exe " + FileUtil.getName(chmFile);
		return execute(FileUtil.getPath(chmFile), command, false);
	}

	/**
	 * On Windows, reg ADD with /f stores the value in HKCU\Environment and overwrites an existing
	 * one. Elsewhere an export line is appended to ~/.profile, and the same line is then passed to
	 * execute. Calling twice with one key appends two lines, and the later one wins when the shell
	 * reads the file.
	 */
	public static int setEnvVar(final String strkey, final String strvalue) {
		String cmd = "";
		if (Util.isWindows()) {
			cmd = "reg ADD HKCU\\Environment  /v " + strkey + " /t REG_SZ" + " /d \"" + strvalue + "\" /f";
		} else {
			String str = "";
			try {
				str = TextUtil.readTextFile(System.getProperty("user.home") + "/.profile");
			} catch (final FileNotFoundException e) {
				e.printStackTrace();
			} catch (final IOException e) {
				e.printStackTrace();
			}

			cmd = "export " + strkey + "=\"" + strvalue + "\"";
			str += "\r\n" + cmd + "\r\n";
			try {
				TextUtil.saveTextFile(str, System.getProperty("user.home") + "/.profile");
			} catch (final FileNotFoundException e) {
				e.printStackTrace();
			} catch (final IOException e) {
				e.printStackTrace();
			}

		}
		return execute(cmd, false);
	}

	/**
	 * Chooses the listing command by OS: "set" under command.com on Windows 9x, a query of
	 * HKCU\Environment on other Windows, which gives user-level variables only, and env elsewhere.
	 * The output is read to its end before waitFor, so the child cannot stall on a full pipe.
	 */
	public static Properties getEnvVars() throws IOException {
		Process p = null;
		final Properties envVars = new Properties();
		final Runtime r = Runtime.getRuntime();
		if (Util.isWindows9x()) {
			p = r.exec("command.com /c set");
			final BufferedReader br = new BufferedReader(new InputStreamReader(p.getInputStream()));
			parseEnvOutPut(envVars, br);
		} else if (Util.isWindows()) {
			p = r.exec("cmd.exe /c reg query HKCU\\Environment");
			final BufferedReader br = new BufferedReader(new InputStreamReader(p.getInputStream()));
			parseRegOutPut(envVars, br);
		} else {// Unix
			p = r.exec("env");
			final BufferedReader br = new BufferedReader(new InputStreamReader(p.getInputStream()));
			parseEnvOutPut(envVars, br);
		}
		try {
			p.waitFor();
		} catch (final InterruptedException e) {
			e.printStackTrace();
		}
		p.getInputStream().close();
		p.getOutputStream().close();
		p.getErrorStream().close();
		return envVars;
	}

	/**
	 * Splits each line at the first '=', so "A=b=c" gives key A and value "b=c", and "KEY=" gives
	 * an empty value. Lines with no '=' or with '=' first are skipped.
	 */
	private static void parseEnvOutPut(final Properties envVars, final BufferedReader br) throws IOException {
		String line;
		while ((line = br.readLine()) != null) {
			final int idx = line.indexOf('=');
			if (idx > 0) {
				final String key = line.substring(0, idx);
				String value = "";
				if (line.length() > idx + 1) {
					value = line.substring(idx + 1);
				}
				envVars.setProperty(key, value);
			}
		}
	}

	/**
	 * Accepts two layouts of reg query lines. One is tab-separated name, type and value. The other
	 * is four-space-separated with an empty leading column: "    GS_PROG    REG_SZ    C:\gs\x.exe"
	 * splits into "", GS_PROG, REG_SZ and the path. A value containing four spaces yields more
	 * columns and is skipped.
	 */
	private static void parseRegOutPut(final Properties envVars, final BufferedReader br) throws IOException {
		String line;
		while ((line = br.readLine()) != null) {
			final String[] cols = line.split("\t");
			final String[] cols2 = line.split("    ");

			if (cols.length == 3) {
				final String key = cols[0].trim();
				final String value = cols[2].trim();
				envVars.setProperty(key, value);
			}
			if (cols2.length == 4) {
				final String key = cols2[1].trim();
				final String value = cols2[3].trim();
				envVars.setProperty(key, value);
			}
		}
	}

	/**
	 * Executes the command provided in the install directory.
	 * 
	 * @param command
	 *            command to be executed
	 * @param withQuotes
	 *            whether the command is wrapped in quotes on Windows
	 * @return the exit code of the command, or -1 on failure
	 */
	private static int execute(final String command, final boolean withQuotes) {
		return execute(CommonConfig.instance().getInstallDir(), command, withQuotes);
	}

	/**
	 * Escapes the characters that sh still interprets inside double quotes
	 */
	private static String escapeInQuotes(final String command) {
		final StringBuilder sb = new StringBuilder();
		boolean inQuotes = false;
		for (int i = 0; i < command.length(); i++) {
			char c = command.charAt(i);
			// A backslash and the character after it are copied unchanged without touching the
			// quote state, so \" does not open or close a quoted section.
			if (c == '\\' && i + 1 < command.length()) {
				// an escape the caller made is kept as it is
				sb.append(c);
				c = command.charAt(++i);
			} else if (c == '"') {
				inQuotes = !inQuotes;
			} else if (inQuotes && (c == '$' || c == '`')) {
				sb.append('\\');
			}
			sb.append(c);
		}
		return sb.toString();
	}

	/**
	 * Both Windows forms pass /belownormal and /C with the command as the last argument, wrapped
	 * in quotes when withQuotes is set. On Mac the command runs through sh -c at nice 20 and
	 * withQuotes is ignored. The Mac form gets ./ in front unless the command starts with a quote,
	 * so "fastc -quality 90 ..." becomes "nice -n 20 ./fastc -quality 90 ...". Any other OS gets
	 * null.
	 */
	public static String[] prepareCmd(String command, final boolean withQuotes) {
		String[] cmd = null;
		if (Util.isWindows9x()) {
			cmd = new String[4];
			cmd[0] = "command.com";
			/*
			 * /MIN /C /B /WAIT /LOW /NODE n /AFFINITY /HIGH /NORMAL
			 * /REALTIME /ABOVENORMAL /BELOWNORMAL
			 */
			cmd[1] = "/belownormal";
			cmd[2] = "/C";
			if (withQuotes) {
				cmd[3] = "\"" + command + "\"";
			} else {
				cmd[3] = command;
			}
		} else if (Util.isWindows()) {
			cmd = new String[4];
			cmd[0] = "cmd.exe";
			cmd[1] = "/belownormal";
			cmd[2] = "/C";
			if (withQuotes) {
				cmd[3] = "\"" + command + "\"";
			} else {
				cmd[3] = command;
			}
		} else if (Util.isMac()) {
			command = escapeInQuotes(command);
			cmd = new String[3];
			cmd[0] = "sh";
			cmd[1] = "-c";
			cmd[2] = "nice -n 20 " + (command.startsWith("\"") ? "" : "./") + command;
		}

		return cmd;
	}

	/**
	 * Executes the command provided.
	 * 
	 * @param strDirExecution
	 *            working directory of the command
	 * @param command
	 *            command to be executed
	 * @param withQuotes
	 *            whether the command is wrapped in quotes on Windows
	 * @return the exit code of the command, or -1 on failure
	 */
	private static int execute(final String strDirExecution, final String command, final boolean withQuotes) {

		final String cmd[] = prepareCmd(command, withQuotes);
		if (cmd == null) {
			logger.error("Unsupported OS.");
			return -1;
		} else {
			// A null or empty directory is rejected before anything is started.
			if (strDirExecution == null || strDirExecution.length() == 0) {
				logger.error("Provided directory is not valid.");
				return -1;
			}
			final File dirExecution = new File(strDirExecution);
			if (dirExecution.exists() && dirExecution.isDirectory()) {
				Process proc = null;
				try {
					proc = rt.exec(cmd, null, dirExecution);
					vProcess.add(proc);
					// Both streams are drained on separate threads, so the child cannot block on a
					// full output or error pipe while waitFor is pending.
					final StreamGobbler outputGobbler = new StreamGobbler(proc.getInputStream());
					final StreamGobbler errorGobbler = new StreamGobbler(proc.getErrorStream());
					outputGobbler.start();
					errorGobbler.start();
					int res = proc.waitFor();
					vProcess.remove(proc);
					final String error = errorGobbler.getOutput();
					// The run is examined only when stderr is non-empty. The two cmd.exe messages
					// for an unknown command or bad syntax become an IOException that is caught
					// below and returned as -1. Any other non-zero exit becomes -1. With empty
					// stderr the real exit code is returned, zero or not.
					if (error != null && error.length() > 0) {
						final String output = outputGobbler.getOutput();
						logger.error("Command:  " + command + " ; Output message: " + output + " ; Error message: " + error);
						System.out.println(res + "After Command:  " + command + " ; Output message: " + output + " ; Error message: " + error);
						if (error.indexOf("not recognized as an internal or external command") > 0) {
							throw new IOException("A command is not in the install folder. Please, reinstall.");
						} else if (error.indexOf("syntax is incorrect") > 0) {
							throw new IOException("A command is not in the install folder. Please, reinstall.");
						}
						if (res != 0) {
							res = -1;
						}
					}
					return res;
				}
				catch (final IOException e) {
					System.out.println("Util.execute: " + e.getMessage());
					logger.error(e);
				}
				catch (final InterruptedException e) {
					System.out.println(e.getMessage());
					logger.error(e);
				} finally {
					// Covers the paths where an exception skipped the earlier removal.
					if (proc != null) {
						vProcess.remove(proc);
					}
				}
				return -1;
			}
			logger.error("Provided directory is not valid.");
			return -1;
		}
	}

	/**
	 * Executes the command provided in the install directory and returns its
	 * output.
	 * 
	 * @param command
	 *            command to be executed
	 * @param withQuotes
	 *            whether the command is wrapped in quotes on Windows
	 * @return the combined standard and error output of the command
	 */
	private static String executeWithIndirection(final String command, final boolean withQuotes) throws ExifToolException {
		return executeWithIndirection(CommonConfig.instance().getInstallDir(), command, withQuotes);
	}

	/**
	 * Unlike execute, this throws ExifToolException on a non-zero exit or any I/O or interrupt
	 * failure. An unsupported OS or a bad directory gives an empty string instead.
	 */
	private static String executeWithIndirection(final String strDirExecution, final String command, final boolean withQuotes) throws ExifToolException {

		final String cmd[] = prepareCmd(command, withQuotes);
		if (cmd == null) {
			logger.error("Unsupported OS.");
			return "";
		} else {
			if (strDirExecution == null || strDirExecution.length() == 0) {
				logger.error("Provided directory is not valid.");
				return "";
			}
			final File dirExecution = new File(strDirExecution);
			if (dirExecution.exists() && dirExecution.isDirectory()) {

				final ProcessBuilder launcher = new ProcessBuilder();
				// With stderr merged into stdout, one reader on this thread drains everything the
				// child writes, and no gobbler threads are needed.
				launcher.redirectErrorStream(true);
				launcher.directory(dirExecution);
				launcher.command(cmd);

				Process p = null;
				BufferedReader output = null;
				try {
					p = launcher.start();

					vProcess.add(p);
					output = new BufferedReader(new InputStreamReader(p.getInputStream()));
					String line;
					final StringBuilder buffer = new StringBuilder();
					while ((line = output.readLine()) != null) {
						buffer.append(line + "\r\n");
					}
					// waitFor runs only after the output reaches its end, so the child never
					// blocks writing to the pipe.
					p.waitFor();
					vProcess.remove(p);

					final int res = p.exitValue();
					if (res == 0) {
						return buffer.toString();
					} else {
						throw new ExifToolException("Error occured " + res);
					}

				}
				catch (final IOException e) {
					throw new ExifToolException("Error occured: " + e.getMessage());
				}
				catch (final InterruptedException e) {
					throw new ExifToolException("Error occured: " + e.getMessage());
				} finally {
					if (output != null) {
						try {
							output.close();
						} catch (final IOException e) {
						}
					}
					// Runs on every path, success included, so the process leaves vProcess and is
					// destroyed.
					if (p != null) {
						vProcess.remove(p);
						p.destroy();
					}
				}
			}
			logger.error("Provided directory is not valid.");
			return "";
		}
	}

	/**
	 * Assigning null affects only the local parameter, not the caller's reference.
	 */
	public static void killProcess(Process proc) {
		if (proc != null) {
			vProcess.remove(proc);
			proc.destroy();
			proc = null;
		}
	}

	/**
	 * The block locks the same monitor that Vector's add and remove use, so the runners cannot
	 * change the list while it is being walked and cleared.
	 */
	public synchronized static void killAll() {
		synchronized (vProcess) {
			for (int i = 0; i < vProcess.size(); i++) {
				final Process proc = vProcess.get(i);
				proc.destroy();
			}
			vProcess.clear();
		}
	}

}
