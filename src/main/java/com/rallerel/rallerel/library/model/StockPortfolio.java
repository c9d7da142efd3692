/*
 * Models a portfolio holding: the base Stock quote plus units, costs, value, gains and a portfolio
 * id, with a FormattedStockPortfolio that turns those numbers into display strings. Instances are
 * built empty, from a plain Stock, converted from a StockWatchlist or StockMarket, copied from
 * another StockPortfolio, or rebuilt from a Parcel. mConversionType records which conversion path
 * produced the instance. The getFormatted methods pass the raw fields into the formatter, and
 * writeToParcel and the Parcel constructor must list fields in the same order for round trips to
 * work.
 */
package com.rallerel.rallerel.library.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.rallerel.rallerel.library.model.formatted.FormattedStockPortfolio;

public class StockPortfolio extends Stock {

    /**
     * Values stored in mConversionType: NONE from the empty and plain-Stock constructors,
     * WATCHLIST and MARKET from the constructors taking those types; the int also travels through
     * the Parcel.
     */
    public static final int CONVERSION_TYPE_NONE = 0;
    public static final int CONVERSION_TYPE_WATCHLIST = 1;
    public static final int CONVERSION_TYPE_MARKET = 2;

    /**
     * Filled from the watchlist id when converted from a StockWatchlist; the empty, plain-Stock
     * and StockMarket constructors leave it null.
     */
    private String mPortfolioId;
    private double mUnitCost;
    private double mUnitBaselineCost;
    private double mManualEntryCostBasis;
    private String mUnitCostCurrency;

    private double mUnits;

    private String mQuoteType;

    private double mValue;
    private double mGainNet;
    private double mGainPercent;

    private double mCostBasis;
    private double mDayGain;

    /**
     * Every getFormatted method dereferences this, so it must be non-null before they are called;
     * each constructor assigns it, the copy and Parcel ones from whatever the source supplies.
     */
    private FormattedStockPortfolio mFormattedStockPortfolio;

    // The type of object that has been converted into this StockPortfolio.
    private int mConversionType;

    public StockPortfolio() {
        mFormattedStockPortfolio = new FormattedStockPortfolio();
        mConversionType = CONVERSION_TYPE_NONE;
    }

    /**
     * Copies the base quote fields one setter at a time rather than through super, and seeds the
     * formatter from the source's formatted stock; all holding fields stay 0.0 or null.
     */
    public StockPortfolio(Stock holding) {
        setTicker(holding.getTicker());
        setPrefixedTicker(holding.getPrefixedTicker());
        setName(holding.getName());
        setPrice(holding.getPrice());
        setChangeNet(holding.getChangeNet());
        setChangePercent(holding.getChangePercent());
        setTradeTime(holding.getTradeTime());
        setTradeTimeFormatted(holding.getTradeTimeFormatted());
        setIndustries(holding.getIndustries());
        mFormattedStockPortfolio = new FormattedStockPortfolio(holding.getFormattedStock());
        mConversionType = CONVERSION_TYPE_NONE;
    }

    /**
     * Carries the base fields through super(stock) and reuses the watchlist id as the portfolio
     * id; the added-on text and price when added are not carried, and units, costs and gains start
     * at 0.0.
     */
    public StockPortfolio(StockWatchlist stock) {
        super(stock);
        mPortfolioId = stock.getWatchlistId();
        mFormattedStockPortfolio = new FormattedStockPortfolio();
        mConversionType = CONVERSION_TYPE_WATCHLIST;
    }

    /**
     * Only base fields come across; the market figures such as volume or market cap are dropped
     * and the portfolio id stays null.
     */
    public StockPortfolio(StockMarket stock) {
        super(stock);
        mFormattedStockPortfolio = new FormattedStockPortfolio();
        mConversionType = CONVERSION_TYPE_MARKET;
    }

