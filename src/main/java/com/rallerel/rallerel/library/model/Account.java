/*
 * Account holds one account snapshot: totals, portfolios, watchlists, positions, news, advice,
 * analytics and chart strings, plus mover lists derived from the holdings. setUpGainersAndLosers
 * rebuilds the four mover lists and the two empty flags from the portfolios and watchlists. The
 * hasNo*ForType, getMovers and isAccountEmpty methods only read that derived state, so they
 * reflect the last rebuild, setter call or unparcel. The lookup methods scan portfolios or
 * watchlists by id and prefixed ticker. Account(Parcel) must read every field in exactly the order
 * writeToParcel writes it.
 */
package com.rallerel.rallerel.library.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.rallerel.rallerel.library.constants.StorageConstants;
import com.rallerel.rallerel.library.model.advice.Advice;
import com.rallerel.rallerel.library.model.analytics.AnalyticsAssetAlloc;
import com.rallerel.rallerel.library.model.analytics.AnalyticsDividends;
import com.rallerel.rallerel.library.model.analytics.AnalyticsGeoAlloc;
import com.rallerel.rallerel.library.model.analytics.AnalyticsRisk;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

public class Account implements Parcelable {

    private double mYesterdaysTotalValue;
    private double mTotalBalance;
    private double mTodaysChange;
    private double mTodaysChangePercent;
    private double mCashBalance;

    private ArrayList<Portfolio> mPortfolios;
    private ArrayList<Watchlist> mWatchlists;
	
	/**
	 * Keys may carry a prefix ending in a colon; getSimpleTickerPositions strips everything up to
	 * and including the first colon.
	 */
	private HashMap<String, Integer> mPositions;
    private ArrayList<News> mNews;
    private ArrayList<Advice> mAdvices;

    /**
     * Filled by setUpGainersAndLosers from each holding's change percent; both are sorted with the
     * most extreme move first.
     */
    private ArrayList<StockPortfolio> mTopGainers;
    private ArrayList<StockPortfolio> mTopLosers;

    /**
     * Filled by setUpGainersAndLosers from getDayGain rather than change percent, and only from
     * portfolio holdings, never from watchlists.
     */
    private ArrayList<StockPortfolio> mTopGainersQuote;
    private ArrayList<StockPortfolio> mTopLosersQuote;

    /**
     * Never derived here; it is only set through the setter or read from a parcel, and
     * getTopMarketQuoteForTicker searches it.
     */
    private ArrayList<StockPortfolio> mTopMarketQuotes;
	
	/**
	 * QUOTE selects the change-percent lists mTopGainers and mTopLosers, while VALUE selects the
	 * day-gain lists mTopGainersQuote and mTopLosersQuote.
	 */
	private static final int MOVER_TYPE_QUOTE = 0;
	private static final int MOVER_TYPE_VALUE = 1;

    private AnalyticsRisk mAnalyticsRisk;
	private AnalyticsGeoAlloc mAnalyticsGeoAlloc;
	private AnalyticsAssetAlloc mAnalyticsAssetAlloc;
	private AnalyticsDividends mAnalyticsDividends;
	private String mAnalyticsJsonResponseString;
	
	/**
	 * Both toggles start at StorageConstants.TYPE_STOCK_QUOTES_VALUE; this class only stores and
	 * parcels them and never reads them itself.
	 */
	private int mMoversQuotesValuesToggleState = StorageConstants.TYPE_STOCK_QUOTES_VALUE;
	private int mHoldingsQuotesValuesToggleState = StorageConstants.TYPE_STOCK_QUOTES_VALUE;
    
    private String mPerformanceChartJsonResponseString;
    private String mChartsJavascriptUrl;

    private String mSVGChartHTMLUrl;
    private String mSVGChartCSSUrl;

    /**
     * Both flags stay false until setUpGainersAndLosers runs, so a freshly built Account reports
     * isAccountEmpty as false.
     */
    private boolean mHasEmptyWatchlists;
    private boolean mHasEmptyPortfolios;
    
