/*
 * Tracks one brokerage source's sync progress and passes it between Android components as a
 * Parcelable. It holds an overall state, dates as both strings and long timestamps, a status code
 * and message, four per-step history messages and any multi-factor questions. The history messages
 * start with default text that a setter or an unparceled value replaces. The Parcel constructor
 * and writeToParcel share one fixed field order, and the question list is carried through
 * MFAQuestion's own parceling.
 */
package com.rallerel.rallerel.library.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.galleren.library.utils.LogHelper;

import java.util.ArrayList;

public class BrokerageSyncStatus implements Parcelable {

    /**
     * Names for values of the overall state returned by getSyncOverallState; the setters accept
     * any string, so nothing here limits mState to these four.
     */
    public static final String SYNC_STATE_NEW = "new";
    public static final String SYNC_STATE_FAILED = "failed";
    public static final String SYNC_STATE_PROCESSING = "processing";
    public static final String SYNC_STATE_PROCESSED = "processed";

    /**
     * Names for the four sync steps, each matching one of the history message fields below; this
     * class itself never reads these constants.
     */
    public static final String HISTORY_STATUS_CONNECTING = "connecting";
    public static final String HISTORY_STATUS_FINDING = "finding";
    public static final String HISTORY_STATUS_DOWNLOADING = "downloading";
    public static final String HISTORY_STATUS_ANALYZING = "analyzing";

    private String mSourceId;
    private String mState;
    /**
     * The string dates and their long timestamp counterparts are stored separately, and setting
     * one never updates the other.
     */
    private String mDate;
    private String mCompletionDate;
    private String mSourceStatusMsg;
    private String mConnectingHistoryMesssage = "Established a secure connection to your brokerage";
    private String mFindingHistoryMessage = "Found your accounts";
    private String mDownloadingHistoryMessage = "Downloaded your holdings and transaction data";
    private String mAnalyzingHistoryMessage = "Generated portfolio analytics";
    private long mDateTS;
    private long mCompletionDateTs;
    private int mSourceStatusCode;
    private String mCurrentSyncStatus;
    private String mMFAMessage;
    /**
     * Starts empty rather than null, so the Parcel constructor can fill it in place and
     * getMFAQuestionsArray returns a list even when no questions were set.
     */
    private ArrayList<MFAQuestion> mMFAQuestionsArray = new ArrayList<MFAQuestion>();


    public BrokerageSyncStatus() {
    }

