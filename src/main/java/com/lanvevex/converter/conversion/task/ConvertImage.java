/*
 * Converts one image input, choosing how to split it into pages by its type: PostScript, PDF (with
 * dpi and password), QRP, MPO, or a potentially multipage file whose page count comes from an
 * external counter. Any other file is treated as a single image. Each page then goes through
 * convertSimpleImage, temporary pages are deleted and doTags runs on every page. When conversion
 * is off, the file is copied to strOut instead. Outcomes accumulate in the inherited errors, oks
 * and converted lists.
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
	public ConvertImage(String in, ConvertParameters params, String root, int counter)
	{
		super(in, params);
		this.root = root;
		this.counter = counter;
	}
	
	@Override
	public void perform()
    {
		getNewPath(this.path, counter, root);
		// The translated strings are not used here; the results of both calls are discarded.
		T.tr("Converting");
		T.tr("Processing");
		
		if (!this.action) return;
		BasicParameters params = this.params.basicParams;
		
		if (this.isStopped)
		{
			this.errors.add(new ConvertError(ConvertAPI.ErrorCode.INTERRUPTED, this.path));
			return;
		}
		
		if (params.doConvert)
		{
			// Progress text shows only the file name.
			progressText = FileUtil.getFriendlyName(this.path);
			
			List<ImagePage> lImagespages = null;
			if (ImageAPI.isPS(this.path))
			{
				lImagespages = convertGhostscriptMultipage(this.path);
			}
			else
			if (ImageAPI.isPDF(this.path))
			{
				lImagespages = convertPDFMultipage(this.path, this.params.basicParams.dpiresolution, this.params.basicParams.password);
			}
			else if (ImageAPI.isQRP(this.path))
			{
				lImagespages  = convertQRPMultipage(this.path);
			}
			else if (ImageAPI.isMPO(this.path))
			{
				lImagespages  = convertMPOMultipage(this.path);
			}
			else if (ImageAPI.isPotentiallyMultipage(this.path))
			{
				// A count above 1 splits the file into pages. If that split returns null, the file
				// falls back to single-image handling, so it is still converted. A count of 0 or 1
				// goes straight to that single-image path.
				int nbPages = ExternalAPI.executeMultiPageCount(this.path);
				System.out.println("multipage detected for " + nbPages + " pages.");
				if (nbPages > 1)
				{
					lImagespages  = convertFastCMultipage(this.path, nbPages);
					if (lImagespages == null)
					{
						//fall back if can't convert...
						lImagespages = prepareSimpleImage(this.path);
					}
				}
				else
				{
					lImagespages = prepareSimpleImage(this.path);
				}
			}
			else
			{
				lImagespages = prepareSimpleImage(this.path);
			}
			
			// A null list is reported once against the whole input as ERROR_WHILE_CONVERTING.
			if (lImagespages==null)
			{
				this.errors.add(new ConvertError(ConvertAPI.ErrorCode.ERROR_WHILE_CONVERTING, this.path));
			}
			else
			{
				for (ImagePage imp : lImagespages)
				{
					// a page split out under the output's own name is still converted
					if (!imp.in.equals(imp.out) || imp.toDelete)
					{
						this.convertSimpleImage(imp, this.params);
					
						// Deletion is skipped when input equals output, so a temporary page
						// converted in place is not removed after conversion.
						if (imp.toDelete && !imp.in.equals(imp.out))
						{
							FileUtil.deleteFile(imp.in);
						}
					}
					else
					{
						// A page whose input equals its output and is not temporary is recorded as
						// done without conversion.
						this.addToOks(imp.ok);
						this.addToConverted(imp.converted);
					}
					
					// Tags are applied to every page, including pages whose conversion failed.
					doTags(imp);
				}
				
			}
		}
		else
		{
			progressText = FileUtil.getFriendlyName(this.path);
			try
			{
				FileUtil.copyFiles(this.path, this.strOut);
				this.addToOks(this.path);
				this.addToConverted(this.strOut);
			}
			catch(IOException e)
			{
				this.errors.add(new ConvertError(ConvertAPI.ErrorCode.CANNOT_WRITE, this.strOut));
			}
		}
		progress++;
	}
	
	/**
	 * Success is judged first by the output file being present and non-empty, then by the return
	 * code. A missing or empty output is reported as CANNOT_READ even when the code is OK.
	 */
	private void convertSimpleImage(ImagePage imp, ConvertParameters params)
    {
        ConvertAPI.ErrorCode res = ConvertAPI.convert(imp.in, imp.out, ParametersUtil.buildConvertParams(params));
        File file = new File(imp.out);
        if (file.exists() && file.length() != 0)
        {
        	if (res != ConvertAPI.ErrorCode.OK)
            {
        		this.errors.add(new ConvertError(res, imp.in));
        		File outFile = new File(imp.out);
        		if (outFile.exists() && outFile.length() == 0)
        		{
        			FileUtil.deleteFile(imp.out);
        		}
            }
            else
            {
                this.addToOks(imp.ok);
                this.addToConverted(imp.converted);
            }
        }
        else
        {
        	this.errors.add(new ConvertError(ConvertAPI.ErrorCode.CANNOT_READ, imp.in));
        	// A zero-length output left by the failed attempt is removed.
        	if (file.exists() && file.length() == 0)
        	{
        		FileUtil.deleteFile(imp.out);
        	}
        }
    }

	@Override
	public void after()
	{
		
	}
}
