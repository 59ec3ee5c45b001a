package com.lanvevex.converter.conversion.task;

import com.lanvevex.commons.CommonConfig;
import com.lanvevex.commons.api.ConvertAPI;
import com.lanvevex.commons.api.ExternalAPI;
import com.lanvevex.commons.api.ImageAPI;
import com.lanvevex.commons.util.FileUtil;
import com.lanvevex.converter.conversion.parameters.ConvertParameters;
import com.lanvevex.converter.conversion.parameters.ParametersUtil;
import com.lanvevex.converter.error.ConvertError;

import java.util.List;

/**
 * Merges all input paths, page by page, into the single multipage file strOut.
 */
public class ConvertMultipage extends ConvertTask
{
	public ConvertMultipage(List<String> lPaths, ConvertParameters params, String strOut)
	{
		super(lPaths, params);
		this.strOut = strOut;
	}
	
	@Override
	public void perform()
	{
		if (!this.action) return;
		
		// A null output path is reported as INTERRUPTED with an empty path.
		if (strOut == null)
		{
			this.errors.add(new ConvertError(ConvertAPI.ErrorCode.INTERRUPTED, ""));
			return;
		}
		
		// When none of these options is set, the task does nothing and records no error.
		if (this.params.basicParams.doSingleMultipage || this.params.basicParams.doManyMultipage || this.params.basicParams.isAnimated)
		{
			doMultipage();
		}
	}
	
	private void doMultipage()
	{
		// total counts inputs and, once known, their pages, as progress rises once per page and once
		// per input. For example, two inputs of three pages each give total 8 and progress 8.
		total = this.lPaths.size();
		boolean appended = false;
		
		for (String in : this.lPaths)
		{
			if (this.isStopped)
			{
				// On stop, the partly built output is deleted so no incomplete file remains.
				FileUtil.deleteFile(this.strOut);
				this.errors.add(new ConvertError(ConvertAPI.ErrorCode.INTERRUPTED, ""));
				return;
			}

			List<ImagePage> lImagespages = null;
			
			if (ImageAPI.isPS(in))
			{
				lImagespages = convertGhostscriptMultipage(in);
			}
			else if (ImageAPI.isPDF(in))
			{
				lImagespages = convertPDFMultipage(in, this.params.basicParams.dpiresolution, this.params.basicParams.password);
			}
			else if (ImageAPI.isPotentiallyMultipage(in))
			{
				int nbPages = ExternalAPI.executeMultiPageCount(in);
				if (nbPages == 0) System.out.println(nbPages);
				if (nbPages > 1)
				{
					lImagespages  = convertFastCMultipage(in, nbPages);
				}
				else
				{
					lImagespages = prepareSimpleImage(in);
				}
			}
			else
			{
				lImagespages = prepareSimpleImage(in);
			}
			
			if (lImagespages==null)
			{
				this.errors.add(new ConvertError(ConvertAPI.ErrorCode.ERROR_WHILE_CONVERTING, in));
			}
			else
			{
				total += lImagespages.size();
				for (ImagePage imp : lImagespages)
				{
					progressText = "Adding to " + FileUtil.getFriendlyPath(imp.out);
					//add {in}
					int errorsBefore = this.errors.size();
					addToMultipage(imp.in);
					if (this.errors.size() == errorsBefore) appended = true;
					//delete if temporary
					if (imp.toDelete)
					{
						// The temporary page is deleted after the append attempt, whether or not
						// it succeeded.
						FileUtil.deleteFile(imp.in);
					}
					progress++;
				}
				
				this.addToOks(in);
			}
		
			progress++;
		}
		
		// strOut is recorded as converted when at least one page was appended, even when some inputs failed.
		if (appended) this.converted.add(this.strOut);
	}
	
	@Override
	public void after()
	{
		
	}
	
	/**
	 * The page is first converted with the task parameters to a temporary copy, which is appended
	 * and then deleted; the input is left as it is. A nonzero exit code from the append is
	 * reported as CANNOT_READ.
	 */
	private void addToMultipage(String in)
	{
		String copy = CommonConfig.instance().tempFolder() + "/multipage_" + FileUtil.getName(in);
		ConvertAPI.ErrorCode code = ConvertAPI.convert(in, copy, ParametersUtil.buildConvertParams(this.params));
		if (ConvertAPI.ErrorCode.OK.equals(code))
		{
			int res = ExternalAPI.executeFastcMultipageAppend(copy, this.strOut, this.params.basicParams.animationTime);
			if (res != 0)
			{
				this.errors.add(new ConvertError(ConvertAPI.ErrorCode.CANNOT_READ, in));
			}
		}
		else
		{
			this.errors.add(new ConvertError(code, in));
		}
		FileUtil.deleteFile(copy);
	}
}
