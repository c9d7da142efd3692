/*
 * Carries a parser's outcome: an int result code, which this package sets to 0 for success and 1
 * for failure, plus untyped data. The type of that data depends on which parser filled it, such as
 * a BrokerageSyncStatus, an error String or a Brokerage list.
 */
package com.rallerel.rallerel.library.json;

public class JsonResultObject {
	private int resultCode;

	private Object responseData;

	public int getResultCode() {
		return resultCode;
	}

	public void setResultCode(int resultCorrect) {
		this.resultCode = resultCorrect;
	}
	
	public Object getResponseData() {
		return responseData;
	}

	public void setResponseData(Object responseData) {
		this.responseData = responseData;
	}
}
