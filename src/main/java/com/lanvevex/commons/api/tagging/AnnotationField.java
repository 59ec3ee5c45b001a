/*
 * Describes one editable metadata field and writes it to an image through exiftool. create maps a
 * label to a display name, a group, a value Type and parallel lists of metadata groups and tag
 * names, where entry i of groupid pairs with entry i of key. Callers then fill either uniqueValue
 * with isUniqueValue set, or multipleValues keyed by file path. They pass a list of fields to
 * perform, which turns every group/tag pair into one exiftool assignment for a single path and
 * runs one command.
 */
package com.lanvevex.commons.api.tagging;

import com.lanvevex.commons.api.ExternalAPI;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * Object to modify tag and according tag
 * 
 */
public class AnnotationField implements Serializable 
{
	
	private static final long serialVersionUID = 2995794931067810184L;
	
	/**
	 * Kind of value a field holds; create assigns one per recognized label and never assigns
	 * ReadOnly.
	 */
	public static enum Type
	{
		LineText,
		AreaText,
		List,
		Rating,
		Date,
		GPS,
		ReadOnly
	}
	
	
	public AnnotationField()
	{
		
	}
	
	/**
	 * Display name; create sets it to the label, except Photographer.* labels, which get a shorter
	 * name such as Name or Street Address.
	 */
	public String fieldname;
	public String group;
	public Type type;
	
	/**
	 * Metadata group names, parallel to key: perform reads both at the same index, so the two
	 * lists must stay equal in length and order.
	 */
	public List<String> groupid;
	public List<String> key;
	
	/**
	 * Value for every file when isUniqueValue is true; otherwise perform looks the value up in
	 * multipleValues by the path it is writing.
	 */
	public String uniqueValue;
	public boolean isUniqueValue;
	public Map<String, String> multipleValues;
	