    /**
     * Rebuilds an Account through the Parcel constructor, which must stay in step with
     * writeToParcel.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public Account createFromParcel(Parcel in) {
            return new Account(in);
        }

        public Account[] newArray(int size) {
            return new Account[size];
        }
    };
	
	/**
	 * Every list and analytics object starts non-null, so the lookups, mover methods and
	 * writeToParcel can run on a new account; the two SVG URLs stay null.
	 */
	public Account(){
		this.mPortfolios = new ArrayList<Portfolio>();
		this.mWatchlists = new ArrayList<Watchlist>();
		
		this.mPositions = new HashMap<String, Integer>();
		this.mNews = new ArrayList<News>();
		this.mAdvices = new ArrayList<Advice>();
		
		this.mTopGainers = new ArrayList<StockPortfolio>();
		this.mTopLosers = new ArrayList<StockPortfolio>();
		
		this.mTopGainersQuote = new ArrayList<StockPortfolio>();
		this.mTopLosersQuote = new ArrayList<StockPortfolio>();

        this.mTopMarketQuotes = new ArrayList<StockPortfolio>();
		
		this.mAnalyticsRisk = new AnalyticsRisk();
		this.mAnalyticsGeoAlloc = new AnalyticsGeoAlloc();
		this.mAnalyticsAssetAlloc = new AnalyticsAssetAlloc();
		this.mAnalyticsDividends = new AnalyticsDividends();
		this.mAnalyticsJsonResponseString = "";
        this.mPerformanceChartJsonResponseString = "";
        this.mChartsJavascriptUrl = "";
	}

    /**
     * Numbers, flags and strings are copied, but each list, the positions map and the analytics
     * objects are the same instances the source holds. Editing one of those lists through either
     * account is visible in both. A later setUpGainersAndLosers on either account replaces only
     * that account's mover lists, after which the two no longer share them.
     */
    public Account(Account account) {
        this.mYesterdaysTotalValue = account.getYesterdaysTotalValue();
        this.mTotalBalance = account.getTotalBalance();
        this.mTodaysChange = account.getTodaysChange();
        this.mTodaysChangePercent = account.getTodaysChangePercent();
        this.mCashBalance = account.getCashBalance();
        this.mPortfolios = account.getPortfolios();

        this.mWatchlists = account.getWatchlists();

        this.mPositions = account.getPositions();
        this.mNews = account.getNews();    
        
        this.mAdvices = account.getAdvices();
        
        this.mTopGainers = account.getTopGainers();
        this.mTopLosers = account.getTopLosers();

        this.mTopGainersQuote = account.getTopGainersQuote();
        this.mTopLosersQuote = account.getTopLosersQuote();

        this.mTopMarketQuotes = account.getTopMarketQuotes();
        
        this.mAnalyticsRisk = account.getAnalyticsRisk();
        this.mAnalyticsGeoAlloc = account.getAnalyticsGeoAlloc();
		this.mAnalyticsAssetAlloc = account.getAnalyticsAssetAlloc();
		this.mAnalyticsDividends = account.getAnalyticsDividends();
		this.mAnalyticsJsonResponseString = account.getAnalyticsJsonResponseString();
		
		this.mHoldingsQuotesValuesToggleState = account.getHoldingsQuotesValuesToggleState();
		this.mMoversQuotesValuesToggleState = account.getMoversQuotesValuesToggleState();
        
        this.mPerformanceChartJsonResponseString = account.getPerformanceChartJsonResponseString();
        this.mChartsJavascriptUrl = account.getChartsJavascriptUrl();

        this.mHasEmptyWatchlists = account.hasEmptyWatchlists();
        this.mHasEmptyPortfolios = account.hasEmptyPortfolios();
        this.mSVGChartHTMLUrl = account.getSVGChartHTMLUrl();
        this.mSVGChartCSSUrl = account.getSVGChartCSSUrl();
    }

    public double getYesterdaysTotalValue() {
        return this.mYesterdaysTotalValue;
    }
    
    public void setYesterdaysTotalValue(double mYesterdaysTotalValue) {
        this.mYesterdaysTotalValue = mYesterdaysTotalValue;
    }

    public double getTotalBalance() {
        return this.mTotalBalance;
    }
    
    public void setTotalBalance(double mTotalBalance) {
        this.mTotalBalance = mTotalBalance;
    }

    public double getTodaysChange() {
        return this.mTodaysChange;
    }
    
    public void setTodaysChange(double mTodaysChange) {
        this.mTodaysChange = mTodaysChange;
    }

