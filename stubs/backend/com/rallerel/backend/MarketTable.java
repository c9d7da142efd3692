// Replacement for the app's backend (its servers can't be had here): the small market table the
// replacement server computes its answers from: stocks with their prices and previous closes,
// the three indices, and news items tagged with the tickers they are about.
package com.rallerel.backend;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class MarketTable {

    public static final class Security {
        public final String prefixedTicker;
        public final String name;
        public final double price;
        public final double previousClose;
        /** "Stocks", "Bonds", "Cash"... as the asset allocation names them. */
        public final String assetClass;
        /** Region code and name, as the geographic allocation names them. */
        public final String region;
        public final String regionName;
        /** Dividend paid per share over a year. */
        public final double annualDividend;
        public final String industry;

        Security(String prefixedTicker, String name, double price, double previousClose, String assetClass,
                String region, String regionName, double annualDividend, String industry) {
            this.prefixedTicker = prefixedTicker;
            this.name = name;
            this.price = price;
            this.previousClose = previousClose;
            this.assetClass = assetClass;
            this.region = region;
            this.regionName = regionName;
            this.annualDividend = annualDividend;
            this.industry = industry;
        }

        public String ticker() {
            return prefixedTicker.substring(prefixedTicker.indexOf(':') + 1);
        }

        public double changeNet() {
            return price - previousClose;
        }

        public double changePercent() {
            return changeNet() / previousClose * 100;
        }
    }

    public static final class NewsItem {
        public final String articleId;
        public final String headline;
        public final String url;
        public final String publication;
        /** yyyy-MM-dd HH:mm:ss */
        public final String published;
        public final String excerpt;
        public final List<String> tickers;

        NewsItem(String articleId, String headline, String publication, String published, String excerpt,
                List<String> tickers) {
            this.articleId = articleId;
            this.headline = headline;
            // Article links here point at a reserved example host, so they open no real article,
            // unlike the app's news feed.
            this.url = "http://news.example/articles/" + articleId;
            this.publication = publication;
            this.published = published;
            this.excerpt = excerpt;
            this.tickers = tickers;
        }
    }

    public static final Map<String, Security> SECURITIES = new LinkedHashMap<>();
    public static final Map<String, Security> INDICES = new LinkedHashMap<>();
    public static final List<NewsItem> NEWS;

    static {
        // These quotes are fixed numbers that never move while the program runs, unlike the app's
        // market data servers, whose prices follow live trading.
        add(SECURITIES, new Security("NASDAQ:AAPL", "Apple Inc.", 585.28, 576.16, "Stocks", "US", "United States", 10.60, "Technology"));
        add(SECURITIES, new Security("NASDAQ:MSFT", "Microsoft Corporation", 29.76, 30.04, "Stocks", "US", "United States", 0.80, "Technology"));
        add(SECURITIES, new Security("NYSE:IBM", "International Business Machines", 195.08, 197.13, "Stocks", "US", "United States", 3.40, "Technology"));
        add(SECURITIES, new Security("NYSE:KO", "The Coca-Cola Company", 76.52, 75.84, "Stocks", "US", "United States", 2.04, "Consumer Goods"));
        add(SECURITIES, new Security("NYSE:XOM", "Exxon Mobil Corporation", 84.61, 85.95, "Stocks", "US", "United States", 2.28, "Energy"));
        add(SECURITIES, new Security("NYSE:BP", "BP p.l.c.", 39.71, 38.92, "Stocks", "EU", "Europe", 1.92, "Energy"));
        add(SECURITIES, new Security("NYSE:TM", "Toyota Motor Corporation", 80.11, 81.40, "Stocks", "AS", "Asia", 1.26, "Automotive"));
        add(SECURITIES, new Security("NYSEARCA:BND", "Vanguard Total Bond Market ETF", 84.37, 84.29, "Bonds", "US", "United States", 2.57, "Bond Fund"));
        add(SECURITIES, new Security("NYSEARCA:VEU", "Vanguard FTSE All-World ex-US ETF", 41.23, 41.87, "Stocks", "EU", "Europe", 1.32, "Stock Fund"));
        add(INDICES, new Security("INDEX:DJI", "Dow Jones Industrial Average", 12805.54, 12932.09, "Index", "US", "United States", 0, "Index"));
        add(INDICES, new Security("INDEX:SPX", "S&P 500", 1358.59, 1369.10, "Index", "US", "United States", 0, "Index"));
        add(INDICES, new Security("INDEX:NASX", "NASDAQ Composite", 2956.34, 2971.18, "Index", "US", "United States", 0, "Index"));

        NEWS = List.of(
                new NewsItem("n1", "Apple unveils a thinner laptop line", "Tech Daily", "2012-06-11 18:30:00",
                        "The company showed new notebooks at its developer conference.", List.of("AAPL")),
                new NewsItem("n2", "Coca-Cola expands bottling in Asia", "Market Wire", "2012-06-11 15:05:00",
                        "New plants are planned for three countries.", List.of("KO")),
                new NewsItem("n3", "Oil majors slide as crude falls", "Energy Report", "2012-06-11 13:40:00",
                        "Exxon Mobil and BP lost ground with the price of oil.", List.of("XOM", "BP")),
                new NewsItem("n4", "Microsoft prepares its tablet", "Tech Daily", "2012-06-10 20:15:00",
                        "A launch event is expected later this month.", List.of("MSFT")),
                new NewsItem("n5", "IBM wins a large services contract", "Business Times", "2012-06-10 11:00:00",
                        "The deal runs for seven years.", List.of("IBM")),
                new NewsItem("n6", "Toyota raises its sales forecast", "Auto News", "2012-06-09 09:20:00",
                        "Production has recovered from last year's floods.", List.of("TM")),
                new NewsItem("n7", "Apple and Microsoft settle a patent claim", "Legal Wire", "2012-06-08 16:45:00",
                        "Terms were not disclosed.", List.of("AAPL", "MSFT")),
                new NewsItem("n8", "Bond funds draw record inflows", "Fund Watch", "2012-06-08 10:10:00",
                        "Investors keep moving money into fixed income.", List.of("BND")));
    }

    /** Beta of each security against the S&P 500 (an index has 1). */
    public static final Map<String, Double> BETAS = new LinkedHashMap<>();
    /** Older news items, one a week per security, for paging back through a ticker's news. */
    public static final List<NewsItem> OLDER_NEWS = new java.util.ArrayList<>();
    /** Trading days of price history kept per security and index: ten years. */
    public static final int HISTORY_DAYS = 2520;
    private static final Map<String, double[]> HISTORY = new LinkedHashMap<>();

    static {
        double[] betas = {1.25, 0.95, 0.80, 0.55, 0.85, 1.10, 0.90, 0.05, 1.05};
        int i = 0;
        for (String ticker : SECURITIES.keySet()) {
            BETAS.put(ticker, betas[i++]);
        }
        for (String ticker : INDICES.keySet()) {
            BETAS.put(ticker, 1.0);
        }
        java.time.LocalDateTime week = java.time.LocalDateTime.of(2012, 6, 4, 8, 0);
        for (int w = 1; w <= 4; w++, week = week.minusWeeks(1)) {
            for (Security security : SECURITIES.values()) {
                OLDER_NEWS.add(new NewsItem("w" + w + "-" + security.ticker(), security.name + ": week in review",
                        "Weekly Wrap", week.format(java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")),
                        "How " + security.name + " traded over the week.", List.of(security.ticker())));
                week = week.minusMinutes(10);
            }
        }
        for (Security security : SECURITIES.values()) {
            HISTORY.put(security.prefixedTicker, walk(security));
        }
        for (Security security : INDICES.values()) {
            HISTORY.put(security.prefixedTicker, walk(security));
        }
    }

    /**
     * Daily closes, oldest first, ending with the previous close and today's price: a random walk
     * seeded by the ticker, so the same ticker always has the same history.
     */
    private static double[] walk(Security security) {
        double[] closes = new double[HISTORY_DAYS];
        // Every close before the previous close is made up by this seeded random walk rather than
        // taken from any market record. Charts, returns and Sharpe ratios built on it therefore
        // only look like real prices, unlike the history the app's servers provide.
        java.util.Random random = new java.util.Random(security.prefixedTicker.hashCode());
        closes[HISTORY_DAYS - 1] = security.price;
        closes[HISTORY_DAYS - 2] = security.previousClose;
        for (int day = HISTORY_DAYS - 3; day >= 0; day--) {
            closes[day] = closes[day + 1] / (1.0003 + random.nextGaussian() * 0.012);
        }
        return closes;
    }

    /** The last {@code days} closes of the security or index (oldest first), or null. */
    public static double[] closes(String prefixedTicker, int days) {
        double[] history = HISTORY.get(prefixedTicker);
        if (history == null) {
            return null;
        }
        int count = Math.min(days, HISTORY_DAYS);
        return java.util.Arrays.copyOfRange(history, HISTORY_DAYS - count, HISTORY_DAYS);
    }

    /** Company figures of a stock (money in billions of dollars, volumes in shares). */
    public static final class Fundamentals {
        public final double sharesOutstanding;
        public final double earningsPerShare;
        public final double revenue;
        public final double netIncome;
        public final double totalAssets;
        public final double totalDebt;
        public final double volume;
        public final double averageVolume;

        Fundamentals(double sharesOutstanding, double earningsPerShare, double revenue, double netIncome,
                double totalAssets, double totalDebt, double volume, double averageVolume) {
            this.sharesOutstanding = sharesOutstanding;
            this.earningsPerShare = earningsPerShare;
            this.revenue = revenue;
            this.netIncome = netIncome;
            this.totalAssets = totalAssets;
            this.totalDebt = totalDebt;
            this.volume = volume;
            this.averageVolume = averageVolume;
        }
    }

    /** Fundamentals of the stocks (funds and indices have none), by prefixed ticker. */
    public static final Map<String, Fundamentals> FUNDAMENTALS = new LinkedHashMap<>();

    static {
        FUNDAMENTALS.put("NASDAQ:AAPL", new Fundamentals(0.935, 41.00, 142.4, 38.6, 150.9, 0, 14.1e6, 17.5e6));
        FUNDAMENTALS.put("NASDAQ:MSFT", new Fundamentals(8.38, 2.73, 73.7, 23.2, 121.3, 11.9, 45.2e6, 50.3e6));
        FUNDAMENTALS.put("NYSE:IBM", new Fundamentals(1.15, 13.44, 106.9, 15.9, 116.4, 31.3, 4.1e6, 4.5e6));
        FUNDAMENTALS.put("NYSE:KO", new Fundamentals(2.26, 3.69, 46.5, 8.6, 79.9, 28.2, 9.7e6, 11.0e6));
        FUNDAMENTALS.put("NYSE:XOM", new Fundamentals(4.66, 8.42, 467.0, 41.1, 331.1, 17.0, 16.2e6, 19.4e6));
        FUNDAMENTALS.put("NYSE:BP", new Fundamentals(3.16, -1.20, 375.5, -3.8, 293.1, 48.8, 6.3e6, 8.1e6));
        FUNDAMENTALS.put("NYSE:TM", new Fundamentals(1.58, 2.30, 235.6, 3.6, 372.0, 132.1, 0.6e6, 0.7e6));
    }

    private MarketTable() {
    }

    private static void add(Map<String, Security> table, Security security) {
        table.put(security.prefixedTicker, security);
    }

    /** The security or index with that prefixed ticker, or null. */
    public static Security find(String prefixedTicker) {
        Security security = SECURITIES.get(prefixedTicker);
        return security != null ? security : INDICES.get(prefixedTicker);
    }
}
