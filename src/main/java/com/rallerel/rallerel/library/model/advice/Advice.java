/*
 * Holds one advice recommendation, parcelled as a unit between Android components. It carries
 * display texts, lists of recommended brokerages and products, a tracking event, visuals, and the
 * product and brokerage chosen as current. The Parcel constructor reads fields in exactly the
 * order writeToParcel writes them, so adding, removing or reordering a field means changing both
 * methods together. Nested lists and objects are flattened and rebuilt through their own parcel
 * methods. Getters return the live lists and objects, so a caller that changes them changes this
 * Advice.
 */
package com.rallerel.rallerel.library.model.advice;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Description : Defines advice object response.
 */
public class Advice implements Parcelable{

    /**
     * Values meant for mRecommendationType; this class stores whatever int it is given and never
     * checks it against these constants.
     */
    public static final int ADVICE_TYPE_BROKERAGE = 0;
    public static final int ADVICE_TYPE_PRODUCT = 1;
    public static final int ADVICE_TYPE_ADVISOR = 2;

    /**
     * -1 marks a type not yet set; it matches none of the three ADVICE_TYPE constants.
     */
    private int mRecommendationType = -1;

    private boolean isHidden = false;

    private String mTagline = "";

    private String mHeadline = "";

    private String mButton = "";

    /**
     * Unlike the other text fields, description and chart start as null, so readers must allow for
     * null until they are set.
     */
    private String mDescription = null;

    private String mChart = null;

    private ArrayList<RecommendedBrokerage> mRecommendedBrokerages = new ArrayList<>();

    private ArrayList<RecommendedProducts> mRecommendedProducts = new ArrayList<>();

    private String mBrokerageURL ="";

    private String mRecommendationId = "";

    private String mProblemId = "";

    private String mProblemType= "";

    private boolean mHasAdvisorSolution = false;

    /**
     * Starts as an empty object so the getter returns non-null before anything else is stored; a
     * parcel that carried null replaces it with null.
     */
    private TrackingEvent mTrackingEvent = new TrackingEvent();

    private ArrayList<String> mVisuals = new ArrayList<>();

    private String mUpsell = "";
    /**
     * Both start as fresh objects; only the setters at the end of the class mark an object as
     * current.
     */
    private RecommendedProducts mCurrentRecommendedProduct = new RecommendedProducts();
    private RecommendedBrokerage mCurrentRecommendedBrokerage = new RecommendedBrokerage();

    public Advice(){

    }

    /**
     * Android uses this to rebuild an Advice, or an array of them, from a Parcel.
     */
    public static final Creator<Advice> CREATOR = new Creator<Advice>() {
        @Override
        public Advice createFromParcel(Parcel in) {
            return new Advice(in);
        }

        @Override
        public Advice[] newArray(int size) {
            return new Advice[size];
        }
    };