    public double getTodaysChangePercent() {
        return this.mTodaysChangePercent;
    }
    
    public void setTodaysChangePercent(double mTodaysChangePercent) {
        this.mTodaysChangePercent = mTodaysChangePercent;
    }

    public double getCashBalance() {
        return this.mCashBalance;
    }
    
    public void setCashBalance(double mCashBalance) {
        this.mCashBalance = mCashBalance;
    }

    public ArrayList<Portfolio> getPortfolios() {
        return this.mPortfolios;
    }
    
    public void setPortfolios(ArrayList<Portfolio> mPortfolios) {
        this.mPortfolios = mPortfolios;
    }

    public ArrayList<Watchlist> getWatchlists() {
        return this.mWatchlists;
    }
    
    public void setWatchlists(ArrayList<Watchlist> mWatchlists) {
        this.mWatchlists = mWatchlists;
    }

    public HashMap<String, Integer> getPositions() {
        return this.mPositions;
    }
    
    public void setPositions(HashMap<String, Integer> mPositions) {
        this.mPositions = mPositions;
    }
    
    public ArrayList<News> getNews() {
        return this.mNews;
    }
    
    public void setNews(ArrayList<News> mNews) {
        this.mNews = mNews;
    }

    public ArrayList<Advice> getAdvices() {
        return this.mAdvices;
    }
    
    public void setAdvices(ArrayList<Advice> mAdvices) {
        this.mAdvices = mAdvices;
    }

    public ArrayList<StockPortfolio> getTopGainers() {
        return this.mTopGainers;
    }
    
    public void setTopGainers(ArrayList<StockPortfolio> mTopMovers) {
        this.mTopGainers = mTopMovers;
    }

    public ArrayList<StockPortfolio> getTopLosers() {
        return this.mTopLosers;
    }
    
    public void setTopLosers(ArrayList<StockPortfolio> mTopLosers) {
        this.mTopLosers = mTopLosers;
    }

    public ArrayList<StockPortfolio> getTopGainersQuote() {
        return this.mTopGainersQuote;
    }
    
    public void setTopGainersQuote(ArrayList<StockPortfolio> mTopGainersQuote) {
        this.mTopGainersQuote = mTopGainersQuote;
    }

    public ArrayList<StockPortfolio> getTopLosersQuote() {
        return this.mTopLosersQuote;
    }
    
    public void setTopLosersQuote(ArrayList<StockPortfolio> mTopLosersQuote) {
        this.mTopLosersQuote = mTopLosersQuote;
    }

    public ArrayList<StockPortfolio> getTopMarketQuotes() {
        return this.mTopMarketQuotes;
    }
    
    public void setTopMarketQuotes(ArrayList<StockPortfolio> mTopMarketQuotes) {
        this.mTopMarketQuotes = mTopMarketQuotes;
    }
    
    public AnalyticsRisk getAnalyticsRisk() {
		return mAnalyticsRisk;
	}

	public void setAnalyticsRisk(AnalyticsRisk mAnalyticsRisk) {
		this.mAnalyticsRisk = mAnalyticsRisk;
	}

	public AnalyticsGeoAlloc getAnalyticsGeoAlloc() {
		return mAnalyticsGeoAlloc;
	}

	public void setAnalyticsGeoAlloc(AnalyticsGeoAlloc mAnalyticsGeoAlloc) {
		this.mAnalyticsGeoAlloc = mAnalyticsGeoAlloc;
	}

	public AnalyticsAssetAlloc getAnalyticsAssetAlloc() {
		return mAnalyticsAssetAlloc;
	}

	public void setAnalyticsAssetAlloc(AnalyticsAssetAlloc mAnalyticsAssetAlloc) {
		this.mAnalyticsAssetAlloc = mAnalyticsAssetAlloc;
	}

	public AnalyticsDividends getAnalyticsDividends() {
		return mAnalyticsDividends;
	}
	
    public void setAnalyticsDividends(AnalyticsDividends mAnalyticsDividends) {
		this.mAnalyticsDividends = mAnalyticsDividends;
	}
    
    public String getAnalyticsJsonResponseString() {
		return mAnalyticsJsonResponseString;
	}