    /**
     * Reads ten strings, two longs, an int, the MFA message and then the question list, mirroring
     * writeToParcel; a new field must go at the same position in both, or every later value would
     * be read from the wrong slot.
     */
    public BrokerageSyncStatus(Parcel in) {
        this();
        mSourceId = in.readString();
        mState = in.readString();
        mDate = in.readString();
        mCompletionDate = in.readString();
        mSourceStatusMsg = in.readString();
        mConnectingHistoryMesssage = in.readString();
        mFindingHistoryMessage = in.readString();
        mDownloadingHistoryMessage = in.readString();
        mAnalyzingHistoryMessage = in.readString();
        mCurrentSyncStatus = in.readString();
        mDateTS = in.readLong();
        mCompletionDateTs = in.readLong();
        mSourceStatusCode = in.readInt();
        mMFAMessage =in.readString();
        // Fills the existing list using MFAQuestion.CREATOR, so each question is rebuilt through
        // MFAQuestion's Parcel constructor.
        in.readTypedList(mMFAQuestionsArray, MFAQuestion.CREATOR);
        // Logs the restored question count under the BSS tag after each unparceling.
        LogHelper.d("BSS", "MFAQuestionsSize: " + mMFAQuestionsArray.size());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mSourceId);
        dest.writeString(mState);
        dest.writeString(mDate);
        dest.writeString(mCompletionDate);
        dest.writeString(mSourceStatusMsg);
        dest.writeString(mConnectingHistoryMesssage);
        dest.writeString(mFindingHistoryMessage);
        dest.writeString(mDownloadingHistoryMessage);
        dest.writeString(mAnalyzingHistoryMessage);
        dest.writeString(mCurrentSyncStatus);
        dest.writeLong(mDateTS);
        dest.writeLong(mCompletionDateTs);
        dest.writeInt(mSourceStatusCode);
        dest.writeString(mMFAMessage);
        dest.writeTypedList(mMFAQuestionsArray);
    }

    public static final Creator<BrokerageSyncStatus> CREATOR = new Creator<BrokerageSyncStatus>() {
        @Override
        public BrokerageSyncStatus createFromParcel(Parcel in) {
            return new BrokerageSyncStatus(in);
        }

        @Override
        public BrokerageSyncStatus[] newArray(int size) {
            return new BrokerageSyncStatus[size];
        }
    };

    public String getSourceId() {
        return mSourceId;
    }

    public void setSourceId(String mSourceId) {
        this.mSourceId = mSourceId;
    }

    /**
     * Exposes mState under a different name; this overall sync state is the same value the Parcel
     * carries as its second string.
     */
    public String getSyncOverallState() {
        return mState;
    }

    public void setSyncOverallState(String mState) {
        this.mState = mState;
    }

    public String getDate() {
        return mDate;
    }

    public void setDate(String mDate) {
        this.mDate = mDate;
    }

    public String getCompletionDate() {
        return mCompletionDate;
    }

    public void setCompletionDate(String mCompletionDate) {
        this.mCompletionDate = mCompletionDate;
    }

    public String getSourceStatusMsg() {
        return mSourceStatusMsg;
    }

    public void setSourceStatusMsg(String mSourceStatusMsg) {
        this.mSourceStatusMsg = mSourceStatusMsg;
    }

    public String getFindingHistoryMessage() {
        return mFindingHistoryMessage;
    }

    public void setFindingHistoryMessage(String mFindingHistoryMessage) {
        this.mFindingHistoryMessage = mFindingHistoryMessage;
    }

    public String getDownloadingHistoryMessage() {
        return mDownloadingHistoryMessage;
    }

    public void setDownloadingHistoryMessage(String mDownloadingHistoryMessage) {
        this.mDownloadingHistoryMessage = mDownloadingHistoryMessage;
    }

    public long getDateTS() {
        return mDateTS;
    }

    public void setDateTS(long mDateTS) {
        this.mDateTS = mDateTS;
    }

    public long getCompletionDateTs() {
        return mCompletionDateTs;
    }

    public void setCompletionDateTs(long mCompletionDateTs) {
        this.mCompletionDateTs = mCompletionDateTs;
    }

    public int getSourceStatusCode() {
        return mSourceStatusCode;
    }

    public void setSourceStatusCode(int mSourceStatusCode) {
        this.mSourceStatusCode = mSourceStatusCode;
    }

    public String getCurrentSyncStatus() {
        return mCurrentSyncStatus;
    }

    public void setCurrentSyncStatus(String mCurrentSyncStatus) {
        this.mCurrentSyncStatus = mCurrentSyncStatus;
    }

    public String getConnectingHistoryMesssage() {
        return mConnectingHistoryMesssage;
    }

    public void setConnectingHistoryMesssage(String mConnectingHistoryMesssage) {
        this.mConnectingHistoryMesssage = mConnectingHistoryMesssage;
    }

    public String getAnalyzingHistoryMessage() {
        return mAnalyzingHistoryMessage;
    }

    public void setAnalyzingHistoryMessage(String mAnalyzingHistoryMessage) {
        this.mAnalyzingHistoryMessage = mAnalyzingHistoryMessage;
    }

    public String getMFAMessage() {
        return mMFAMessage;
    }

    public void setMFAMessage(String mMFAMessage) {
        this.mMFAMessage = mMFAMessage;
    }

    /**
     * Returns the live list, not a copy, so changes a caller makes to it change this object and
     * what writeToParcel later writes.
     */
    public ArrayList<MFAQuestion> getMFAQuestionsArray() {
        return mMFAQuestionsArray;
    }

    /**
     * Stores the caller's list reference as is, replacing the default empty list.
     */
    public void setMFAQuestionsArray(ArrayList<MFAQuestion> mMFAQuestionsArray) {
        this.mMFAQuestionsArray = mMFAQuestionsArray;
    }
}
