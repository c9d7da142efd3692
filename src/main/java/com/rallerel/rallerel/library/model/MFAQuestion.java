/*
 * Holds one multi-factor authentication question, its id and the user's answer as three strings.
 * It parcels them so that lists of questions can travel inside BrokerageSyncStatus.
 */
package com.rallerel.rallerel.library.model;

import android.os.Parcel;
import android.os.Parcelable;

public class MFAQuestion implements Parcelable {

    private String mQuestionId;
    private String mQuestion;
    private String mUserResponse;

    public MFAQuestion() {

    }

    /**
     * Reads the id, the question text and then the user response, the same order writeToParcel
     * uses; a question parceled before the user answers carries a null response.
     */
    public MFAQuestion(Parcel in) {
        this();
        readFromParcel(in);
    }

    private void readFromParcel(Parcel in) {
        mQuestionId = in.readString();
        mQuestion = in.readString();
        mUserResponse = in.readString();
    }

    public static final Creator<MFAQuestion> CREATOR = new Creator<MFAQuestion>() {
        @Override
        public MFAQuestion createFromParcel(Parcel in) {
            return new MFAQuestion(in);
        }

        @Override
        public MFAQuestion[] newArray(int size) {
            return new MFAQuestion[size];
        }
    };

    public String getQuestionId() {
        return mQuestionId;
    }

    public void setQuestionId(String mQuestionId) {
        this.mQuestionId = mQuestionId;
    }

    public String getQuestion() {
        return mQuestion;
    }

    public void setQuestion(String mQuestion) {
        this.mQuestion = mQuestion;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mQuestionId);
        dest.writeString(mQuestion);
        dest.writeString(mUserResponse);
    }

    public String getUserResponse() {
        return mUserResponse;
    }

    /**
     * The answer stays null until it is set here, and writeToParcel sends whatever is present.
     */
    public void setUserResponse(String mUserResponse) {
        this.mUserResponse = mUserResponse;
    }
}