	public void setAnalyticsJsonResponseString(String mAnalyticsJsonResponseString) {
		this.mAnalyticsJsonResponseString = mAnalyticsJsonResponseString;
	}
	
	public void setHoldingsQuotesValuesToggleState(int state){
		this.mHoldingsQuotesValuesToggleState = state;
	}
	
	public void setMoversQuotesValuesToggleState(int state){
		this.mMoversQuotesValuesToggleState = state;
	}
	
	public int getHoldingsQuotesValuesToggleState(){
		return mHoldingsQuotesValuesToggleState;
	}
	
	public int getMoversQuotesValuesToggleState(){
		return mMoversQuotesValuesToggleState;
	}

    public String getPerformanceChartJsonResponseString() {
        return mPerformanceChartJsonResponseString;
    }

    public void setPerformanceChartJsonResponseString(String mPerformanceChartJsonResponseString) {
        this.mPerformanceChartJsonResponseString = mPerformanceChartJsonResponseString;
    }

    public String getChartsJavascriptUrl() {
        return mChartsJavascriptUrl;
    }

    public void setChartsJavascriptUrl(String mChartsJavascriptUrl) {
        this.mChartsJavascriptUrl = mChartsJavascriptUrl;
    }
    
    public boolean hasEmptyWatchlists() {
        return mHasEmptyWatchlists;
    }

    public void setHasEmptyWatchlists(boolean mHasEmptyWatchlist) {
        this.mHasEmptyWatchlists = mHasEmptyWatchlist;
    }

    public boolean hasEmptyPortfolios() {
        return mHasEmptyPortfolios;
    }

    public void setHasEmptyPortfolios(boolean mHasEmptyPortfolios) {
        this.mHasEmptyPortfolios = mHasEmptyPortfolios;
    }

    /**
     * Builds a comma-separated list of position keys with any exchange-style prefix removed. For
     * keys "X:ABC" and "DEF" the result is "ABC, DEF" or "DEF, ABC", because HashMap iteration
     * order is unspecified. An empty map gives "".
     */
    public String getSimpleTickerPositions() {
        String tickers = "";
        Iterator<String> iterator = mPositions.keySet().iterator();
        String key;
        while(iterator.hasNext()) {
            key = iterator.next();
            // Only the first colon counts: "A:B:C" becomes "B:C".
            if(key.contains(":"))
                key = key.substring(key.indexOf(":") + 1, key.length());
            tickers += ( key + ", ");
        }

        // Drops the trailing ", " added after the last key; the empty check keeps substring from
        // going negative when there are no positions.
        if(!tickers.equalsIgnoreCase("")) {
            tickers = tickers.substring(0, tickers.length() - 2);
        }

        return tickers;
    }

    // look up and find a StockPortfolio with PrefixedTicker
    public StockPortfolio findStockByPrefixedTicker(String prefixedTicker) {
        StockPortfolio stock = null;

        if(mPortfolios == null || prefixedTicker == null)
            return stock;

        for(Portfolio p : mPortfolios) {

            ArrayList<StockPortfolio> mStockArrayList = p.getHoldings();
            for(StockPortfolio s : mStockArrayList) {
                if (s != null && prefixedTicker.equalsIgnoreCase(s.getPrefixedTicker())) {
                    stock = s;
                    break;
                }
            }

            // The inner break only leaves the holdings loop, so this check is what stops the scan
            // over later portfolios once a match is found.
            if(stock != null)
                break;
        }

        return stock;
    }

    /**
     * Uses the same first-match, case-insensitive search as findStockByPrefixedTicker, but over
     * watchlists.
     */
    public StockPortfolio findWatchlistStockByPrefixedTicker(String prefixedTicker) {
        StockPortfolio stock = null;

        if(mWatchlists == null || prefixedTicker == null)
            return stock;



        for(Watchlist w : mWatchlists) {

            ArrayList<StockWatchlist> mStockArrayList = w.getHoldings();
            for(StockWatchlist s : mStockArrayList) {
                if (s != null && prefixedTicker.equalsIgnoreCase(s.getPrefixedTicker())) {
                    // The match is wrapped in a new StockPortfolio, so the caller gets a different
                    // object from the StockWatchlist stored in the watchlist.
                    stock = new StockPortfolio(s);
                    break;
                }
            }

            if(stock != null)
                break;
        }

        return stock;
    }

