/*
 * Keeps the metadata to write as separate string maps, one per group, and turns them into a list
 * of Processing steps through asProcessings. Each map starts null and counts only once it has
 * entries; the dates map also needs doDates.
 */
package com.lanvevex.commons.parameters;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MetadataParameters implements Serializable {
	private static final long serialVersionUID = -5045128924230569879L;
	public HashMap<String, String> legalParams = null;
	public HashMap<String, String> locationParams = null;
	public HashMap<String, String> descriptionParams = null;
	public HashMap<String, String> advdescriptionParams = null;
	public HashMap<String, String> photographerParams = null;
	public HashMap<String, String> photographerAddressParams = null;
	public HashMap<String, String> dateTimeParams  = null;
	public boolean doDates;
	public HashMap<String, String> workflowParams  = null;
	
	
	/**
	 * Builds the list in a fixed order: legal, location, description, advdescription,
	 * photographer, photographerAddress, dateTimeParams, workflow. A group is skipped when its map
	 * is null or empty, so when every map is empty the result is an empty list, not null.
	 */
	public List<Processing> asProcessings(){
		List<Processing> list = new ArrayList<Processing>();
		Processing proc;
		if(legalParams!=null && !legalParams.isEmpty()){
			proc  = new Processing("legal", null, 0);
			// setParams stores this map by reference, so later edits to the field's map are seen
			// by the returned Processing.
			proc.setParams(legalParams);	
			list.add(proc);
		}
		if(locationParams!=null && !locationParams.isEmpty()){
			proc  = new Processing("location", null, 0);
			proc.setParams(locationParams);	
			list.add(proc);
		}
		if(descriptionParams!=null && !descriptionParams.isEmpty()){
			proc  = new Processing("description", null, 0);
			proc.setParams(descriptionParams);	
			list.add(proc);
		}
		if(advdescriptionParams!=null && !advdescriptionParams.isEmpty()){
			proc  = new Processing("advdescription", null, 0);
			proc.setParams(advdescriptionParams);	
			list.add(proc);
		}
		if(photographerParams!=null && !photographerParams.isEmpty()){
			proc  = new Processing("photographer", null, 0);
			proc.setParams(photographerParams);	
			list.add(proc);
		}
		if(photographerAddressParams!=null && !photographerAddressParams.isEmpty()){
			proc  = new Processing("photographerAddress", null, 0);
			proc.setParams(photographerAddressParams);	
			list.add(proc);
		}
		// Dates are the one group gated by a flag: a filled dateTimeParams map with doDates false
		// yields no step.
		if(doDates && dateTimeParams!=null && !dateTimeParams.isEmpty()){
			proc  = new Processing("dateTimeParams", null, 0);
			proc.setParams(dateTimeParams);	
			list.add(proc);
		}
		if(workflowParams!=null && !workflowParams.isEmpty()){
			proc  = new Processing("workflow", null, 0);
			proc.setParams(workflowParams);	
			list.add(proc);
		}
		return list;
	}
	
}
