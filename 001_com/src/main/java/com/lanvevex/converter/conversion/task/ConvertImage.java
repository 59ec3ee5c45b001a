/*
 * Converts one input file to the output, or copies it unchanged when conversion is turned off.
 * Inputs are first expanded into pages: PostScript goes through Ghostscript, files that report
 * more than one page go through the multipage splitter, and all others become a single page. Each
 * page is converted and its temporary input removed, and the results go to the task's oks,
 * converted and errors lists.
 */
package com.lanvevex.converter.conversion.task;

import com.lanvevex.commons.T;
import com.lanvevex.commons.api.ConvertAPI;
import com.lanvevex.commons.api.ExternalAPI;
import com.lanvevex.commons.api.ImageAPI;
import com.lanvevex.commons.parameters.BasicParameters;
import com.lanvevex.commons.util.FileUtil;
import com.lanvevex.converter.conversion.parameters.ConvertParameters;
import com.lanvevex.converter.conversion.parameters.ParametersUtil;
import com.lanvevex.converter.error.ConvertError;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class ConvertImage extends ConvertTask
{
	public ConvertImage(String path, ConvertParameters params,String strOut)
	{
		super(path, params);
		this.strOut = strOut;
	}

	public void perform()
	{
		String convertingText	= T.tr("Converting");
		String processingText	= T.tr("Processing");

		// An inactive task returns without touching progress or errors.
		if (!action)return;
		BasicParameters basicParams = params.basicParams;
		if (isStopped)
		{
			errors.add(new ConvertError(ConvertAPI.ErrorCode.INTERRUPTED, path));
			return;
		}
		if (basicParams.doConvert)
		{
			progressText = convertingText + " " + FileUtil.getFriendlyPath(path);
			List<ImagePage> inputImages=null;
			if (ImageAPI.isPS(path))
			{
				inputImages = convertGhostscriptMultipage( path);
			}
			else
			{
				if (ImageAPI.isPotentiallyMultipage(path))
				{
					int pageCount = ExternalAPI.executeMultiPageCount(path);
					// A page count of 0 or 1 falls through to single-page handling.
					if (pageCount > 1)
					{
						inputImages = convertFastCMultipage(path, pageCount);
					}
					else
					{
						inputImages = prepareSimpleImage(path );
					}
				}
				else
				{
					inputImages =prepareSimpleImage(path);
				}
			}
			if (inputImages != null)
			{
				for (ImagePage p : inputImages)
				{
					// When a page's input and output are the same path, no conversion runs and the
					// page is recorded as done directly.
					if (!p.in.equals(p.out))
					{
						convertSimpleImage(p, params);
						if (p.toDelete)
						{
							FileUtil.deleteFile(p.in);
						}
					}
					else
					{
						addToOks(p.ok);
						addToConverted(p.converted);
					}
					// Tags are applied to every page, whether it was converted or not.
					doTags(basicParams, p);
				}
			}
			else
			{
				errors.add(new ConvertError(ConvertAPI.ErrorCode.ERROR_WHILE_CONVERTING, path));
			}
		}
		else
		{
			progressText = processingText + " " + FileUtil.getFriendlyPath(path);
			try
			{
				FileUtil.copyFiles(path, strOut);
				addToOks(path);
				addToConverted(strOut);
			}
			catch (IOException e)
			{
				errors.add(new ConvertError(ConvertAPI.ErrorCode.CANNOT_WRITE, strOut));
			}
		}
		// progress grows once per input file rather than once per page, and the early returns
		// above skip it.
		progress++;
	}

	private void convertSimpleImage(ImagePage p, ConvertParameters params)
	{
		ConvertAPI.ErrorCode errorCode = ConvertAPI.convert(p.in, p.out, ParametersUtil.buildConvertParams(params));
		if (errorCode != ConvertAPI.ErrorCode.OK)
		{
			errors.add(new ConvertError(errorCode, p.in));
			File f = new File(p.out);
			// Only an empty leftover output is removed; a non-empty file left by a failed
			// conversion stays.
			if (f.exists() && f.length() == 0)
			{
				if (!FileUtil.deleteFile(p.out))
				{
					System.out.println("convert: problem delete " + p.out);
				}
			}
		}
		else
		{
			addToOks(p.ok);
			addToConverted(p.converted);
		}
	}

	public void after()
	{
	}
}