    /**
     * Rebuilds the mover lists and the empty flags from scratch. New lists are assigned rather
     * than cleared, so lists handed out earlier or shared through the copy constructor are left
     * untouched.
     */
    public void setUpGainersAndLosers() {

        mTopGainers = new ArrayList<>();
        mTopLosers = new ArrayList<>();
        mTopGainersQuote = new ArrayList<>();
        mTopLosersQuote = new ArrayList<>();

        // Used as a set of prefixed tickers, where only the keys matter. A ticker is marked seen
        // before its thresholds are tested, so its first occurrence decides everything. Portfolios
        // come first, so a portfolio holding with a tiny move still blocks the same ticker in a
        // watchlist.
        HashMap<String, String> mFilterDuplicatesInMoversHelper = new HashMap<>();
        // Assume empty and clear the flag as soon as any holding is seen, duplicates included; a
        // portfolio list with no holdings leaves it true.
        mHasEmptyPortfolios = true;
        for(Portfolio portfolio : mPortfolios) {
            for(StockPortfolio holding : portfolio.getHoldings()) {
                mHasEmptyPortfolios = false;
                if(!mFilterDuplicatesInMoversHelper.containsKey(holding.getPrefixedTicker())) {
                    mFilterDuplicatesInMoversHelper.put(holding.getPrefixedTicker(), "");

                    // Change percent must reach 0.05 to count as a gain or drop below -0.05 to
                    // count as a loss. For example, 0.05 is a gainer, 0.03 is neither, and -0.05
                    // is neither because the test is strict.
                    if (holding.getChangePercent() >= 0.05)
                        mTopGainers.add(holding);
                    else if (holding.getChangePercent() < -0.05)
                        mTopLosers.add(holding);

                    // This is tested independently of change percent, so one holding can sit in a
                    // change list, a day-gain list, both or neither.
                    if (holding.getDayGain() >= 0.05)
                        mTopGainersQuote.add(holding);
                    else if (holding.getDayGain() < -0.05)
                        mTopLosersQuote.add(holding);
                }
            }
        }

        mHasEmptyWatchlists = true;
        for(Watchlist watchlist : mWatchlists) {
            for(StockWatchlist holding : watchlist.getHoldings()) {
                mHasEmptyWatchlists = false;
                if(!mFilterDuplicatesInMoversHelper.containsKey(holding.getPrefixedTicker())) {
                    mFilterDuplicatesInMoversHelper.put(holding.getPrefixedTicker(), "");
                    // Watchlist stocks use no dead band: any positive change makes a gainer, any
                    // negative change a loser, and exactly 0 neither. They never enter the
                    // day-gain lists.
                    if (holding.getChangePercent() > 0)
                        mTopGainers.add(new StockPortfolio(holding));
                    else if (holding.getChangePercent() < 0)
                        mTopLosers.add(new StockPortfolio(holding));
                }
            }
        }
        mFilterDuplicatesInMoversHelper.clear();

        // Each list is ordered with its largest move first. For example, gainers 0.5 and 2.0
        // become [2.0, 0.5], and losers -0.2 and -3.0 become [-3.0, -0.2].
        Collections.sort(mTopGainers, getGainersComparator());
        Collections.sort(mTopLosers, getLosersComparator());
        Collections.sort(mTopGainersQuote, getGainersQuoteComparator());
        Collections.sort(mTopLosersQuote, getLosersQuoteComparator());
        
    }

    /**
     * Orders by change percent descending: returns 1 when the left value is smaller, so bigger
     * gains sort first. Equal values compare as 0.
     */
    private Comparator<StockPortfolio> getGainersComparator() {
        return new Comparator<StockPortfolio>() {
            @Override
            public int compare(StockPortfolio lhs, StockPortfolio rhs) {
                double changePercentLhs = lhs.getChangePercent();
                double changePercentRhs = rhs.getChangePercent();
                return changePercentLhs < changePercentRhs ? 1
                        : (changePercentLhs > changePercentRhs ? -1 : 0);
            }
        };
    }

