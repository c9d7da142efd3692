/*
 * Shared helper for the worker classes that turns a parsed JsonResultObject into the Bundle that
 * callers read, with the result code and the payload under fixed extra keys.
 */
package com.rallerel.rallerel.library.restfulworkers;

import android.os.Bundle;
import android.os.Parcelable;

import com.rallerel.rallerel.library.json.JsonResultObject;

import java.util.ArrayList;

public class BaseWorker {

	/**
	 * Chooses the Bundle setter by the payload's runtime type: a String, an ArrayList stored as a
	 * parcelable list, or otherwise a Parcelable. A null payload fails both instanceof checks and
	 * is stored as a null Parcelable. Any other type throws ClassCastException at the cast.
	 */
	protected static Bundle getResultBundleFromJsonResult(JsonResultObject jsonResultObj){
		Bundle result = new Bundle();
		result.putInt("com.rallerel.rallerel.library.extra_result_code", jsonResultObj.getResultCode());
		if (jsonResultObj.getResponseData() instanceof String) {
		    result.putString("com.rallerel.rallerel.library.extra_result_data", (String) jsonResultObj.getResponseData());
        } else if (jsonResultObj.getResponseData() instanceof ArrayList) {
            result.putParcelableArrayList("com.rallerel.rallerel.library.extra_result_data", (ArrayList) jsonResultObj.getResponseData());
		} else {
			result.putParcelable("com.rallerel.rallerel.library.extra_result_data", (Parcelable) jsonResultObj.getResponseData());
		}
		return result;
	}	
}
