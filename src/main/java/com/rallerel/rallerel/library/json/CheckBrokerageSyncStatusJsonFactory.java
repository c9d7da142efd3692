/*
 * Turns a brokerage sync-status response into a BrokerageSyncStatus wrapped in a JsonResultObject.
 * A top-level sourceId decides the outcome: with it, the result code is 0 and the filled status is
 * the response data; without it, the code is 1 and there is no data. Scalar fields are read
 * leniently first. The optional substatus block then supplies the current step and per-step
 * history messages, and the optional mfa block supplies a prompt message and pending questions,
 * which are appended to the status's question list. A substatus, mfa, pendingQuestions or question
 * value of the wrong JSON type throws JSONException out of parse; only the history lookup is
 * shielded.
 */
package com.rallerel.rallerel.library.json;

import com.rallerel.rallerel.library.model.BrokerageSyncStatus;
import com.rallerel.rallerel.library.model.MFAQuestion;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckBrokerageSyncStatusJsonFactory {

	private static final String JSON_TAG_SORUCEID = "sourceId";
	private static final String JSON_TAG_SOURCE_STATUS_CODE = "sourceStatusCode";
	private static final String JSON_TAG_SOURCE_STATUS_MSG = "sourceStatusMsg";
	private static final String JSON_TAG_DATE = "date";
	private static final String JSON_TAG_COMPLETION_DATE = "completionDate";
	private static final String JSON_TAG_DATE_TS = "dateTS";
	private static final String JSON_TAG_COMPLETION_DATE_TS = "completionDateTS";
	private static final String JSON_TAG_STATE = "state";
	private static final String JSON_TAG_SUBSTATUS = "substatus";
	private static final String JSON_TAG_CURRENT = "current";
	private static final String JSON_TAG_HISTORY = "history";
	private static final String JSON_TAG_MFA = "mfa";
	private static final String JSON_TAG_MFA_QUESTIONS_ARRAY = "pendingQuestions";
	private static final String JSON_TAG_MFA_MESSAGE = "message";
	private static final String JSON_TAG_MFA_QUESTION = "question";
	private static final String JSON_TAG_MFA_QUESTION_ID = "id";
	
	private static final String JSON_TAG_HISTORY_SECURE_CONNECTING = "connecting";
	private static final String JSON_TAG_HISTORY_FINDING = "finding";
	private static final String JSON_TAG_HISTORY_DOWNLOADING = "downloading";
	private static final String JSON_TAG_HISTORY_ANALYZING = "analyzing";

	public static JsonResultObject parse(String jsonString) throws JSONException {
		JsonResultObject jsonResultObject = new JsonResultObject();

		JSONObject jsonObject = new JSONObject(jsonString);

		// Only the presence of sourceId marks the response as a valid sync status; the status code
		// fields play no part in this choice.
		if (jsonObject.has(JSON_TAG_SORUCEID)) {
			
			BrokerageSyncStatus syncStatus = new BrokerageSyncStatus();
			syncStatus.setSourceId(jsonObject.getString(JSON_TAG_SORUCEID));
			
			jsonResultObject.setResultCode(0);
			
			// optString with a null default leaves absent text fields null. optLong and optInt
			// return 0 when a key is absent or not numeric, so a dateTS or sourceStatusCode of 0
			// looks the same as a missing one.
			syncStatus.setDate(jsonObject.optString(JSON_TAG_DATE, null));
			syncStatus.setDateTS(jsonObject.optLong(JSON_TAG_DATE_TS));
			syncStatus.setCompletionDate(jsonObject.optString(JSON_TAG_COMPLETION_DATE, null));
			syncStatus.setCompletionDateTs(jsonObject.optLong(JSON_TAG_COMPLETION_DATE_TS));
			syncStatus.setSourceStatusCode(jsonObject.optInt(JSON_TAG_SOURCE_STATUS_CODE));
			syncStatus.setSourceStatusMsg(jsonObject.optString(JSON_TAG_SOURCE_STATUS_MSG, null));
			syncStatus.setSyncOverallState(jsonObject.optString(JSON_TAG_STATE, null));
						
			if (jsonObject.has(JSON_TAG_SUBSTATUS)) {
				JSONObject subStatusJSONObj = jsonObject.getJSONObject(JSON_TAG_SUBSTATUS);
				
				if(subStatusJSONObj != null) {
					// The current step is stored before history is read, so it is kept even when
					// the history block fails.
					syncStatus.setCurrentSyncStatus(subStatusJSONObj.optString(JSON_TAG_CURRENT, null));
					if(subStatusJSONObj.has(JSON_TAG_HISTORY)) {
						try {
							JSONObject historyObj = subStatusJSONObj.getJSONObject(JSON_TAG_HISTORY);
							if(historyObj != null) {
								// Each history step is read on its own, so a missing step leaves
								// only its own message null.
								syncStatus.setConnectingHistoryMesssage(historyObj.optString(JSON_TAG_HISTORY_SECURE_CONNECTING, null));
								syncStatus.setFindingHistoryMessage(historyObj.optString(JSON_TAG_HISTORY_FINDING, null));
								syncStatus.setDownloadingHistoryMessage(historyObj.optString(JSON_TAG_HISTORY_DOWNLOADING, null));
								syncStatus.setAnalyzingHistoryMessage(historyObj.optString(JSON_TAG_HISTORY_ANALYZING, null));
							}
						} catch (Exception e) {
							// history is optional; ignore malformed entries
						}
					}
				}
			}
			
			if (jsonObject.has(JSON_TAG_MFA)) {
				JSONObject mfaObject = jsonObject.getJSONObject(JSON_TAG_MFA);
				if(mfaObject != null) {
					if (mfaObject.has(JSON_TAG_MFA_MESSAGE)) {
						// The message is set only when present, so an mfa block carrying just
						// questions leaves it unset.
						syncStatus.setMFAMessage(mfaObject.getString(JSON_TAG_MFA_MESSAGE));
					}

					if (mfaObject.has(JSON_TAG_MFA_QUESTIONS_ARRAY)) {
						JSONArray jsonQuestionsArray = mfaObject.getJSONArray(JSON_TAG_MFA_QUESTIONS_ARRAY);
						// An empty pendingQuestions array adds nothing, leaving the status's
						// question list as it was.
						if(jsonQuestionsArray != null && jsonQuestionsArray.length() > 0) {
							int size = jsonQuestionsArray.length();
							for (int i = 0; i < size; i++) {
								// A non-object entry makes getJSONObject throw, which aborts the
								// whole parse rather than skipping that entry.
								JSONObject mfaQuestionJSONObject = jsonQuestionsArray.getJSONObject(i);
								if(mfaQuestionJSONObject != null) {
									MFAQuestion mfaQuestion = new MFAQuestion();
									// Entries lacking either id or question are dropped without
									// notice. For three entries where the second has no id, two
									// questions are added, in array order.
									if(mfaQuestionJSONObject.has(JSON_TAG_MFA_QUESTION_ID) && mfaQuestionJSONObject.has(JSON_TAG_MFA_QUESTION)) {
										mfaQuestion.setQuestionId(mfaQuestionJSONObject.getString(JSON_TAG_MFA_QUESTION_ID));
										mfaQuestion.setQuestion(mfaQuestionJSONObject.getString(JSON_TAG_MFA_QUESTION));
										syncStatus.getMFAQuestionsArray().add(mfaQuestion);
									}
								}
							}
						}
					}
				}
			}
			
			// Response data is attached only on this branch, so a code-1 result carries null data.
			jsonResultObject.setResponseData(syncStatus);
		} else {
			jsonResultObject.setResultCode(1);
		}
		
		return jsonResultObject;
	}
}
