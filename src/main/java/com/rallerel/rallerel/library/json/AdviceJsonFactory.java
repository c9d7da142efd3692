/*
 * Builds an Advice model from one recommendation JSON object; the account parser calls it once per
 * advice entry. Text fields are read with optString and a null default, so absent keys become
 * null. Nested brokerage, product and tracking data go to their own factories. A JSONException
 * from those factories or from the visuals array reaches the caller, which then drops that advice.
 */
package com.rallerel.rallerel.library.json;

import com.rallerel.rallerel.library.json.advice.RecommendedProductsJsonFactory;
import com.rallerel.rallerel.library.json.advice.TrackingEventJsonFactory;
import com.rallerel.rallerel.library.model.advice.Advice;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdviceJsonFactory {

	private final static String JSON_TAG_HEADLINE = "headline";
	private final static String JSON_TAG_TAGLINE = "tagline";
	private final static String JSON_TAG_DESCRIPTION = "description";
	private final static String JSON_TAG_CHART = "chart";
	private final static String JSON_TAG_BUTTON = "button";
	private final static String JSON_TAG_HIDDEN = "isHidden";
	private final static String JSON_TAG_HAS_ADVISOR_SOLUTION = "hasAdvisorSolution";
	private final static String JSON_TAG_TYPE = "recommendationGroupType";
	private final static String JSON_TAG_RECOMMENDATION_ID = "recommendationId";
	private final static String JSON_TAG_PROBLEM_ID = "problemID";
	private final static String JSON_TAG_PROBLEM_TYPE = "problemType";

	// Recommended Brokerage
	private final static String JSON_TAG_CURRENT = "current";
	private final static String JSON_TAG_RECOMMENDED_BROKERAGES = "recommendedBrokerages";

	// Recommended Products
	private final static String JSON_TAG_RECOMMENDED_PRODUCTS = "recommendedProducts";

	private final static String JSON_TAG_BROKERAGE_URL = "brokerageURL";
	
	private static final String JSON_TAG_VISUALS = "visuals";
	
	private static final String JSON_TAG_UPSELL = "upsell";

	public static Advice parse(JSONObject jsonobj) throws JSONException {
		Advice advice = new Advice();

		// 1 = product, 0 = brokerage, 2 = advisor
		String adviceType = jsonobj.optString(JSON_TAG_TYPE);
		// These are substring checks in this order, so a type containing both PRODUCT and
		// BROKERAGE becomes 1. A type with none of the words, or a missing key, which reads as an
		// empty string, does not set the type here.
		if (adviceType.contains("PRODUCT")) {
			advice.setRecommendationType(1);
		} else if (adviceType.contains("BROKERAGE")) {
			advice.setRecommendationType(0);
		} else if (adviceType.contains("ADVISOR")) {
			advice.setRecommendationType(2);
		}

		advice.setTagline(jsonobj.optString(JSON_TAG_TAGLINE, null));
		advice.setHasAdvisorSolution(jsonobj
				.optBoolean(JSON_TAG_HAS_ADVISOR_SOLUTION));
		// Only a value that reads as integer 1 marks the advice hidden; a missing key or any other
		// value gives false.
		advice.setHidden(jsonobj.optInt(JSON_TAG_HIDDEN) == 1 ? true : false);
		advice.setHeadline(jsonobj.optString(JSON_TAG_HEADLINE, null));
		advice.setButton(jsonobj.optString(JSON_TAG_BUTTON, null));
		advice.setDescription(jsonobj.optString(JSON_TAG_DESCRIPTION, null));
		advice.setChart(jsonobj.optString(JSON_TAG_CHART, null));

		// The shared 'current' key is read as a brokerage only when a non-null brokerages array
		// exists, and as a product only when a non-null products array exists. If both arrays
		// appear, 'current' is parsed by both factories.
		if (jsonobj.has(JSON_TAG_RECOMMENDED_BROKERAGES)
				&& !jsonobj.isNull(JSON_TAG_RECOMMENDED_BROKERAGES)) {
			advice.setRecommendedBrokerages(RecommendedBrokeragesJsonFactory
					.parseArray(jsonobj
							.getJSONArray(JSON_TAG_RECOMMENDED_BROKERAGES)));
			if (jsonobj.has(JSON_TAG_CURRENT)
					&& !jsonobj.isNull(JSON_TAG_CURRENT)) {
				advice.setCurrentRecommendedBrokerage(RecommendedBrokeragesJsonFactory
						.parse(jsonobj.getJSONObject(JSON_TAG_CURRENT)));
			}
		}

		if (jsonobj.has(JSON_TAG_RECOMMENDED_PRODUCTS)
				&& !jsonobj.isNull(JSON_TAG_RECOMMENDED_PRODUCTS)) {
			advice.setRecommendedProducts(RecommendedProductsJsonFactory
					.parseArray(jsonobj
							.getJSONArray(JSON_TAG_RECOMMENDED_PRODUCTS)));
			if (jsonobj.has(JSON_TAG_CURRENT)
					&& !jsonobj.isNull(JSON_TAG_CURRENT)) {
				advice.setCurrentRecommendedProduct(RecommendedProductsJsonFactory
						.parse(jsonobj.getJSONObject(JSON_TAG_CURRENT)));
			}
		}

		advice.setBrokerageURL(jsonobj.optString(JSON_TAG_BROKERAGE_URL, null));
		advice.setRecommendationId(jsonobj.optString(
				JSON_TAG_RECOMMENDATION_ID, null));
		advice.setProblemId(jsonobj.optString(JSON_TAG_PROBLEM_ID, null));
		advice.setProblemType(jsonobj.optString(JSON_TAG_PROBLEM_TYPE, null));
		// The tracking event is parsed from the whole advice object, not from a sub-key.
		advice.setTrackingEvent(TrackingEventJsonFactory.parse(jsonobj));
		
		//visuals
		if(jsonobj.optJSONArray(JSON_TAG_VISUALS) != null){
			JSONArray visuals = jsonobj.optJSONArray(JSON_TAG_VISUALS);
			ArrayList<String> visualsArray = new ArrayList<String>();
			for(int i=0;i<visuals.length();i++){
				visualsArray.add(visuals.getString(i));
			}
			advice.setVisuals(visualsArray);
		}
		
		// Unlike the other text fields, a missing upsell defaults to an empty string rather than
		// null.
		advice.setUpsell(jsonobj.optString(JSON_TAG_UPSELL, ""));

		return advice;
	}
}