    /**
     * Reads base fields through super(in), then this class's fields in exactly the order
     * writeToParcel writes them; the formatter is unparcelled with its own class loader.
     */
    public StockPortfolio(Parcel in) {
        super(in);
        mPortfolioId = in.readString();
        mUnitCost = in.readDouble();
        mUnitBaselineCost = in.readDouble();
        mManualEntryCostBasis = in.readDouble();
        mUnitCostCurrency = in.readString();
        mUnits = in.readDouble();
        mQuoteType = in.readString();
        mValue = in.readDouble();
        mGainNet = in.readDouble();
        mGainPercent = in.readDouble();
        mCostBasis = in.readDouble();
        mDayGain = in.readDouble();
        mFormattedStockPortfolio = in.readParcelable(FormattedStockPortfolio.class.getClassLoader());
        mConversionType = in.readInt();
    }

    /**
     * Copies every field, but the formatter reference is assigned, not duplicated, so copy and
     * source share one FormattedStockPortfolio until resetFormattedStock replaces it on either.
     */
    public StockPortfolio(StockPortfolio copyStock) {
        super(copyStock);
        mPortfolioId = copyStock.getPortfolioId();
        mUnitCost = copyStock.getUnitCost();
        mUnitBaselineCost = copyStock.getUnitBaselineCost();
        mManualEntryCostBasis = copyStock.getManualEntryCostBasis();
        mUnitCostCurrency = copyStock.getUnitCostCurrency();
        mUnits = copyStock.getUnits();
        mQuoteType = copyStock.getQuoteType();
        mValue = copyStock.getValue();
        mGainNet = copyStock.getGainNet();
        mGainPercent = copyStock.getGainPercent();
        mCostBasis = copyStock.getCostBasis();
        mDayGain = copyStock.getDayGain();
        mFormattedStockPortfolio = copyStock.getFormattedStockPortfolio();
        mConversionType = copyStock.getConversionType();
    }

    public String getPortfolioId() {
        return mPortfolioId;
    }

    public double getUnitCost() {
        return mUnitCost;
    }

    public double getUnitBaselineCost() {
        return mUnitBaselineCost;
    }

    public double getManualEntryCostBasis() {
        return mManualEntryCostBasis;
    }

    public String getUnitCostCurrency() {
        return mUnitCostCurrency;
    }

    public double getUnits() {
        return mUnits;
    }

    public String getQuoteType() {
        return mQuoteType;
    }

    public double getValue() {
        return mValue;
    }

    public double getGainNet() {
        return mGainNet;
    }

    public double getGainPercent() {
        return mGainPercent;
    }

    public double getCostBasis() {
        return mCostBasis;
    }

    public double getDayGain() {
        return mDayGain;
    }

    public int getConversionType() { return mConversionType; }

    public void setPortfolioId(String portfolioId) {
        mPortfolioId = portfolioId;
    }

    public void setUnitCost(double unitCost) {
        mUnitCost = unitCost;
    }
    
    public void setUnitBaselineCost(double unitBaselineCost) {
        mUnitBaselineCost = unitBaselineCost;
    }

    public void setManualEntryCostBasis(double manualEntryCostBasis) {
        mManualEntryCostBasis = manualEntryCostBasis;
    }

    public void setUnitCostCurrency(String unitCostCurrency) {
        mUnitCostCurrency = unitCostCurrency;
    }

    public void setUnits(double units) {
        mUnits = units;
    }

    public void setQuoteType(String quoteType) {
        mQuoteType = quoteType;
    }

    public void setValue(double value) {
        mValue = value;
    }

    public void setGainNet(double gainNet) {
        mGainNet = gainNet;
    }

    public void setGainPercent(double gainPercent) {
        mGainPercent = gainPercent;
    }

    public void setCostBasis(double costBasis) {
        mCostBasis = costBasis;
    }

    public void setDayGain(double dayGain) {
        mDayGain = dayGain;
    }

    /**
     * Clears the base formatting state and swaps in a new, empty formatter, which also unlinks a
     * copy from the formatter it shared with its source.
     */
    public void resetFormattedStock() {
        super.resetFormattedStock();

        mFormattedStockPortfolio = new FormattedStockPortfolio();
    }

