// Replacement for the app's backend (its servers can't be had here): the tearsheet's calls: a
// stock's detailed quote and company figures (the DATA tab), worked out from the market table.
// The cost basis edit goes through the portfolio update of BrokerageCalls.
package com.rallerel.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.function.BiFunction;

class TearsheetCalls {

    static void register(ReplacementBackend backend) {
        PortfolioCalls.section(backend, "stockdata",
                (request, args, response) -> response.put("stockdata", stockData(args.optString("prefixedTicker"))));
    }

    /** Adds the day's and the year's range, volumes, market cap and P/E to a stock's quote. */
    static void details(JSONObject quote, MarketTable.Security security) throws Exception {
        double[] year = MarketTable.closes(security.prefixedTicker, 252);
        quote.put("dailyLow", PortfolioCalls.round(Math.min(security.previousClose, security.price)))
                .put("dailyHigh", PortfolioCalls.round(Math.max(security.previousClose, security.price)));
        if (year != null) {
            quote.put("wk52Low", PortfolioCalls.round(java.util.Arrays.stream(year).min().getAsDouble()))
                    .put("wk52High", PortfolioCalls.round(java.util.Arrays.stream(year).max().getAsDouble()));
        }
        MarketTable.Fundamentals figures = MarketTable.FUNDAMENTALS.get(security.prefixedTicker);
        if (figures != null) {
            quote.put("volume", figures.volume).put("avgVolume", figures.averageVolume)
                    .put("marketCap", PortfolioCalls.round(security.price * figures.sharesOutstanding))
                    .put("peRatio", figures.earningsPerShare > 0
                            ? PortfolioCalls.round(security.price / figures.earningsPerShare) : "Negative Earnings");
        }
    }

    /**
     * Valuation, income and balance sheet rows [label, kind, value(, industry average)] of a stock;
     * null for a fund, an index or a ticker the table does not know.
     */
    static Object stockData(String prefixedTicker) throws Exception {
        MarketTable.Security security = MarketTable.find(prefixedTicker);
        MarketTable.Fundamentals figures = MarketTable.FUNDAMENTALS.get(prefixedTicker);
        if (security == null || figures == null) {
            return JSONObject.NULL;
        }
        JSONArray valuation = new JSONArray();
        row(valuation, security, "P/E Ratio", "Number", (s, f) -> f.earningsPerShare > 0 ? s.price / f.earningsPerShare : null, true);
        row(valuation, security, "Price/Sales", "Number", (s, f) -> s.price * f.sharesOutstanding / f.revenue, true);
        row(valuation, security, "Dividend Yield", "Percentage", (s, f) -> s.annualDividend / s.price * 100, true);
        JSONArray income = new JSONArray();
        row(income, security, "Revenue", "Number", (s, f) -> f.revenue * 1e9, false);
        row(income, security, "Net Income", "Number", (s, f) -> f.netIncome * 1e9, false);
        row(income, security, "Profit Margin", "Percentage", (s, f) -> f.netIncome / f.revenue * 100, true);
        JSONArray balance = new JSONArray();
        row(balance, security, "Total Assets", "Number", (s, f) -> f.totalAssets * 1e9, false);
        row(balance, security, "Total Debt", "Number", (s, f) -> f.totalDebt * 1e9, false);
        row(balance, security, "Debt/Assets", "Percentage", (s, f) -> f.totalDebt / f.totalAssets * 100, true);
        return new JSONObject().put("Valuation", valuation).put("Income", income).put("Balance Sheet", balance);
    }

    /**
     * One row of the measure, left out where the measure is undefined; with {@code average}, the
     * mean over the table's stocks of the same industry as its fourth element.
     */
    private static void row(JSONArray rows, MarketTable.Security security, String label, String kind,
            BiFunction<MarketTable.Security, MarketTable.Fundamentals, Double> measure, boolean average) throws Exception {
        Double value = measure.apply(security, MarketTable.FUNDAMENTALS.get(security.prefixedTicker));
        if (value == null) {
            return;
        }
        JSONArray row = new JSONArray().put(label).put(kind).put(PortfolioCalls.round(value));
        if (average) {
            double sum = 0;
            int count = 0;
            for (java.util.Map.Entry<String, MarketTable.Fundamentals> other : MarketTable.FUNDAMENTALS.entrySet()) {
                MarketTable.Security peer = MarketTable.find(other.getKey());
                Double peerValue = peer.industry.equals(security.industry) ? measure.apply(peer, other.getValue()) : null;
                if (peerValue != null) {
                    sum += peerValue;
                    count++;
                }
            }
            row.put(String.format(java.util.Locale.US, "Percentage".equals(kind) ? "%.2f%%" : "%.2f", sum / count));
        }
        rows.put(row);
    }
}