    /**
     * Orders by change percent ascending, so the most negative change comes first.
     */
    private Comparator<StockPortfolio> getLosersComparator() {
        return new Comparator<StockPortfolio>() {
            @Override
            public int compare(StockPortfolio lhs, StockPortfolio rhs) {
                double changePercentLhs = lhs.getChangePercent();
                double changePercentRhs = rhs.getChangePercent();
                return changePercentLhs > changePercentRhs ? 1
                        : (changePercentLhs < changePercentRhs ? -1 : 0);
            }
        };
    }

    /**
     * Same descending order as getGainersComparator, but keyed on getDayGain.
     */
    private Comparator<StockPortfolio> getGainersQuoteComparator() {
        return new Comparator<StockPortfolio>() {
            @Override
            public int compare(StockPortfolio lhs, StockPortfolio rhs) {
                double dayGainLhs = lhs.getDayGain();
                double dayGainRhs = rhs.getDayGain();
                return dayGainLhs < dayGainRhs ? 1
                        : (dayGainLhs > dayGainRhs ? -1 : 0);
            }
        };
    }

    /**
     * Same ascending order as getLosersComparator, but keyed on getDayGain.
     */
    private Comparator<StockPortfolio> getLosersQuoteComparator() {
        return new Comparator<StockPortfolio>() {
            @Override
            public int compare(StockPortfolio lhs, StockPortfolio rhs) {
                double dayGainLhs = lhs.getDayGain();
                double dayGainRhs = rhs.getDayGain();
                return dayGainLhs > dayGainRhs ? 1
                        : (dayGainLhs < dayGainRhs ? -1 : 0);
            }
        };
    }

    /**
     * True only when the last rebuild, setter calls or unparcel left both the portfolios and the
     * watchlists without a single holding.
     */
    public boolean isAccountEmpty() {
        return mHasEmptyPortfolios && mHasEmptyWatchlists;
    }

    /**
     * Any type other than the two MOVER_TYPE constants yields false, that is, "has gainers".
     * hasNoMoversForType is therefore false for such a type too.
     */
    public boolean hasNoGainersForType(int type) {
        boolean hasNoGainers = false;
        if(type == MOVER_TYPE_QUOTE)
            hasNoGainers = mTopGainers.size() == 0;
        else if(type == MOVER_TYPE_VALUE)
            hasNoGainers = mTopGainersQuote.size() == 0;

        return hasNoGainers;
    }

    public boolean hasNoLosersForType(int type) {
        boolean hasNoLosers = false;
        if(type == MOVER_TYPE_QUOTE)
            hasNoLosers = mTopLosers.size() == 0;
        else if(type == MOVER_TYPE_VALUE)
            hasNoLosers = mTopLosersQuote.size() == 0;

        return hasNoLosers;
    }

    public boolean hasNoMoversForType(int type) {
        return hasNoGainersForType(type) && hasNoLosersForType(type);
    }

    /**
     * Id and ticker must match exactly, case included. The break exits only the holdings loop, so
     * later portfolios are still scanned; if one of them shares the id and holds the ticker, its
     * stock replaces the earlier match.
     */
    public StockPortfolio getStockWithPortfolioIdAndPrefixedTicker(String portfolioId, String prefixedTicker) {
        StockPortfolio stockPortfolio = null;

        for(Portfolio portfolio : mPortfolios) {
            if(portfolio.getId().equals(portfolioId))
                for(StockPortfolio stock : portfolio.getHoldings())
                    if(stock.getPrefixedTicker().equals(prefixedTicker)) {
                        stockPortfolio = stock;
                        break;
                    }
        }

        return stockPortfolio;
    }

    /**
     * Works like getStockWithPortfolioIdAndPrefixedTicker over watchlists, with the same exact
     * matching. A later watchlist with the same id and ticker overrides an earlier match.
     */
    public StockWatchlist getStockWithWatchlistIdAndPrefixedTicker(String watchlistId, String prefixedTicker) {
        StockWatchlist stockWatchlist = null;

        for(Watchlist watchlist : mWatchlists) {
            if(watchlist.getId().equals(watchlistId))
                for(StockWatchlist stock : watchlist.getHoldings())
                    if(stock.getPrefixedTicker().equals(prefixedTicker)) {
                        stockWatchlist = stock;
                        break;
                    }
        }

        return stockWatchlist;
    }

