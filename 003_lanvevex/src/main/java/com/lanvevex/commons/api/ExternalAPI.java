/*
 * Runs external command-line tools as static calls that build a command string, start it through a
 * platform shell in a working directory (the install directory unless one is given), and return
 * either an exit code or the captured output. Every run goes through prepareCmd, which wraps the
 * string for command.com, cmd.exe or sh, and returns null on any other system so the run is
 * refused. The exit-code path registers each live process in vProcess so killAll and killProcess
 * can stop it, and drains both output streams on threads. The output path merges stderr into
 * stdout and throws ExifToolException on a nonzero exit. Environment lookup parses set, env or
 * registry output into Properties, which the Ghostscript path lookup depends on.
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
import java.security.InvalidParameterException;
import java.util.Properties;
import java.util.Vector;

import org.apache.log4j.Logger;

public class ExternalAPI {
	private static final Logger logger = Logger.getLogger(ExternalAPI.class);
	
	/** Contains the list of processes run by the application, at any moment */
	public static final Vector<Process>	vProcess = new Vector<Process>();
	private static final Runtime rt = Runtime.getRuntime();
	
	/**
	 * A groupId of "*" gives " -g <files>" and ignores strTag, while any other group gives "
	 * -<group>:<tag> <files>". For example, "EXIF" and " Image Width" give " -EXIF:ImageWidth
	 * a.jpg". strFilenames is appended as it is, so callers must quote names that contain spaces.
	 */
	public static String readFromExifTool(String groupId,String strTag, String strFilenames) throws ExifToolException {
		strTag = strTag.trim();
		// Inner spaces are removed too, so a tag typed with spaces still forms one argument.
		strTag = strTag.replaceAll(" ", "");
		StringBuffer params = new StringBuffer();
		if("*".equals(groupId)){
			params.append(" -g");
		}else{
			params.append(" -");
			params.append(groupId);			
			params.append(":");
			params.append(strTag);			
		}
		params.append(" ");
		params.append(strFilenames);
		
		return ExternalAPI.executeExifToolWithIndirection(params.toString());
	}
	
	public static int executeExifTool(String params) {
		return  execute("exiftool " + params, false);
	}
	public static String executeExifToolWithIndirection(String params) throws ExifToolException {
		return  executeWithIndirection("exiftool " + params, false);
	}
	
	/**
	 * Decodes only a 20x20 window at 10,10 into output, to read the width and height the tool
	 * reports. Lines are split on the \r\n that executeWithIndirection appends. The loop stops at
	 * the first height line, so width must appear on that line or an earlier one. For example,
	 * "width: 4000" and "height: 3000" give QRect(0,0,4000,3000). Null comes back when either
	 * value is zero or missing, the run fails, or a number does not parse.
	 */
	public static QRect executeMrsidSize(String input,String output) {
		try {
			String res =  executeWithIndirection("mrsiddecode -i \""+input+"\" -o \""+output+"\" -cxy 10 10 -wh 20 20", false);
			String[] arr = res.split("\r\n");
			int w=0; int h=0;
			for(String str:arr){
				int wpos = str.indexOf("width:");
				if(wpos>=0){
					// Six is the length of "width:", so the rest of the line must be a bare
					// integer.
					w=Integer.valueOf(str.substring(wpos+6).trim());
				}
				int hpos = str.indexOf("height:");
				if(hpos>=0){
					h=Integer.valueOf(str.substring(hpos+7).trim());
					break;
				}
			}
			if(w>0 && h>0){
				return new QRect(0, 0, w, h);
			}
		} catch (ExifToolException e) {
			e.printStackTrace();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * rect must not be null; its x and y go to -cxy and its width and height to -wh.
	 */
	public static int executeMrsidLimited(String input,String output, QRect rect) {
		return  execute("mrsiddecode -quiet -i \""+input+"\" -o \""+output+"\" -cxy "+rect.x()+" "+rect.y()+" -wh "+rect.width()+" "+rect.height(), false);
	}
	
	public static int executeMrsid(String input,String output) {
		return  execute("mrsiddecode -quiet -i \""+input+"\" -o \""+output+"\"", false);
	}
	
	public static int executeDcraw(String params) {
		return  execute("dcraw " + params, false);
	}
	
	public static int executeThumbnailbuilder(String params) {		
		return  execute("thumbnailbuilder " + params, false);
	}
	
	public static int executeJPEG2PS(String params) {
		return  execute("jpeg2ps " + params, false);
	}
	
	public static int executeSam2p(String params) {
		return  execute("sam2p " + params, false);
	}
	
	public static int executeId3(String params) {
		return  execute("id3 " + params, false);
	}
	
	public static int executeJpegtrans(String params) {
		return  execute("jpegtrans " + params, false);
	}
	
	public static int executeCd(String params) {
		return  execute("cd " + params, false);
	}
	
	/**
	 * Runs the tool on the absolute path, then expects its result at
	 * <dir>/<nameNoExt>_png/<name>.png. For example, /a/pic.psd becomes /a/pic_png/pic.psd.png,
	 * which is copied to out before the folder is deleted. The result is the tool's exit code, or
	 * -2 if the copy fails. When no readable file is found, the exit code is returned unchanged
	 * and nothing is deleted.
	 */
	public static int executePsd2png(String filename, String out) {
		String dir = FileUtil.getPath(filename);
		String name = FileUtil.getName(filename);
		String nameNoExt = FileUtil.getNameNoExtension(filename);
		File f = new File(filename);
		
		int res =  execute("psd2png \""+f.getAbsolutePath()+"\"", false);
		
		// copy generated file to out, and delete
		// use psd2png folder_out=filename_png
		String folder_out = dir+"/"+nameNoExt+"_png";
		String in = folder_out +"/" + name + ".png" ;
		File f2 = new File(in);
		if(f2.exists() && f2.canRead()){
			try {
				boolean b = FileUtil.copyFiles(in, out);
				if(!b)
					res=-2;
				// The folder is deleted even when copyFiles returned false.
				FileUtil.deleteAllRecursively(new File(folder_out));
			} catch (IOException e) {
				res=-2;
				e.printStackTrace();
			}
		}	
		return res;
	}
	
	/**
	 * Runs with workFilename as the working directory. params is appended right after the closing
	 * quote, so it must begin with a space.
	 */
	public static int executeMplayer(String workFilename, String params) {
		StringBuffer bufCmd = new StringBuffer();
		bufCmd.append("\"" + CommonConfig.instance().getInstallDir());
		bufCmd.append("/mplayer\"");
		bufCmd.append(params);
		return execute(workFilename, bufCmd.toString(), true);
	}
	
	public static String getGhostscript(){
		if(Util.isWindows()){
			return getGhostscriptEnvVarOnWindows();
		}else{
			return getGhostscriptEnvVarOnMac();
		}
	}
	
	/**
	 * Reads GS_PROG from the user's registry environment and replaces the last ".exe" with
	 * "c.exe", so "...\gswin32.exe" becomes "...\gswin32c.exe". A value without ".exe" is returned
	 * unchanged.
	 */
	private static String getGhostscriptEnvVarOnWindows(){
		try {
			Properties prop;
			prop = getEnvVars();
			String GS_PROG = prop.getProperty("GS_PROG");
			if(GS_PROG==null){
				return null;
			}
			
			int index = GS_PROG.lastIndexOf(".exe");
			if(index>0){
				GS_PROG = GS_PROG.substring(0, index)+"c.exe";
			}
			
			return GS_PROG;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Reads GS_PROG from the process environment; any Throwable is logged and gives null.
	 */
	private static String getGhostscriptEnvVarOnMac() {
		try {
			
			Properties prop = getEnvVars();
			
			if (prop == null) {
				return null;
			}
				
			String GS_PROG = prop.getProperty("GS_PROG");
			if (GS_PROG != null) {
				return GS_PROG;
			}
		} catch (Throwable e) {
			logger.error("ExternalAPI.getGhostscriptEnvVarOnMac " + e.getMessage());
		}
		return null;
	}
	
	/**
	 * True only when a path was found and names an existing, readable file.
	 */
	public static boolean isGhostScriptInstalled(){
		logger.debug("External API isGhostScriptInstalled");
		// check if ghostscript is installed
		String GS_PROG = getGhostscript();
		logger.debug("External API read");
		if(GS_PROG==null){
			return false;
		}else{
			File f = new File(GS_PROG);
			if(!f.exists() || !f.canRead()){
				return false;
			}
		}
		return true;
	}
	
	
	/**
	 * For eps input, dpi is forced to 72 and a -g page size from getBoundingBox is added. The
	 * output name is outPattern + "." + format, so "/tmp/p" with format "png16m" writes
	 * "/tmp/p.png16m". The executable path comes from getGhostscript, which isGhostScriptInstalled
	 * checks.
	 */
	public static int executeGhostscript(String format, String dpi, String outPattern, String filenamePdf) {
		String inputFormat = FileUtil.getExtension(filenamePdf).toLowerCase();
		String boundingBox="";
		if ("eps".equals(inputFormat)) {
			boundingBox = getBoundingBox(filenamePdf);
			dpi = "72";
		}		
		StringBuffer bufCmd = new StringBuffer();
		bufCmd.append("\"" + getGhostscript() + "\"");
		bufCmd.append(" -q -sDEVICE=" + format + " ");
		bufCmd.append(" -r" + dpi + " "+boundingBox);
		bufCmd.append(" -dSAFER -dBATCH -dNOPAUSE ");
		bufCmd.append(" -sOutputFile=\"" + outPattern + "." + format +"\" ");
		bufCmd.append(" \"" + filenamePdf + "\"");
		
		return execute(bufCmd.toString(), true);
	}
	
	/**
	 * Same command as executeGhostscript, but -dLastPage=1 renders only the first page and outName
	 * is used exactly as given.
	 */
	public static int getGhostscriptPreview(String format, String dpi, String outName, String filenamePdf) {
		String inputFormat = FileUtil.getExtension(filenamePdf).toLowerCase();
		String boundingBox="";
		if ("eps".equals(inputFormat)) {
			boundingBox = getBoundingBox(filenamePdf);
			dpi = "72";
		}		
		StringBuffer bufCmd = new StringBuffer();
		bufCmd.append("\"" + getGhostscript() + "\"");
		bufCmd.append(" -q -dLastPage=1  -sDEVICE=" + format + " ");
		bufCmd.append(" -r" + dpi + " "+boundingBox);
		bufCmd.append(" -dSAFER -dBATCH -dNOPAUSE ");
		bufCmd.append(" -sOutputFile=\"" + outName +"\" ");
		bufCmd.append(" \"" + filenamePdf + "\"");
		
		return execute(bufCmd.toString(), true);
	}
				
	/**
	 * Looks for a line "%%BoundingBox: a b c d" and takes c and d as width and height, so
	 * "%%BoundingBox: 0 0 612 792" gives "-g612x792". The line must split on ":" into exactly two
	 * parts, and its values on single spaces into exactly four, or it is skipped. Any error is
	 * printed and gives "".
	 */
	public static String getBoundingBox(String filenamePdf) {
		int w = 0;
		int h = 0;
		FileInputStream fstream = null;
		try {
			fstream = new FileInputStream(filenamePdf);
			DataInputStream in = new DataInputStream(fstream);
			BufferedReader br = new BufferedReader(new InputStreamReader(in));
			String strLine;
			while ((strLine = br.readLine()) != null) {
			
				String explode[] = strLine.split(":");
				if (explode != null && explode.length == 2) {
					if ("%%BoundingBox".equals(explode[0])) {
						String values[] = explode[1].trim().split(" ");
						if (values != null && values.length == 4) {
							w = Integer.valueOf(values[2]);
							h = Integer.valueOf(values[3]);
							break;
						}
					}
				}
			}
			in.close();
		} catch (Exception e) {
			System.err.println("Error: " + e.getMessage());
		} finally {
			if (fstream != null) {
				try {
					fstream.close();
				} catch (IOException e) {
				}
			}
		}
		return ((w > 0 && h > 0) ? "-g" + w + "x" + h : "");
	}	
	/**
	 * On Windows, forward slashes become backslashes before the path is quoted; the tool's exit
	 * code is returned.
	 */
	public static int executeMultiPageCount(String path) {
		if (Util.isWindows()) {
			path=path.replaceAll("/", "\\\\");
		}				
		return execute("fastc -multicount " + " -in \"" + path + "\"", false);
	}	
	
	public static int executeFastcMultipageExtract(String strIn, String strOut) {
		if (Util.isWindows()) {
			strIn = strIn.replaceAll("/", "\\\\");
			strOut = strOut.replaceAll("/", "\\\\");
		}		
		return execute("fastc -multiextract "
				+ " -in \"" + strIn + "\"" + " -out \"" + strOut + "\"",false);
	}
	
	public static int executeFastcMultipageAppend(String strIn, String strOut, int timems) {
		if (Util.isWindows()) {
			strIn = strIn.replaceAll("/", "\\\\");
			strOut = strOut.replaceAll("/", "\\\\");
		}		
		return execute("fastc -multiappend "+timems
				+ " -in \"" + strIn + "\"" + " -out \"" + strOut + "\"",false);
	}
		
	/**
	 * Unlike the other fastc calls, the paths here also pass through escapeForShell before
	 * quoting.
	 */
	public static int executeFastc(String in, String out, int quality) {
		if (Util.isWindows()) {
			in = in.replaceAll("/", "\\\\");
			out = out.replaceAll("/", "\\\\");
		}		
		return execute("fastc -quality " + quality
				+ " -in \"" + escapeForShell(in) + "\"" + " -out \"" + escapeForShell(out) + "\"", false);
	}
	
	/**
	 * Outside Windows, each backslash, double quote, dollar sign and backtick gets a backslash in
	 * front, so a$b becomes a\$b and stays literal inside double quotes; escapeInQuotes later
	 * keeps these escapes as they are.
	 */
	private static String escapeForShell(String s) {
		if (Util.isWindows()) {
			return s;
		}
		return s.replaceAll("([\\\\\"$`])", "\\\\$1");
	}
	
	/**
	 * The trimmed output is parsed as an int. A failed run, a nonzero exit or output that is not a
	 * number is logged and gives 0.
	 */
	public static int executeFastcSaturation(String output) {
		if (Util.isWindows()) {
			output = output.replaceAll("/", "\\\\");
		}		
		int saturation = 0;
		try {
			String res = executeWithIndirection("fastc -saturation \"" + output + "\"",false);
			// here we consider that value != "" 
			saturation = Integer.valueOf(res.trim());
		} catch (Exception e) {
			logger.error("ExternalAPI.executeFastcSaturation " + e.getMessage());
		}
		return saturation;
	}
	
	public static int executeFastcEffect(String in, String out, String effect, String params) {
		if (Util.isWindows()) {
			in = in.replaceAll("/", "\\\\");
			out = out.replaceAll("/", "\\\\");
		}		
		String command="fastc -effect " + effect + " " + params
				+ " -in \"" + in + "\"" + " -out \"" + out + "\"";
		return execute(command, false);
	}
	
	/**
	 * Runs in the folder of the chm file and passes only the file name.
	 */
	public static int executeHHC(String chmFile) {
		String command = "hhc.exe " +  FileUtil.getName(chmFile) ;
		return execute(FileUtil.getPath(chmFile), command , false);
	}
	
	/**
	 * On Windows the value is written to HKCU\Environment with /f, so it overwrites an existing
	 * key. Elsewhere an export line is appended to ~/.profile, one more line per call even for the
	 * same key, and then that line is also run in a child shell, where it only lasts for that
	 * shell.
	 */
	public static int setEnvVar(String strkey, String strvalue) {
		String cmd = null;
		if (Util.isWindows()) {
			// REG ADD "HKCU\Environment"  /v GS_PROG /t REG_SZ /d "c:\program files\gs\gs8.51\bin\gswin32.exe"
			cmd = "reg ADD HKCU\\Environment  /v " + strkey + " /t REG_SZ" 
			+ " /d \"" + strvalue + "\" /f" ;
		} else {
			String str="";
			try {
				// let's pick up what is already in the file
				str = TextUtil.readTextFile(System.getProperty("user.home") + "/.profile");
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			cmd = "export " + strkey + "=\"" + strvalue + "\"";
			str += "\r\n" + cmd + "\r\n" ;
			try {
				TextUtil.saveTextFile(str, System.getProperty("user.home") + "/.profile");
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return execute(cmd, false);
	}
	
    /**
     * Picks a listing command per system, parses its stdout, then waits and closes the streams.
     * Output is read fully before waitFor, so a full pipe cannot block the child. On Windows other
     * than 9x, only the user registry Environment key is read, not the process environment.
     */
    public static Properties getEnvVars() throws IOException {        
    	Process p = null;
    	Properties envVars = new Properties();
    	Runtime r = Runtime.getRuntime();
    	
    	if ( Util.isWindows9x() ) {
    		p = r.exec( "command.com /c set" );
    		BufferedReader br = new BufferedReader(new InputStreamReader(p.getInputStream()));
    		parseEnvOutPut(envVars, br);
    	} else if( Util.isWindows() ) {
    		p = r.exec( "cmd.exe /c reg query HKCU\\Environment" );
    		BufferedReader br = new BufferedReader(new InputStreamReader(p.getInputStream()));
    		parseRegOutPut(envVars, br); 
    	} else {
    		p = r.exec( "env" );
    		BufferedReader br = new BufferedReader(new InputStreamReader(p.getInputStream()));
    		parseEnvOutPut(envVars, br);
    	}
    	
    	try {
			p.waitFor();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
    	p.getInputStream().close();
    	p.getOutputStream().close();
    	p.getErrorStream().close();
    	
    	return envVars;
    }
    
	/**
	 * Splits each line at its first '=', so values may contain '='. Lines with no '=' or starting
	 * with '=' are skipped, and "KEY=" stores an empty value; for example "HOME=/Users/x" stores
	 * HOME.
	 */
	private static void parseEnvOutPut(Properties envVars, BufferedReader br) throws IOException {
		String line;
		while( (line=br.readLine()) != null ) {
			int idx = line.indexOf( '=' );
			if (idx > 0) {
				String key = line.substring( 0, idx );
				String value = "";
				if (line.length() > idx +1) {
					value = line.substring( idx+1 );
				}
				envVars.setProperty( key, value );
			}
		}
	}

	/**
	 * Accepts two layouts: tab-separated "name\ttype\tvalue" (three fields), or lines separated by
	 * four spaces with an indent. For example, "    GS_PROG    REG_SZ    C:\gs\gs.exe" splits into
	 * an empty field, the name, the type and the value. A value containing four spaces gives more
	 * fields and is skipped; a repeated key keeps its last value.
	 */
	private static void parseRegOutPut(Properties envVars, BufferedReader br)
			throws IOException {
		String line;
		while( (line=br.readLine()) != null ) {
			String[] cols = line.split("\t");
			String[] cols2 = line.split("    ");
			if(cols.length==3){
				String key = cols[0].trim();
				String value = cols[2].trim();
				envVars.setProperty( key, value );				
			}
			if(cols2.length==4){
				String key = cols2[1].trim();
				String value = cols2[3].trim();
				envVars.setProperty( key, value );				
			}
		}
	}

	/**
	 * Execution with String input
	 * @param command
	 * @param withQuotes
	 * @return the return code
	 */
	private static int execute(String command, boolean withQuotes) {
		
		// The install directory is also where the "./" prefix on Mac finds the tools.
		return execute(CommonConfig.instance().getInstallDir(), command, withQuotes);
	}
	
	/**
	 * Escapes the characters that sh still interprets inside double quotes
	 */
	private static String escapeInQuotes(String command) {
		// A backslash is copied along with the character after it, so an escaped quote does not
		// flip inQuotes. An unescaped $ or ` between double quotes gets a backslash, so echo "a$b"
		// becomes echo "a\$b". Text outside quotes is left alone.
		StringBuilder sb = new StringBuilder();
		boolean inQuotes = false;
		for (int i = 0; i < command.length(); i++) {
			char c = command.charAt(i);
			if (c == '\\' && i + 1 < command.length()) {
				// an escape the caller made is kept as it is
				sb.append(c);
				c = command.charAt(++i);
			} else if (c == '"')
				inQuotes = !inQuotes;
			else if (inQuotes && (c == '$' || c == '`'))
				sb.append('\\');
			sb.append(c);
		}
		return sb.toString();
	}
	
	/**
	 * On Windows, withQuotes wraps the whole line in one more pair of quotes for /C to strip,
	 * keeping inner quoted paths intact. On Mac withQuotes is ignored: the line runs under sh -c
	 * at nice 20 and, unless it starts with a quote, gets "./" so it resolves from the working
	 * directory. Any other system gets null.
	 */
	public static String[] prepareCmd(String command,boolean withQuotes){
		String[] cmd = (String[])null;
		if(Util.isWindows9x()) {
			
			cmd = new String[4];
			cmd[0] = "command.com" ;
			cmd[1] = "/belownormal"; 
			cmd[2] = "/C" ;
			if(withQuotes)
				cmd[3] = "\"" + command + "\"" ;
			else
				cmd[3] =command ; 
						
		} else if(Util.isWindows()) {
			
			cmd = new String[4];
			cmd[0] = "cmd.exe" ;
			cmd[1] = "/belownormal";
			cmd[2] = "/C" ;
			if(withQuotes)
				cmd[3] = "\"" + command + "\"" ;
			else
				cmd[3] = command ; 
			
		} else if(Util.isMac()) {
			
			command = escapeInQuotes(command);
			cmd = new String[3];
			cmd[0] = "sh" ;
			cmd[1] = "-c"; 
			// run the command with the lowest priority
			cmd[2] = "nice -n 20 " + (command.startsWith("\"") ? "" : "./") + command ;
		}
		return cmd;
	}
	
	@SuppressWarnings("deprecation")
	/**
	 * Execution with String input
	 * @param strDirExecution
	 * @param command
	 * @param withQuotes
	 * @return the return code
	 */
	private static int execute(String strDirExecution, String command, boolean withQuotes) {
		// Gives -1 for an unsupported system, a bad directory, an IOException or an interrupt.
		// When stderr is not empty, the run is logged, cmd.exe's "not recognized" or "syntax is
		// incorrect" messages throw InvalidParameterException, and a nonzero exit becomes -1. With
		// empty stderr, the raw exit code is returned.
		String[] cmd = prepareCmd(command, withQuotes);
		
		if(cmd==null){
			logger.error("Unsupported OS.");
			return -1;
		}
		
		if (strDirExecution==null || strDirExecution.length() == 0) {
			logger.error("Provided directory is not valid.");
			return -1;
		}

		File dirExecution = new File(strDirExecution);
		if(!dirExecution.exists() || !dirExecution.isDirectory()) {
			logger.error("Provided directory is not valid.");
			return -1;
		}
		
		Process proc = null;
		try {
			int res;
			
			// Launch the command line
			proc = rt.exec(cmd,null,dirExecution);
			
			// Registered before waitFor blocks, so killAll can destroy it from another thread.
			vProcess.add(proc);

			// Launch the threads that grab the output of the command
			StreamGobbler outputGobbler = new StreamGobbler(proc.getInputStream());
			StreamGobbler errorGobbler = new StreamGobbler(proc.getErrorStream());
			outputGobbler.start();
			errorGobbler.start();
	
			// Wait for the end of the command execution
			res =  proc.waitFor();
			
			// Catch the error output of the command
			String errorOutput = errorGobbler.getOutput();
			if (errorOutput != null && errorOutput.length() > 0) {
				String output = outputGobbler.getOutput();
				logger.error("Command:  " + command 
						+ " ; Output message: " + output
						+ " ; Error message: " + errorOutput);
				
				System.out.println(res +
						"After Command:  " + command 
						+ " ; Output message: " + output
						+ " ; Error message: " + errorOutput);
				
				
				// If the cmd is not found, then exit !
				if (errorOutput.indexOf("not recognized as an internal or external command") > 0 ){
					throw new InvalidParameterException("A command is not in the install folder. Please, reinstall.");
				
				}
				if (errorOutput.indexOf("syntax is incorrect") > 0 ){
					throw new InvalidParameterException("A command is not in the install folder. Please, reinstall.");
				}
				
				if (res != 0)
					res =  -1;
			}

			// Removed again in finally; removing a process already gone from the Vector does
			// nothing.
			vProcess.remove(proc);
			return res;
		} catch (IOException ioe) {
			System.out.println("Util.execute: " + ioe.getMessage() ); 	
			logger.error(ioe);
		} catch (InterruptedException irupte) {
			System.out.println( irupte.getMessage() ); 	
			logger.error(irupte);
		} finally {
			if (proc != null) {
				vProcess.remove(proc);
			}
		}
		return -1;
	}
	
	/**
	 * Execution with String indirection
	 * @param command
	 * @param withQuotes
	 * @return the output of the command
	 * @throws ExifToolException 
	 */
	private static String executeWithIndirection(String command, boolean withQuotes) throws ExifToolException {
		
		return executeWithIndirection(CommonConfig.instance().getInstallDir(), command, withQuotes);
	}
	
	/**
	 * stderr is merged into stdout so one reader drains everything, and each line gets "\r\n".
	 * Gives "" for an unsupported system or a bad directory, and throws ExifToolException on a
	 * nonzero exit, an IOException or an interrupt. These processes are never added to vProcess,
	 * so killAll does not reach them.
	 */
	private static String executeWithIndirection(String strDirExecution, String command, boolean withQuotes) throws ExifToolException {
		String[] cmd = prepareCmd(command, withQuotes);
		
		if(cmd==null){
			logger.error("Unsupported OS.");
			return "";
		}
		
		if (strDirExecution==null || strDirExecution.length() == 0) {
			logger.error("Provided directory is not valid.");
			return "";
		}

		File dirExecution = new File(strDirExecution);
		if(!dirExecution.exists() || !dirExecution.isDirectory()) {
			logger.error("Provided directory is not valid.");
			return "";
		}
		
		ProcessBuilder launcher = new ProcessBuilder();
		launcher.redirectErrorStream(true);
		launcher.directory(dirExecution);
		launcher.command(cmd);
		Process p = null;
		BufferedReader output = null;
		try {
			p = launcher.start();
			output = new BufferedReader(new InputStreamReader(p.getInputStream()));
			StringBuilder buffer = new StringBuilder();
			String line;
			while((line = output.readLine()) != null){
				buffer.append(line+"\r\n");				
			}
			
			p.waitFor();
			int res = p.exitValue();
			if (res != 0){
				throw new ExifToolException("Error occured " + res);
			}else{
				return buffer.toString();
			}
			
		} catch (IOException e) {
			throw new ExifToolException("Error occured: " + e.getMessage());
		} catch (InterruptedException e) {
			throw new ExifToolException("Error occured: " + e.getMessage());
		} finally {
			if (output != null) {
				try {
					output.close();
				} catch (IOException e) {
				}
			}
			if (p != null) {
				p.destroy();
			}
		}
	
	}
	
	/**
	 * Removes the process from the registry before destroying it; the assignment only clears the
	 * local parameter.
	 */
	public static void killProcess(Process proc) {
		if(proc != null) {
			vProcess.remove(proc);
			proc.destroy();
			proc = null;
		}
	}
	
	/**
	 * Holds the Vector's lock, so execute's add and remove wait until the loop and clear finish. A
	 * destroyed process makes the blocked waitFor in execute return.
	 */
	public static void killAll() {
		synchronized (vProcess) {
			for(int i = 0; i < vProcess.size(); i ++) {
				Process proc = vProcess.get(i);
				proc.destroy();
			}
			vProcess.clear();
		}
	}
	
}