		/**
		 * Builds a field from its label by exact, case-sensitive comparison, so 'comment' does not
		 * match 'Comment'. A label that matches no branch returns a field with group and type left
		 * null and empty lists, which perform turns into no arguments.
		 */
		public static AnnotationField create(String labelerName)
	{
		AnnotationField f = new AnnotationField();
		
		f.fieldname = labelerName;
		
		List<String> groupids = new ArrayList<String>();
		List<String> keys = new ArrayList<String>();
		
		if ("Comment".equals(labelerName))
		{
			
			f.group = "Comment";
			f.type = Type.LineText;
			groupids.add("EXIF"); keys.add("User Comment");
			groupids.add("EXIF"); keys.add("XP Comment");
			groupids.add("XMP"); keys.add("User Comment");
			groupids.add("File"); keys.add("Comment");
		}
		else
		if ("Title".equals(labelerName))
		{
			f.group = "Description";
			f.type = Type.LineText;
			groupids.add("EXIF"); keys.add("XP Title");
			groupids.add("IPTC"); keys.add("Object Name");
			groupids.add("XMP"); keys.add("Title");
			
		}
		else
		if ("Description".equals(labelerName))
		{
			f.group = "Description";
			f.type = Type.AreaText;
			groupids.add("IPTC"); keys.add("Caption-Abstract");
			groupids.add("XMP"); keys.add("Description");
			groupids.add("EXIF"); keys.add("Image Description");
			
		}
		else
		if ("Keywords".equals(labelerName))
		{
			f.group = "Advanced Description";
			f.type = Type.List;
			groupids.add("IPTC"); keys.add("Keywords");
			groupids.add("XMP"); keys.add("Keywords");
			
		}
		else
		if ("Event".equals(labelerName))
		{
			f.group = "Advanced Description";
			f.type = Type.List;
			groupids.add("XMP"); keys.add("Event");
			
		}
		else
		if ("People".equals(labelerName))
		{
			f.group = "Advanced Description";
			f.type = Type.List;
			groupids.add("XMP"); keys.add("People");
			
		}
		else
		if ("Rating".equals(labelerName))
		{
			// Rating is written twice: raw to XMP:Rating and, after scaling in perform, to
			// XMP:RatingPercent.
			f.group = "Description";
			f.type = Type.Rating;
			groupids.add("XMP"); keys.add("Rating");
			groupids.add("XMP"); keys.add("RatingPercent");
		}
		else
		if ("Location".equals(labelerName))
		{
			f.group = "Location";
			f.type = Type.LineText;
			groupids.add("IPTC"); keys.add("Sub-location");
			groupids.add("XMP"); keys.add("Location");
		}
		else
		if ("City".equals(labelerName))
		{
			f.group = "Location";
			f.type = Type.LineText;
			groupids.add("IPTC"); keys.add("City");
			groupids.add("XMP"); keys.add("City");
		}
		else
		if ("State/Region".equals(labelerName))
		{
			f.group = "Location";
			f.type = Type.LineText;
			groupids.add("IPTC"); keys.add("Province-State");
			groupids.add("XMP"); keys.add("State");
		}
		else
		if ("Country".equals(labelerName))
		{
			f.group = "Location";
			f.type = Type.LineText;
			groupids.add("XMP"); keys.add("Country");
		}
		else
		if ("Photographer.Title".equals(labelerName))
		{
			f.fieldname = "Title";
			f.group = "Photographer";
			f.type = Type.LineText;
			groupids.add("IPTC"); keys.add("By-line Title");
			groupids.add("XMP"); keys.add("Authors Position");
		}
		else
		if ("Photographer.Name".equals(labelerName))
		{
			f.fieldname = "Name";
			f.group = "Photographer";
			f.type = Type.LineText;
			groupids.add("IPTC"); keys.add("By-line");
			groupids.add("XMP"); keys.add("Creator");
			groupids.add("EXIF"); keys.add("XP Author");
		}
		else
		if ("Photographer.Email".equals(labelerName))
		{
			f.fieldname = "Email";
			f.group = "Photographer";
			f.type = Type.LineText;
			groupids.add("XMP"); keys.add("Creator Work Email");
		}
		else
		if ("Photographer.Phone".equals(labelerName))
		{
			f.fieldname = "Phone";
			f.group = "Photographer";
			f.type = Type.LineText;
			groupids.add("XMP"); keys.add("Creator Work Telephone");
		}
		else
		if ("Photographer.Street".equals(labelerName))
		{
			f.fieldname = "Street Address";
			f.group = "Photographer Address";
			f.type = Type.LineText;
			groupids.add("XMP"); keys.add("Creator Address");
		}
		else
		if ("Photographer.City".equals(labelerName))
		{
			f.fieldname = "City";
			f.group = "Photographer Address";
			f.type = Type.LineText;
			groupids.add("XMP"); keys.add("Creator City");
		}
		else
		if ("Photographer.State".equals(labelerName))
		{
			f.fieldname = "State/Region";
			f.group = "Photographer Address";
			f.type = Type.LineText;
			groupids.add("XMP"); keys.add("Creator Region");
		}
		else
		if ("Photographer.ZipCode".equals(labelerName))
		{
			f.fieldname = "Post/Zip Code";
			f.group = "Photographer Address";
			f.type = Type.LineText;
			groupids.add("XMP"); keys.add("Creator Postal Code");
		}
		else
		if ("Photographer.Country".equals(labelerName))
		{
			f.fieldname = "Country";
			f.group = "Photographer Address";
			f.type = Type.LineText;
			groupids.add("XMP"); keys.add("Creator Country");
		}
		else
		if ("Photographer.URL".equals(labelerName))
		{
			f.fieldname = "URL";
			f.group = "Photographer";
			f.type = Type.LineText;
			groupids.add("XMP"); keys.add("Creator Work URL");
		}
		else
		if ("Date Created".equals(labelerName))
		{
			f.group = "Date/Time";
			f.type = Type.Date;
			groupids.add("XMP"); keys.add("Create Date");
			groupids.add("IPTC"); keys.add("Date Created");
			groupids.add("EXIF"); keys.add("Date Time Original");
		}
		else
		if ("Date Modified".equals(labelerName))
		{
			f.group = "Date/Time";
			f.type = Type.Date;
			groupids.add("XMP"); keys.add("Modify Date");
		}
		else
		if ("Credit".equals(labelerName))
		{
			f.group = "Legal";
			f.type = Type.LineText;
			groupids.add("IPTC"); keys.add("Credit");
		}
		else
		if ("Usage Terms".equals(labelerName))
		{
			f.group = "Legal";
			f.type = Type.LineText;
			groupids.add("XMP"); keys.add("Usage Terms");
		}
		else
		if ("Instructions".equals(labelerName))
		{
			f.group = "Legal";
			f.type = Type.LineText;
			groupids.add("XMP"); keys.add("Instructions");
		}
		else
		if ("Copyright".equals(labelerName))
		{
			f.group = "Legal";
			f.type = Type.LineText;
			groupids.add("IPTC"); keys.add("Copyright Notice");
			groupids.add("XMP"); keys.add("Rights");
			groupids.add("EXIF"); keys.add("Copyright");
		}
		else
		if ("Urgency".equals(labelerName))
		{
			f.group = "Workflow";
			f.type = Type.LineText;
			groupids.add("IPTC"); keys.add("Urgency");
		}
		else
		if ("Status".equals(labelerName))
		{
			f.group = "Workflow";
			f.type = Type.LineText;
			groupids.add("IPTC"); keys.add("Edit Status");
			groupids.add("XMP"); keys.add("Status");
		}
		else
		if ("Scene".equals(labelerName))
		{
			f.group = "Category";
			f.type = Type.LineText;
			groupids.add("XMP"); keys.add("Scene");
		}
		else
		if ("Category".equals(labelerName))
		{
			f.group = "Category";
			f.type = Type.LineText;
			groupids.add("IPTC"); keys.add("Category");
		}
		else
		if ("Intellectual Genre".equals(labelerName))
		{
			f.group = "Category";
			f.type = Type.LineText;
			groupids.add("XMP"); keys.add("Intellectual Genre");
		}
		else
		if ("Supplemental Categories".equals(labelerName))
		{
			f.group = "Category";
			f.type = Type.LineText;
			groupids.add("IPTC"); keys.add("Supplemental Categories");
		}
		else
		if ("Resolution".equals(labelerName))
		{
			f.group = "Description";
			f.type = Type.LineText;
			// The same value is written to all four resolution tags, X and Y alike.
			groupids.add("jfif"); keys.add("Xresolution");
			groupids.add("jfif"); keys.add("Yresolution");
			groupids.add("EXIF"); keys.add("Xresolution");
			groupids.add("EXIF"); keys.add("Yresolution");
		}
		else
		if ("CreatorTool".equals(labelerName))
		{
			f.group = "CreatorTool";
			f.type = Type.LineText;
			groupids.add("XMP"); keys.add("Creator Tool");
		}
		
		
		
		f.key=keys;
		f.groupid=groupids;
		return f;
	}
	
	
	