    /**
     * Compares against each portfolio's id ignoring case and returns the first match. A null
     * sourceId never matches, so the result is null.
     */
    public Portfolio findPortfolioBySourceId(String sourceId) {
        Portfolio portfolioToReturn = null;

        for(Portfolio p : mPortfolios) {
            if(sourceId != null && sourceId.equalsIgnoreCase(p.getId())) {
                portfolioToReturn = p;
                break;
            }
        }
        return portfolioToReturn;
    }

    /**
     * Builds a single ranked list from the largest gain down to the largest loss. Gainers stay
     * descending and losers are reversed from most-negative-first: gainers [2.0, 0.5] and losers
     * [-3.0, -0.2] give [2.0, 0.5, -0.2, -3.0]. Both lists are copied first, so mTopLosers keeps
     * its order.
     */
    public ArrayList<StockPortfolio> getMovers() {
        ArrayList<StockPortfolio> movers = new ArrayList<>();

        movers.addAll(mTopGainers);
        ArrayList<StockPortfolio> losers = new ArrayList<>();
        losers.addAll(mTopLosers);
        Collections.reverse(losers);

        movers.addAll(losers);

        return movers;
    }
	
	public Account(Parcel in) {
        // this() creates the lists that the readTypedList calls below fill, so it must run before
        // any read.
        this();

        // Each read here pairs with a write in writeToParcel at the same position. Inserting,
        // removing or reordering a field on one side only would shift every later read.
        this.mYesterdaysTotalValue = in.readDouble();
        this.mTotalBalance = in.readDouble();
        this.mTodaysChange = in.readDouble();
        this.mTodaysChangePercent = in.readDouble();
        this.mCashBalance = in.readDouble();
        in.readTypedList(mPortfolios, Portfolio.CREATOR);
        in.readTypedList(mWatchlists, Watchlist.CREATOR);
        
        // The map arrives as a count followed by that many key and value pairs, matching the loop
        // in writeToParcel.
        int size = in.readInt();
        this.mPositions = new HashMap<String, Integer>();
        for (int i = 0; i < size; i++) {
            this.mPositions.put(in.readString(), (Integer) in.readValue(Integer.class.getClassLoader()));
        }        
        
        in.readTypedList(mNews, News.CREATOR);
        in.readTypedList(mAdvices, Advice.CREATOR);
        
        in.readTypedList(mTopGainers, StockPortfolio.CREATOR);
        in.readTypedList(mTopLosers, StockPortfolio.CREATOR);
        
        in.readTypedList(mTopGainersQuote, StockPortfolio.CREATOR);
        in.readTypedList(mTopLosersQuote, StockPortfolio.CREATOR);

        in.readTypedList(mTopMarketQuotes, StockPortfolio.CREATOR);
        
        this.mAnalyticsRisk = in.readParcelable(AnalyticsRisk.class.getClassLoader());
		this.mAnalyticsGeoAlloc = in.readParcelable(AnalyticsGeoAlloc.class.getClassLoader());
		this.mAnalyticsAssetAlloc = in.readParcelable(AnalyticsAssetAlloc.class.getClassLoader());
		this.mAnalyticsDividends = in.readParcelable(AnalyticsDividends.class.getClassLoader());
		this.mAnalyticsJsonResponseString = in.readString();
		
		this.mHoldingsQuotesValuesToggleState = in.readInt();
		this.mMoversQuotesValuesToggleState = in.readInt();

        this.mPerformanceChartJsonResponseString = in.readString();
        this.mChartsJavascriptUrl = in.readString();

        // The booleans travel as ints, where 1 means true and any other value false.
        this.mHasEmptyWatchlists = in.readInt() == 1;
        this.mHasEmptyPortfolios = in.readInt() == 1;

        this.mSVGChartHTMLUrl = in.readString();
        this.mSVGChartCSSUrl = in.readString();
	}

    /**
     * Matches getTicker exactly and returns the first hit, or null. Before returning, it
     * overwrites the display name on the stored stock itself: the two tickers tested below get
     * their own labels, and any other matching ticker gets the third label.
     */
    public StockPortfolio getTopMarketQuoteForTicker(String ticker) {
        for(StockPortfolio stock : mTopMarketQuotes) {
            if(stock.getTicker().equals(ticker)) {
                if(ticker.equals("INDEX:NASX"))
                    stock.setName("Nas");
                else if(ticker.equals("INDEX:DJI"))
                    stock.setName("Dow");
                else stock.setName("S&P");
                return stock;
            }
        }
        return null;
    }
	
