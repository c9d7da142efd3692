/*
 * Carries an id and a type string, moves them through a Parcel in that order, and turns them into
 * a JSON object that is appended to a JSONArray.
 */
package com.rallerel.rallerel.library.model.advice;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONObject;

public class TrackingEvent implements Parcelable {

    private static String JSON_KEY_ID = "id";
    private static String JSON_KEY_TYPE = "type";
    private static String JSON_KEY_EVENT = "event";
    private static String JSON_KEY_SESSION = "session";

    private String mId;
    private String mType;

    public TrackingEvent() {
        mId = "";
        mType = "";
    }

    public TrackingEvent(Parcel in) {
        this();
        mId = in.readString();
        mType = in.readString();
    }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(mId);
        out.writeString(mType);
    }

    public static final Parcelable.Creator<TrackingEvent> CREATOR
            = new Parcelable.Creator<TrackingEvent>() {

        @Override
        public TrackingEvent createFromParcel(Parcel source) {
            return new TrackingEvent(source);
        }

        @Override
        public TrackingEvent[] newArray(int size) {
            return new TrackingEvent[size];
        }
    };

    public String getId() {
        return mId;
    }

    public void setId(String mId) {
        this.mId = mId;
    }

    public String getType() {
        return mType;
    }

    public void setType(String mType) {
        this.mType = mType;
    }

    /**
     * Appends one object with the keys id, type, event and session to rest, or to a new array when
     * rest is null, and returns that array, so the caller's array is changed in place. Each put
     * has its own try block, so a failure drops only that key. For example, id "a", type "b",
     * event 3 and session 42 append {"id":"a","type":"b","event":3,"session":42}.
     */
    public JSONArray jetJsonForTracking(int event, long session, JSONArray rest)
    {
        JSONArray returner = rest;
        if (rest == null) {
            returner = new JSONArray();
        }
        JSONObject jso = new JSONObject();
        try {
            jso.put(JSON_KEY_ID, mId);
        } catch(Exception e) {
            e.printStackTrace();
        }
        try {
            jso.put(JSON_KEY_TYPE, mType);
        } catch(Exception e) {
            e.printStackTrace();
        }
        try {
            jso.put(JSON_KEY_EVENT, event);
        } catch(Exception e) {
            e.printStackTrace();
        }
        try {
            jso.put(JSON_KEY_SESSION, session);
        } catch(Exception e) {
            e.printStackTrace();
        }
        returner.put(jso);
        return returner;
    }
}