	/**
	 * Builds a single exiftool command for one file from all given fields and returns what
	 * executeExifTool returns. -overwrite_original makes exiftool replace the file instead of
	 * keeping a backup copy. With doEraseIfEmpty, a blank value still produces an empty
	 * assignment, which exiftool treats as deleting that tag; without it, blank values are
	 * skipped.
	 */
	public static int perform(List<AnnotationField> lFields, String path, boolean doEraseIfEmpty)
	{
		StringBuffer bufstr_params = new StringBuffer();
		// -ex makes exiftool decode XML entities in the written values, so a quote can be passed as &quot;
		bufstr_params.append(" -overwrite_original -ex ");
		for (AnnotationField annot : lFields)
		{
			
			for (int i = 0; i < annot.groupid.size(); i++)
			{
				String groupId = annot.groupid.get(i).trim();
				String strTag = annot.key.get(i).trim();
				// Tag names are stored with spaces for display, but exiftool tag names have none,
				// so EXIF plus 'User Comment' becomes -EXIF:UserComment="...".
				strTag = strTag.replaceAll(" ", "");
				
				String strValue;
				
				if (annot.isUniqueValue)
					strValue = annot.uniqueValue; 
				else
					strValue = annot.multipleValues.get(path);
				
				// Trimming first means a value made only of spaces counts as empty.
				strValue = strValue.trim();
				
				if ((strValue.length() > 0) || ((strValue.length() == 0) && (doEraseIfEmpty)))
				{
					
					// Rating steps are scaled to a percentage: '3' becomes 75 and '4' becomes 100.
					// A non-numeric value throws NumberFormatException out of perform. Empty
					// values are excluded, so erasing still sends an empty assignment.
					if ("RatingPercent".equals(strTag) && (strValue.length() > 0))
					{
						
						int val = Integer.valueOf(strValue);
						val *= 25;
						strValue = ""+val;
					}
					
					// & must be escaped before the quote; in the other order a"b would become
					// a&amp;quot;b instead of a&quot;b. The value is then wrapped in double
					// quotes.
					strValue = strValue.replace("&", "&amp;").replace("\"", "&quot;");
					bufstr_params.append(" -" + groupId + ":" + strTag + "=\"" + strValue + "\" ");
						
				}				 
			}
		}
				 
		// The path is appended once, at the end, after every field's assignments.
		String strPath = TaggingAPI.createPathStr(path);
		bufstr_params.append(strPath);
				
		
		return ExternalAPI.executeExifTool(bufstr_params.toString());
	}

	public static AnnotationField creatorTool() {
		return null;
	}

	
	
}
