/*
 * Builds AdviserObject instances from advisor JSON by copying the name, fee, fact-sheet URL, id
 * and office id, and then assembling a list of label/value display rows. The rows come in a fixed
 * order: a fact-sheet placeholder, one return row per period when performance exists, then
 * specialization, then location. The private helper builds each return row and swallows its own
 * errors. Mistyped top-level fields make the getters throw JSONException out of parse and out of
 * parseArray, which maps an array through parse in order.
 */
package com.rallerel.rallerel.library.json.advice;

import com.galleren.library.utils.NumberFormatterUtils;
import com.rallerel.rallerel.library.constants.GeneralConstants;
import com.rallerel.rallerel.library.model.advice.AdviceDetailObject;
import com.rallerel.rallerel.library.model.advice.AdviserObject;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdvisorListJsonFactory {
	private static final String JSON_TAG_PERFORMANCE = "performance";
	private static final String JSON_TAG_SPECIALTIES = "specialties";
	private static final String JSON_TAG_CITY = "city";
	private static final String JSON_TAG_STATE = "state";
	private static final String JSON_TAG_OFFICE = "office";
	private static final String JSON_TAG_OFFICE_ID = "officeID";
	private static final String JSON_TAG_ADVISOR_ID = "id";
	private static final String JSON_TAG_NAME = "name";
	private static final String JSON_TAG_APPLICABLE_FEE ="applicableFee";
	private static final String JSON_TAG_FACT_SHEET_URL = "factsheetUrl";
	
    public static AdviserObject parse(JSONObject jsonObject) throws JSONException
    {
    	
    	AdviserObject temp = new AdviserObject();
    	
    	if (jsonObject.has(JSON_TAG_NAME))
        {
    		temp.setName(jsonObject.getString(JSON_TAG_NAME));
        }
    	if (jsonObject.has(JSON_TAG_APPLICABLE_FEE))
        {
    		temp.setApplicableFee(jsonObject.getDouble(JSON_TAG_APPLICABLE_FEE));
        }
    	
    	if (jsonObject.has(JSON_TAG_FACT_SHEET_URL))
        {
    		temp.setFactsheetUrl(jsonObject.getString(JSON_TAG_FACT_SHEET_URL));
        }
    	
    	if (jsonObject.has(JSON_TAG_ADVISOR_ID))
        {
    		temp.setAdvisorId(jsonObject.getString(JSON_TAG_ADVISOR_ID));
        }
    	
    	// When office is present it must be an object; its officeID is optional and is copied only
    	// if it exists.
    	if (jsonObject.has(JSON_TAG_OFFICE))
        {
    		JSONObject jso = jsonObject.getJSONObject(JSON_TAG_OFFICE);
        	 if (jso.has(JSON_TAG_OFFICE_ID))
             {
        		 
        		 temp.setOfficeId(jso.getString(JSON_TAG_OFFICE_ID));
             }
        }
    	
    	
    	
    	ArrayList<AdviceDetailObject> tempArray = new ArrayList<AdviceDetailObject>();
        // The fact-sheet row is added first with an empty value, so it always sits at index 0 of
        // the list.
        AdviceDetailObject tempObject = new AdviceDetailObject();
        tempObject.setLabel("Advisor Fact Sheet");
        tempObject.setValue("");
        tempArray.add(tempObject);
        
        JSONObject performanceJobject = null;
        
        if (jsonObject.has(JSON_TAG_PERFORMANCE))
        {
            performanceJobject = jsonObject.getJSONObject(JSON_TAG_PERFORMANCE);
            
            // The helper always returns an object, so each of periods 1, 3 and 5 adds a row. That
            // row shows "-" when its figure is missing or unreadable.
            tempObject = getAdviceDetailObjectByNumber(performanceJobject,"1");
            
            if (tempObject != null)tempArray.add(tempObject);
            
            tempObject = getAdviceDetailObjectByNumber(performanceJobject,"3");
            
            if (tempObject != null)tempArray.add(tempObject);
            
            tempObject = getAdviceDetailObjectByNumber(performanceJobject,"5");
            
            if (tempObject != null)tempArray.add(tempObject);
            
            
            
            
        } 
        
        // Specialization defaults to "-" and keeps that value when specialties is absent or none
        // of its codes resolve.
        AdviceDetailObject tempObject1 = new AdviceDetailObject();
        tempObject1.setLabel("Specialization");
        tempObject1.setValue("-");
        
        if (jsonObject.has(JSON_TAG_SPECIALTIES))
        {
        	JSONArray specialties = jsonObject.getJSONArray(JSON_TAG_SPECIALTIES);
        	
        	String value = "";
        	for (int i = 0; i<specialties.length();i++)
        	{
        		try {
        			// Codes are 1-based indexes into GeneralConstants.specialtiesArray. With four
        			// names, codes [2, 5] give index 1 for the first code, while 5 fails this
        			// check because 4 is not below 4. A code of 0 or below yields a negative
        			// index; that exception is caught, as is a non-integer element, so the code is
        			// dropped. Names are joined with a comma and no space.
        			if (specialties.getInt(i)-1 < GeneralConstants.specialtiesArray.length)
        			{
        				String specialty = GeneralConstants.specialtiesArray[specialties.getInt(i)-1];
        				if (value.length()>0)
        				{
        					value+=",";
        				}
        				value+=specialty;
        			}
        			
        			
        		} 
        		catch (Exception e)
        		{
        		}
        		
        		
        	}
        	
        	if (value.length()>0)
        	{
        		tempObject1.setValue(value);
        	}
        }
        
        tempArray.add(tempObject1);
        
        
        AdviceDetailObject tempObject2 = new AdviceDetailObject();
        tempObject2.setLabel("Location");
        tempObject2.setValue("-");
        // Location is the city alone, the state alone, or "city, state": for example, "Austin" and
        // "TX" give "Austin, TX". With neither key it stays "-".
        if (jsonObject.has(JSON_TAG_CITY))
        {
        	
        	tempObject2.setValue(jsonObject.getString(JSON_TAG_CITY));
        }
        
        if (jsonObject.has(JSON_TAG_STATE))
        {
        	// An empty city string falls to the else branch, so the state replaces it and no
        	// leading comma appears.
        	if (jsonObject.has(JSON_TAG_CITY) && tempObject2.getValue().length()>0)
        	{
        		tempObject2.setValue(tempObject2.getValue() + ", "+jsonObject.getString(JSON_TAG_STATE));
        	}
        	else
        	{
        		tempObject2.setValue(jsonObject.getString(JSON_TAG_STATE));
        	}
        }
        tempArray.add(tempObject2);

        // At this point the list always holds at least the fact-sheet, specialization and location
        // rows, so the setter is reached on every call.
        if (tempArray!=null && tempArray.size()>0)temp.setListElements(tempArray);

        
        return temp;
    }

	/**
	 * Builds the return row for one period key such as "3", giving the label "3yr Return". The
	 * value stays "-" unless performanceJobject holds an object under that key with a non-null
	 * performance field. That figure is passed to NumberFormatterUtils.formatDoubleForDecimals
	 * with 1, and "%" is appended.
	 */
	private static AdviceDetailObject getAdviceDetailObjectByNumber(
			JSONObject performanceJobject, String number) throws JSONException {
		AdviceDetailObject tempObject;
		tempObject = new AdviceDetailObject();
        tempObject.setLabel(number+"yr Return");
        
        
        tempObject.setValue("-");
        // Any exception, such as the period entry not being an object, is swallowed and the "-"
        // row is returned instead of failing.
        try {
            if (performanceJobject.has(number))
            {
        	JSONObject performance = performanceJobject.getJSONObject(number);
        	if (performance.has("performance") && !performance.isNull("performance"))
        	{
	        	String value = NumberFormatterUtils.formatDoubleForDecimals(performance.getDouble("performance"),1)+"%";
	        	tempObject = new AdviceDetailObject();
	        	tempObject.setLabel(number+"yr Return");
	        	tempObject.setValue(value);
        	}
            }
			
		} catch (Exception e) {

			
		}
        
		return tempObject;
	}
	
	
	public static ArrayList<AdviserObject> parseArray(JSONArray jsonArray) throws JSONException
    {
    	ArrayList<AdviserObject> returner = new ArrayList<AdviserObject>();
    	
        for (int i=0; i < jsonArray.length(); ++i)
        {
            JSONObject jso = jsonArray.getJSONObject(i);
            returner.add(parse(jso));
        }
        
        return returner;
    }

}