    public FormattedStockPortfolio getFormattedStockPortfolio() {
        return mFormattedStockPortfolio;
    }

    public void setConversionType(int conversionType) { mConversionType = conversionType; }

    public String getFormattedUnits() {
        return mFormattedStockPortfolio.getFormattedUnits(mUnits);
    }

    public String getFormattedValue() {
        return mFormattedStockPortfolio.getFormattedValue(mValue);
    }

    public String getFormattedGainNet() {
        return mFormattedStockPortfolio.getFormattedGainNet(mGainNet);
    }

    public String getFormattedGainPercent() {
        return mFormattedStockPortfolio.getFormattedGainPercent(mGainPercent);
    }

    /**
     * Builds "net (percent)" from mGainNet and mGainPercent with special handling of the
     * formatter's "NA": both NA gives just "NA", and when only one is NA that half reads NA, so a
     * net of X with an NA percent returns "X (NA)". The percent goes through
     * getFormattedChangePercent, not getFormattedGainPercent.
     */
    public String getFormattedGain() {
        String gainNet = mFormattedStockPortfolio.getFormattedGainNet(mGainNet);
        String gainPercent = mFormattedStockPortfolio.getFormattedChangePercent(mGainPercent);

        boolean gainNetNA = gainNet.equals("NA");
        boolean gainPercentNA = gainPercent.equals("NA");

        if (gainNetNA && gainPercentNA) {
            return "NA";
        } else if (gainNetNA) {
            return "NA (" + gainPercent + ")";
        } else if (gainPercentNA) {
            return gainNet + " (" + "NA" + ")";
        } else {
            return gainNet + " (" + gainPercent + ")";
        }
    }

    public String getFormattedDayGainNet() {
        return mFormattedStockPortfolio.getFormattedDayGainNet(mDayGain);
    }

    /**
     * Same NA handling as getFormattedGain, but the net part is mDayGain and the percent is the
     * base Stock's change percent from getChangePercent rather than a value stored here.
     */
    public String getFormattedDayGain() {
        String gainNet = mFormattedStockPortfolio.getFormattedDayGainNet(mDayGain);
        String gainPercent = mFormattedStockPortfolio.getFormattedChangePercent(getChangePercent());

        boolean gainNetNA = gainNet.equals("NA");
        boolean gainPercentNA = gainPercent.equals("NA");

        if (gainNetNA && gainPercentNA) {
            return "NA";
        } else if (gainNetNA) {
            return "NA (" + gainPercent + ")";
        } else if (gainPercentNA) {
            return gainNet + " (" + "NA" + ")";
        } else {
            return gainNet + " (" + gainPercent + ")";
        }
    }

    public String getFormattedCostBasis() {
        return mFormattedStockPortfolio.getFormattedCostBasis(mCostBasis);
    }

    /**
     * Base fields go first, then this class's fields; any field added here needs a matching read
     * at the same position in the Parcel constructor, where the formatter and conversion type also
     * come last.
     */
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        dest.writeString(mPortfolioId);
        dest.writeDouble(mUnitCost);
        dest.writeDouble(mUnitBaselineCost);
        dest.writeDouble(mManualEntryCostBasis);
        dest.writeString(mUnitCostCurrency);
        dest.writeDouble(mUnits);
        dest.writeString(mQuoteType);
        dest.writeDouble(mValue);
        dest.writeDouble(mGainNet);
        dest.writeDouble(mGainPercent);
        dest.writeDouble(mCostBasis);
        dest.writeDouble(mDayGain);
        dest.writeParcelable(mFormattedStockPortfolio, 0);
        dest.writeInt(mConversionType);
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public StockPortfolio createFromParcel(Parcel in) {
            return new StockPortfolio(in);
        }

        public StockPortfolio[] newArray(int size) {
            return new StockPortfolio[size];
        }
    };
}
