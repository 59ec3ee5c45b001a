/*
 * Builds one multipage output file from a list of inputs. Each input is expanded into pages the
 * same way single conversions are, and each page is converted in place and then appended to strOut
 * by the external multipage append. Temporary page files are deleted after use. strOut is marked
 * converted only when at least one append succeeded.
 */
package com.lanvevex.converter.conversion.task;

import com.lanvevex.commons.api.ConvertAPI;
import com.lanvevex.commons.api.ExternalAPI;
import com.lanvevex.commons.api.ImageAPI;
import com.lanvevex.commons.util.FileUtil;
import com.lanvevex.converter.conversion.parameters.ConvertParameters;
import com.lanvevex.converter.conversion.parameters.ParametersUtil;
import com.lanvevex.converter.error.ConvertError;

import java.util.List;

public class ConvertMultipage extends ConvertTask
{
	private int					counter;

	public ConvertMultipage(List<String> lPaths, ConvertParameters params, String strOut)
	{
		super(lPaths, params);
		this.strOut = strOut;
	}

	public void perform()
	{
		if (!action) return;
		// A null output path is reported as an interruption with an empty path.
		if (strOut == null)
		{
			errors.add(new ConvertError(ConvertAPI.ErrorCode.INTERRUPTED, ""));
			return;
		}
		if (params.basicParams.doMultipage || params.basicParams.doManyMultipage)
		{
			doMultipage();
		}
	}

	private void doMultipage()
	{
		List<ImagePage> inputImages;
		counter = 0;
		// total counts paths and, once known, their pages, as progress grows once per page and once
		// more per path. For example, 2 paths of 3 pages give total 8 and progress 8.
		total = lPaths.size();
		boolean appended = false;

		for (String path : lPaths)
		{
			if (isStopped)
			{
				// Stopping deletes the partial output, so no truncated file is left behind.
				FileUtil.deleteFile(strOut);
				errors.add(new ConvertError(ConvertAPI.ErrorCode.INTERRUPTED, ""));
				return;
			}
			inputImages = null;
			if (ImageAPI.isPS(path))
			{
				inputImages = convertGhostscriptMultipage(path);
			}
			else
			{
				if (ImageAPI.isPotentiallyMultipage(path))
				{
					int pageCount = ExternalAPI.executeMultiPageCount(path);
					if (pageCount == 0)
					{
						System.out.println(pageCount);
					}
					if (pageCount > 1)
					{
						inputImages = convertFastCMultipage(path, pageCount);
					}
					else
					{
						inputImages =prepareSimpleImage(path);
					}
				}
				else
				{
					inputImages = prepareSimpleImage(path);
				}
			}
			if (inputImages != null)
			{
				total += inputImages.size();
				for (ImagePage imagep : inputImages)
				{
					progressText = "Adding to " + FileUtil.getFriendlyPath(imagep.out);
					int errorsBefore = errors.size();
					// addToMultipage reports failure only by adding an error, so success is
					// detected by comparing the error count before and after.
					addToMultipage(imagep.in);
					if (errors.size() == errorsBefore) appended = true;
					if (imagep.toDelete)
					{
						FileUtil.deleteFile(imagep.in);
					}
					progress++;
				}
				// The path is listed as ok even when some of its pages failed to append.
				addToOks(path);
			}
			else
			{
				errors.add(new ConvertError(ConvertAPI.ErrorCode.ERROR_WHILE_CONVERTING, path));
			}
			progress++;
			counter++;
		}
		// strOut is listed as converted when at least one page was appended.
		if (appended) converted.add(strOut);
	}

	public void after()
	{
	}

	private void addToMultipage(String path)
	{
		// The page is converted onto its own path, so the append reads the converted file. A
		// non-zero return from the append is recorded as CANNOT_READ for that page.
		ConvertAPI.ErrorCode code = ConvertAPI.convert(path, path, ParametersUtil.buildConvertParams(params));
		if (ConvertAPI.ErrorCode.OK.equals(code))
		{
			int res = ExternalAPI.executeFastcMultipageAppend(path, strOut, params.basicParams.animationTime);
			if (res != 0)
			{
				errors.add(new ConvertError(ConvertAPI.ErrorCode.CANNOT_READ, path));
			}
		}
		else
		{
			errors.add(new ConvertError(code, path));
		}
	}
}