    public Advice(Parcel in){
        // Running the default constructor first creates the lists, which readTypedList and
        // readList then fill in place.
        this();
        mRecommendationType = in.readInt();
        // The hidden flag is stored inverted: writeToParcel writes 0 for true, and 0 reads back as
        // true here, so a hidden Advice stays hidden after the round trip.
        isHidden = in.readInt() == 0;
        mTagline = in.readString();
        mHeadline = in.readString();
        mButton = in.readString();
        mDescription = in.readString();
        mChart = in.readString();
        in.readTypedList(mRecommendedBrokerages, RecommendedBrokerage.CREATOR);
        in.readTypedList(mRecommendedProducts, RecommendedProducts.CREATOR);
        mBrokerageURL = in.readString();
        mRecommendationId = in.readString();
        mProblemId = in.readString();
        mProblemType= in.readString();
        // Unlike the hidden flag, this flag uses 1 for true.
        mHasAdvisorSolution = in.readInt()==1;
        mTrackingEvent = in.readParcelable(TrackingEvent.class.getClassLoader());
        in.readList(mVisuals, String.class.getClassLoader());
        mUpsell = in.readString();
        mCurrentRecommendedProduct = in.readParcelable(RecommendedProducts.class.getClassLoader());
        mCurrentRecommendedBrokerage = in.readParcelable(RecommendedProducts.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must mirror the Parcel constructor field for field; one mismatch shifts
        // every later read.
        dest.writeInt(mRecommendationType);
        dest.writeInt(isHidden ? 0 : 1);
        dest.writeString(mTagline);
        dest.writeString(mHeadline);
        dest.writeString(mButton);
        dest.writeString(mDescription);
        dest.writeString(mChart);
        // Typed lists are written without class names, which is why the reader must pass the
        // matching CREATOR for each list.
        dest.writeTypedList(mRecommendedBrokerages);
        dest.writeTypedList(mRecommendedProducts);
        dest.writeString(mBrokerageURL);
        dest.writeString(mRecommendationId);
        dest.writeString(mProblemId);
        dest.writeString(mProblemType);
        dest.writeInt(mHasAdvisorSolution?1:0);
        // writeParcelable also stores the class name, so the reader rebuilds the object from a
        // class loader instead of a CREATOR.
        dest.writeParcelable(mTrackingEvent, flags);
        dest.writeList(mVisuals);
        dest.writeString(mUpsell);
        dest.writeParcelable(mCurrentRecommendedProduct, flags);
        dest.writeParcelable(mCurrentRecommendedBrokerage, flags);
    }

    public boolean isHidden() {
        return isHidden;
    }

    public void setHidden(boolean hidden) {
        isHidden = hidden;
    }

    public String getTagline() {
        return mTagline;
    }

    public void setTagline(String mTagline) {
        this.mTagline = mTagline;
    }

    public String getHeadline() {
        return mHeadline;
    }

    public void setHeadline(String mHeadline) {
        this.mHeadline = mHeadline;
    }

    public String getButton() {
        return mButton;
    }

    public void setButton(String mButton) {
        this.mButton = mButton;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String mDescription) {
        this.mDescription = mDescription;
    }

    public String getChart() {
        return mChart;
    }

    public void setChart(String mCharts) {
        this.mChart = mCharts;
    }

    public ArrayList<RecommendedBrokerage> getRecommendedBrokerages() {
        return mRecommendedBrokerages;
    }

    public void setRecommendedBrokerages(ArrayList<RecommendedBrokerage> mRecommendedBrokerages) {
        this.mRecommendedBrokerages = mRecommendedBrokerages;
    }

    public ArrayList<RecommendedProducts> getRecommendedProducts() {
        return mRecommendedProducts;
    }

    public void setRecommendedProducts(ArrayList<RecommendedProducts> mRecommendedProducts) {
        this.mRecommendedProducts = mRecommendedProducts;
    }

    public int getRecommendationType() {
        return mRecommendationType;
    }

    public void setRecommendationType(int recommendationType) {
        this.mRecommendationType = recommendationType;
    }

    public String getBrokerageURL() {
        return mBrokerageURL;
    }

    public void setBrokerageURL(String mBrokerageURL) {
        this.mBrokerageURL = mBrokerageURL;
    }

    public String getRecommendationId() {
        return mRecommendationId;
    }

    public void setRecommendationId(String mRecommendationId) {
        this.mRecommendationId = mRecommendationId;
    }

    public String getProblemId() {
        return mProblemId;
    }

    public void setProblemId(String mProblemId) {
        this.mProblemId = mProblemId;
    }

    public String getProblemType() {
        return mProblemType;
    }

    public void setProblemType(String problemType) {
        this.mProblemType = problemType;
    }

    public boolean isHasAdvisorSolution() {
        return mHasAdvisorSolution;
    }

    public void setHasAdvisorSolution(boolean hasAdvisorSolution) {
        mHasAdvisorSolution = hasAdvisorSolution;
    }

    public TrackingEvent getTrackingEvent() {
        return mTrackingEvent;
    }

    public void setTrackingEvent(TrackingEvent mTrackingEvent) {
        this.mTrackingEvent = mTrackingEvent;
    }

    public ArrayList<String> getVisuals() {
        return mVisuals;
    }

    public void setVisuals(ArrayList<String> mVisuals) {
        this.mVisuals = mVisuals;
    }

    public String getUpsell() {
        return mUpsell;
    }

    public void setUpsell(String mUpsell) {
        this.mUpsell = mUpsell;
    }



    public RecommendedBrokerage getCurrentRecommendedBrokerage() {
        return mCurrentRecommendedBrokerage;
    }

    /**
     * Flags the given brokerage as current, then stores it. A null argument throws
     * NullPointerException before the field changes. The brokerage it replaces keeps whatever flag
     * it had.
     */
    public void setCurrentRecommendedBrokerage(RecommendedBrokerage mCurrentRecommendedBrokerage) {
        mCurrentRecommendedBrokerage.setCurrent(true);
        this.mCurrentRecommendedBrokerage = mCurrentRecommendedBrokerage;
    }

    public RecommendedProducts getCurrentRecommendedProduct() {
        return mCurrentRecommendedProduct;
    }

    /**
     * Same steps as the brokerage setter: the product is marked current first, then stored.
     */
    public void setCurrentRecommendedProduct(RecommendedProducts mCurrentRecommendedProduct) {
        mCurrentRecommendedProduct.setCurrent(true);
        this.mCurrentRecommendedProduct = mCurrentRecommendedProduct;
    }
}