	/**
	 * Returns 0 because no file descriptors are written into the parcel.
	 */
	@Override
    public int describeContents() {
        return 0;
    }
	
	/**
	 * The write order here is the contract Account(Parcel) reads back, field by field.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeDouble(this.mYesterdaysTotalValue);
		dest.writeDouble(this.mTotalBalance);
		dest.writeDouble(this.mTodaysChange);
		dest.writeDouble(this.mTodaysChangePercent);
		dest.writeDouble(this.mCashBalance);
		dest.writeTypedList(this.mPortfolios);
		dest.writeTypedList(this.mWatchlists);
        
        // The size is written first so the reader knows how many key and value pairs follow.
        // HashMap order does not matter because the pairs are read back into a map.
        dest.writeInt(this.mPositions.size());
        for (String key : this.mPositions.keySet()) {
            dest.writeString(key);
            dest.writeValue(this.mPositions.get(key));
        }        
        
		dest.writeTypedList(this.mNews);
		dest.writeTypedList(this.mAdvices);
		
		dest.writeTypedList(this.mTopGainers);
		dest.writeTypedList(this.mTopLosers);
		
		dest.writeTypedList(this.mTopGainersQuote);		
		dest.writeTypedList(this.mTopLosersQuote);
		
		dest.writeTypedList(this.mTopMarketQuotes);
		
		dest.writeParcelable(this.mAnalyticsRisk, flags);
		dest.writeParcelable(this.mAnalyticsGeoAlloc, flags);
		dest.writeParcelable(this.mAnalyticsAssetAlloc, flags);
		dest.writeParcelable(this.mAnalyticsDividends, flags);
		dest.writeString(this.mAnalyticsJsonResponseString);
		
		dest.writeInt(this.mHoldingsQuotesValuesToggleState);
		dest.writeInt(this.mMoversQuotesValuesToggleState);

        dest.writeString(this.mPerformanceChartJsonResponseString);
        dest.writeString(this.mChartsJavascriptUrl);

        // Booleans are written as 1 or 0 because the reader decodes them with readInt.
        dest.writeInt(this.mHasEmptyWatchlists ? 1 : 0);
        dest.writeInt(this.mHasEmptyPortfolios ? 1 : 0);

        dest.writeString(this.mSVGChartHTMLUrl);
        dest.writeString(this.mSVGChartCSSUrl);
	}

    /**
     * For every watchlist whose id equals id, the first holding whose prefixed ticker exactly
     * matches ticker is removed. Watchlists sharing the id each lose one match. A null id skips
     * every watchlist.
     */
    public void removeWatchlistTickerById(String id, String ticker) {
        try {
            if (mWatchlists != null) {
                for (int i = 0; i < mWatchlists.size(); ++i) {
                    if (mWatchlists.get(i) == null ||
                            mWatchlists.get(i).getId() == null ||
                            id == null) {
                        continue;
                    }

                    if (mWatchlists.get(i).getId().equals(id)) {
                        if (mWatchlists.get(i).getHoldings() != null) {
                            for (int j = 0; j < mWatchlists.get(i).getHoldings().size(); ++j) {
                                if (mWatchlists.get(i).getHoldings().get(j) != null) {
                                    if (mWatchlists.get(i).getHoldings().get(j).getPrefixedTicker().equals(ticker)) {
                                        // Breaking right after the removal keeps the index from
                                        // skipping the element that shifts into slot j.
                                        mWatchlists.get(i).getHoldings().remove(j);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // ignore
        }
    }


    public String getSVGChartHTMLUrl() {
        return mSVGChartHTMLUrl;
    }

    public void setSVGChartHTMLUrl(String mSVGChartHTMLUrl) {
        this.mSVGChartHTMLUrl = mSVGChartHTMLUrl;
    }

    public String getSVGChartCSSUrl() {
        return mSVGChartCSSUrl;
    }

    public void setSVGChartCSSUrl(String mSVGChartCSSUrl) {
        this.mSVGChartCSSUrl = mSVGChartCSSUrl;
    }
}
