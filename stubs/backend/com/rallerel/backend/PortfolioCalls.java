// Replacement for the app's backend (its servers can't be had here): the portfolio data calls
// ("getalldata" with one section per key of its json parameter) and the watchlist edits, computed
// from the user's stored portfolios and watchlists and the market table.
package com.rallerel.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PortfolioCalls {

    /** One section of "getalldata": puts its answer to {@code args} into the response. */
    public interface Section {
        void answer(ReplacementBackend.Request request, JSONObject args, JSONObject response) throws Exception;
    }

    /** Adds the "getalldata" section asked for by {@code key} to the backend's portfolio call. */
    public static void section(ReplacementBackend backend, String key, Section section) {
        backend.dataSection(key, (request, args) -> {
            JSONObject response = new JSONObject();
            // The light overview sends its section's arguments as the text "{}".
            section.answer(request, args instanceof JSONObject ? (JSONObject) args
                    : new JSONObject(String.valueOf(args).startsWith("{") ? String.valueOf(args) : "{}"), response);
            return response;
        });
    }

    private static final DateTimeFormatter NEWS_DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    static void register(ReplacementBackend backend) {
        BackendState state = backend.state;
        String chartFiles = backend.baseUrl() + "/charts/";

        section(backend, "holdingsdatalight", (request, args, response) -> {
            BackendState.User user = request.requireUser();
            JSONObject holdings = holdings(user);
            if (args.optInt("withrelatednews") == 1) {
                holdings.put("relatednews", news(simpleTickers(user), null, null, args.optInt("limit", 20)));
            }
            response.put("holdingsdatalight", holdings);
            response.put("versions", new JSONObject().put("charting", new JSONObject()
                    .put("js", chartFiles + "Charting.js").put("css", chartFiles + "performanceChart.css")
                    .put("html", chartFiles + "performance.html")));
        });
        section(backend, "relatednews", (request, args, response) -> {
            request.requireUser();
            Set<String> tickers = new LinkedHashSet<>();
            for (String ticker : args.optString("keyword").split(",")) {
                if (!ticker.trim().isEmpty()) {
                    // The tearsheet asks by prefixed ticker ("NASDAQ:AAPL"), Home by plain ticker.
                    tickers.add(ticker.trim().substring(ticker.trim().indexOf(':') + 1));
                }
            }
            response.put("relatednews", news(tickers, args.optString("dateTo", null), args.optString("dateFrom", null),
                    args.optInt("limit", 11)));
        });
        section(backend, "quotes", (request, args, response) -> {
            JSONObject quotes = new JSONObject();
            for (String ticker : args.optString("prefixedTickers").split(",")) {
                MarketTable.Security security = MarketTable.find(ticker.trim());
                if (security != null) {
                    JSONObject quote = new JSONObject().put("price", security.price)
                            .put("changeNet", round(security.changeNet())).put("changePercent", round(security.changePercent()))
                            .put("tradeTime", tradeTime()).put("issuerName", security.name);
                    TearsheetCalls.details(quote, security);
                    quotes.put(security.prefixedTicker, quote);
                }
            }
            response.put("quotes", quotes);
        });

        backend.route("/frontend/portfolio/", "dowatchlist", request -> {
            BackendState.User user = request.requireUser();
            String function = request.param("function");
            String tickers = request.param("prefixedTickers");
            if ("createWatchlist".equals(function)) {
                BackendState.Watchlist watchlist = new BackendState.Watchlist(state.newId(),
                        request.param("watchlistName") == null ? "Watchlist" : request.param("watchlistName"));
                addAll(watchlist, tickers);
                user.watchlists.add(watchlist);
                return new JSONObject().put("success", new JSONObject().put("id", watchlist.id));
            }
            BackendState.Watchlist watchlist = null;
            for (BackendState.Watchlist w : user.watchlists) {
                if (w.id.equals(request.param("watchlistId"))) {
                    watchlist = w;
                }
            }
            if (watchlist == null) {
                return new JSONObject().put("error", "No such watchlist.");
            }
            if ("addHoldings".equals(function)) {
                addAll(watchlist, tickers);
            } else if ("deleteHoldings".equals(function)) {
                for (String ticker : split(tickers)) {
                    watchlist.entries.removeIf(entry -> entry.prefixedTicker.equalsIgnoreCase(ticker));
                }
            } else {
                return new JSONObject().put("error", "Unknown function.");
            }
            return new JSONObject().put("success", true);
        });

        AnalyticsCalls.register(backend);
        RecommendationCalls.register(backend);
        SearchCalls.register(backend);
    }

    private static List<String> split(String tickers) {
        List<String> list = new ArrayList<>();
        for (String ticker : (tickers == null ? "" : tickers).split(",")) {
            if (!ticker.trim().isEmpty()) {
                list.add(ticker.trim());
            }
        }
        return list;
    }

    private static void addAll(BackendState.Watchlist watchlist, String tickers) {
        for (String ticker : split(tickers)) {
            MarketTable.Security security = MarketTable.find(ticker);
            boolean watched = watchlist.entries.stream().anyMatch(e -> e.prefixedTicker.equalsIgnoreCase(ticker));
            if (!watched) {
                watchlist.entries.add(new BackendState.Watched(security == null ? ticker : security.prefixedTicker,
                        java.time.LocalDate.now().toString(), security == null ? Double.NaN : security.price));
            }
        }
    }

    /** The "holdingsdatalight" object: portfolios with their values, totals, watchlists, positions. */
    static JSONObject holdings(BackendState.User user) throws Exception {
        JSONArray portfolios = new JSONArray();
        double total = 0, change = 0, cash = 0;
        Map<String, Integer> positions = new LinkedHashMap<>();
        for (BackendState.Portfolio portfolio : user.portfolios) {
            JSONArray rows = new JSONArray();
            double value = portfolio.cash, dayChange = 0;
            for (BackendState.Holding holding : portfolio.holdings) {
                JSONObject row = holding(holding);
                rows.put(row);
                value += row.optDouble("value", 0);
                dayChange += row.optDouble("dayGain", 0);
                positions.merge(row.getString("prefixedTicker"), 1, Integer::sum);
            }
            JSONObject p = totals(new JSONObject(), value, dayChange, portfolio.cash)
                    .put("id", portfolio.id).put("name", portfolio.name)
                    .put("sourceDisplayName", portfolio.sourceDisplayName)
                    .put("marginBalance", 0).put("shortBalance", 0).put("holdings", rows);
            portfolios.put(p);
            total += value;
            change += dayChange;
            cash += portfolio.cash;
        }
        JSONArray watchlists = new JSONArray();
        for (BackendState.Watchlist watchlist : user.watchlists) {
            JSONArray rows = new JSONArray();
            for (BackendState.Watched watched : watchlist.entries) {
                JSONObject row = stock(watched.prefixedTicker).put("addedOn", watched.addedOn);
                number(row, "priceWhenAdded", watched.priceWhenAdded);
                rows.put(row);
                positions.putIfAbsent(row.getString("prefixedTicker"), -1);
            }
            watchlists.put(new JSONObject().put("id", watchlist.id).put("name", watchlist.name).put("holdings", rows));
        }
        return new JSONObject().put("portfolios", portfolios).put("watchlists", watchlists)
                .put("positions", new JSONObject(positions))
                .put("performance", totals(new JSONObject(), total, change, cash).put("yTotalValue", round(total - change)));
    }

    private static JSONObject totals(JSONObject object, double total, double change, double cash) throws Exception {
        double yesterday = total - change;
        return object.put("totalBalance", round(total)).put("todaysChange", round(change))
                .put("todaysChangePercent", yesterday > 0 ? round(change / yesterday * 100) : 0)
                .put("cashBalance", round(cash));
    }

    /** A portfolio row: the stock's quote with the position's units, cost and value. */
    static JSONObject holding(BackendState.Holding holding) throws Exception {
        JSONObject row = stock(holding.prefixedTicker);
        MarketTable.Security security = MarketTable.find(row.getString("prefixedTicker"));
        row.put("units", holding.units).put("costBasis", round(holding.costBasis)).put("unitCostCurrency", "USD");
        if (holding.units != 0) {
            number(row, "unitCost", holding.costBasis / holding.units);
        }
        if (security != null) {
            double value = holding.units * security.price;
            row.put("value", round(value)).put("gain", round(value - holding.costBasis))
                    .put("dayGain", round(holding.units * security.changeNet()));
            if (holding.costBasis > 0) {
                row.put("gainPercent", round((value - holding.costBasis) / holding.costBasis * 100));
            }
        }
        return row;
    }

    /** The quote fields of a ticker; a ticker the table does not know has no price. */
    static JSONObject stock(String prefixedTicker) throws Exception {
        MarketTable.Security security = MarketTable.find(prefixedTicker);
        JSONObject row = new JSONObject();
        if (security == null) {
            return row.put("prefixedTicker", prefixedTicker)
                    .put("ticker", prefixedTicker.substring(prefixedTicker.indexOf(':') + 1));
        }
        return row.put("prefixedTicker", security.prefixedTicker).put("ticker", security.ticker())
                .put("name", security.name).put("price", security.price)
                .put("changeNet", round(security.changeNet())).put("changePercent", round(security.changePercent()))
                .put("tradeTime", tradeTime()).put("tradeTimeFormatted", tradeTime("h:mma z"))
                .put("industries", new JSONArray().put(security.industry))
                .put("quoteType", "Bonds".equals(security.assetClass) || security.industry.endsWith("Fund") ? "ETF" : "EQUITY");
    }

    /** The plain tickers (no exchange prefix) of the user's holdings and watched stocks. */
    static Set<String> simpleTickers(BackendState.User user) {
        Set<String> tickers = new LinkedHashSet<>();
        for (BackendState.Portfolio portfolio : user.portfolios) {
            for (BackendState.Holding holding : portfolio.holdings) {
                tickers.add(holding.prefixedTicker.substring(holding.prefixedTicker.indexOf(':') + 1));
            }
        }
        for (BackendState.Watchlist watchlist : user.watchlists) {
            for (BackendState.Watched watched : watchlist.entries) {
                tickers.add(watched.prefixedTicker.substring(watched.prefixedTicker.indexOf(':') + 1));
            }
        }
        return tickers;
    }

    /**
     * News about any of the tickers, newest first: only items published before {@code dateTo} and
     * after {@code dateFrom} when given ("yyyy-MM-dd HH:mm:ss", a zone after it is ignored).
     */
    static JSONArray news(Set<String> tickers, String dateTo, String dateFrom, int limit) throws Exception {
        List<MarketTable.NewsItem> items = new ArrayList<>(MarketTable.NEWS);
        items.addAll(MarketTable.OLDER_NEWS);
        items.sort(Comparator.comparing((MarketTable.NewsItem item) -> item.published).reversed());
        JSONArray news = new JSONArray();
        for (MarketTable.NewsItem item : items) {
            if (news.length() >= limit || item.tickers.stream().noneMatch(tickers::contains)
                    || dateTo != null && item.published.compareTo(dateOnly(dateTo)) >= 0
                    || dateFrom != null && item.published.compareTo(dateOnly(dateFrom)) <= 0) {
                continue;
            }
            JSONObject topics = new JSONObject();
            for (String ticker : item.tickers) {
                topics.put("t" + topics.length(), new JSONObject().put("ticker", ticker));
            }
            news.put(new JSONObject().put("articleID", item.articleId).put("headline", item.headline)
                    .put("url", item.url).put("publicationName", item.publication)
                    .put("datePublished", item.published + " GMT").put("datePublishedRaw", item.published)
                    .put("excerpt", item.excerpt).put("tier", 1).put("topics", topics));
        }
        return news;
    }

    private static String dateOnly(String date) {
        return date.length() > 19 ? date.substring(0, 19) : date;
    }

    /** Today's close in New York, "yyyy-MM-dd HH:mm:ss z" as the tearsheet header reads it. */
    private static String tradeTime() {
        return tradeTime("yyyy-MM-dd HH:mm:ss z");
    }

    /** Today's close in New York in the given pattern ("h:mma z": "4:00PM EDT"). */
    private static String tradeTime(String pattern) {
        // Trade time here is always today at 4:00 PM New York time, even before the close or on
        // days the market is shut, unlike the servers' quotes, which carry the time of the actual
        // last trade.
        return java.time.ZonedDateTime.now(java.time.ZoneId.of("America/New_York")).withHour(16).withMinute(0)
                .withSecond(0).withNano(0).format(DateTimeFormatter.ofPattern(pattern, java.util.Locale.US));
    }

    static void number(JSONObject object, String key, double value) throws Exception {
        if (!Double.isNaN(value) && !Double.isInfinite(value)) {
            object.put(key, round(value));
        }
    }

    static double round(double value) {
        return Math.round(value * 100) / 100.0;
    }
}
