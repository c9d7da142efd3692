// Replacement for the app's backend (its servers can't be had here): the advice a user's
// portfolios call for, worked out from their holdings, the market table and the brokerage table,
// and the call that dismisses or restores one.
package com.rallerel.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class RecommendationCalls {

    static void register(ReplacementBackend backend) {
        String logoHost = BrokerageCalls.logoHost(backend);
        PortfolioCalls.section(backend, "recommendationsdata",
                (request, args, response) -> response.put("recommendationsdata", advices(request.requireUser(), logoHost)));

        backend.route("/portfolio/api/recommendations/updateproblemstate", request -> {
            BackendState.User user = request.requireUser();
            String problem = request.param("problemID");
            if (problem == null || !("1".equals(request.param("state")) || "2".equals(request.param("state")))) {
                throw new ReplacementBackend.HttpError(400, "problemID and a state of 1 or 2 are needed.");
            }
            user.adviceStates.put(problem, Integer.parseInt(request.param("state")));
            return new JSONObject().put("success", true);
        });
    }

    /**
     * One advice for each problem found: a sector making up over 40% of the invested value, no
     * bonds held, over 20% of the balance in cash, a synced portfolio at a brokerage that costs
     * more than others for its trades. Dismissed ones are sent hidden. Each carries a bar chart of
     * the figures behind it (as "chart" and as its one visual); a fund advice compares the
     * recommended fund with the largest holding concerned ("current"). Brokerage logos come from
     * logoHost, as in the brokerage list.
     */
    static JSONArray advices(BackendState.User user, String logoHost) throws Exception {
        Map<String, Double> sectors = new LinkedHashMap<>();
        Map<String, Double> classes = new LinkedHashMap<>();
        double invested = 0, bonds = 0, cash = 0;
        for (BackendState.Portfolio portfolio : user.portfolios) {
            cash += portfolio.cash;
            for (BackendState.Holding holding : portfolio.holdings) {
                MarketTable.Security security = MarketTable.find(holding.prefixedTicker);
                if (security != null) {
                    double value = holding.units * security.price;
                    invested += value;
                    sectors.merge(security.industry, value, Double::sum);
                    classes.merge(security.assetClass, value, Double::sum);
                    if ("Bonds".equals(security.assetClass)) {
                        bonds += value;
                    }
                }
            }
        }
        JSONArray advices = new JSONArray();
        for (Map.Entry<String, Double> sector : sectors.entrySet()) {
            double share = sector.getValue() / invested;
            if (share > 0.4) {
                withChart(advice(user, "concentration-" + sector.getKey(), "PRODUCT_DIVERSIFY",
                        Math.round(share * 100) + "% of your portfolio is in " + sector.getKey(),
                        "Diversify", "A single sector makes up most of your holdings; a broad fund spreads the risk.")
                        .put("recommendedProducts", new JSONArray().put(product("NYSEARCA:VEU")))
                        .put("current", product(largestHolding(user, sector.getKey()))), sectors, invested, advices);
            }
        }
        if (invested > 0 && bonds == 0) {
            withChart(advice(user, "no-bonds", "PRODUCT_BONDS", "Your portfolio holds no bonds", "Add bonds",
                    "Bonds steady a portfolio when stocks fall.")
                    .put("recommendedProducts", new JSONArray().put(product("NYSEARCA:BND")))
                    .put("current", product(largestHolding(user, null))), classes, invested, advices);
        }
        if (cash > 0.2 * (cash + invested)) {
            Map<String, Double> balance = new LinkedHashMap<>();
            balance.put("Cash", cash);
            balance.put("Invested", invested);
            withChart(advice(user, "idle-cash", "ADVISOR_CASH",
                    Math.round(cash / (cash + invested) * 100) + "% of your balance sits in cash", "Talk to an advisor",
                    "Cash earns little; an advisor can help you put it to work.").put("hasAdvisorSolution", true),
                    balance, cash + invested, advices);
        }
        for (BackendState.Portfolio portfolio : user.portfolios) {
            for (BackendState.Source source : user.sources) {
                if (source.id.equals(portfolio.sourceId)) {
                    brokerageAdvice(user, portfolio, BrokerageTable.BROKERAGES.get(source.brokerageId), logoHost, advices);
                }
            }
        }
        return advices;
    }

    /**
     * The brokerages that would cost less than the portfolio's own for a year of its trading
     * (four trades a year per holding, plus the yearly fee), most saving first.
     */
    private static void brokerageAdvice(BackendState.User user, BackendState.Portfolio portfolio,
            BrokerageTable.Brokerage current, String logoHost, JSONArray advices) throws Exception {
        int trades = 4 * portfolio.holdings.size();
        double currentCost = yearlyCost(current, trades);
        List<BrokerageTable.Brokerage> cheaper = new ArrayList<>();
        Map<String, Double> costs = new LinkedHashMap<>();
        costs.put(current.name, currentCost);
        for (BrokerageTable.Brokerage brokerage : BrokerageTable.BROKERAGES.values()) {
            if (yearlyCost(brokerage, trades) < currentCost) {
                cheaper.add(brokerage);
            }
        }
        if (cheaper.isEmpty()) {
            return;
        }
        cheaper.sort(Comparator.comparingDouble(brokerage -> yearlyCost(brokerage, trades)));
        JSONArray recommended = new JSONArray();
        for (BrokerageTable.Brokerage brokerage : cheaper) {
            recommended.put(brokerage(brokerage, trades, currentCost, logoHost));
            costs.put(brokerage.name, yearlyCost(brokerage, trades));
        }
        double saving = currentCost - yearlyCost(cheaper.get(0), trades);
        withChart(advice(user, "fees-" + portfolio.id, "BROKERAGE_FEES",
                "You could save " + dollars(saving) + " a year in brokerage fees", "Save on fees",
                "Your " + portfolio.name + " account at " + current.name + " costs about " + dollars(currentCost)
                        + " a year for <em>" + trades + " trades</em> and its account fee.")
                .put("recommendedBrokerages", recommended).put("current", brokerage(current, trades, currentCost, logoHost))
                .put("brokerageURL", cheaper.get(0).accountOpenUrl()), costs, currentCost, advices);
    }

    private static double yearlyCost(BrokerageTable.Brokerage brokerage, int trades) {
        return brokerage.tradeFee * trades + brokerage.yearlyFee;
    }

    private static JSONObject brokerage(BrokerageTable.Brokerage brokerage, int trades, double currentCost, String logoHost)
            throws Exception {
        String fee = dollars(brokerage.tradeFee);
        String saving = dollars(currentCost - yearlyCost(brokerage, trades));
        return new JSONObject().put("name", brokerage.name).put("logoURL", BrokerageCalls.logo(brokerage, logoHost))
                .put("highlightLabel", "Trade fee").put("highlight", fee)
                .put("secondaryLabel", "Yearly savings").put("secondary", "<b>" + saving + "</b>")
                .put("specialOffers", brokerage.specialOffer).put("accountOpenURL", brokerage.accountOpenUrl())
                .put("main", new JSONArray().put(row("Trade fee", fee)).put(row("Yearly savings", saving)))
                .put("detail", new JSONArray().put(row("Trade fee", fee))
                        .put(row("Yearly account fee", dollars(brokerage.yearlyFee)))
                        .put(row("Cost of " + trades + " trades a year", dollars(yearlyCost(brokerage, trades)))))
                .put("estimatedFee", dollars(yearlyCost(brokerage, trades))).put("savings", saving)
                .put("trackingID", brokerage.id).put("trackingType", "brokerage");
    }

    /** The prefixed ticker of the user's largest holding, of a sector or of all. */
    private static String largestHolding(BackendState.User user, String sector) {
        String largest = null;
        double largestValue = -1;
        for (BackendState.Portfolio portfolio : user.portfolios) {
            for (BackendState.Holding holding : portfolio.holdings) {
                MarketTable.Security security = MarketTable.find(holding.prefixedTicker);
                if (security != null && (sector == null || sector.equals(security.industry))
                        && holding.units * security.price > largestValue) {
                    largest = security.prefixedTicker;
                    largestValue = holding.units * security.price;
                }
            }
        }
        return largest;
    }

    /**
     * Adds the advice with a bar chart of the values (each as a share of the total) as its chart
     * and its one visual. The app puts the visual inside a javascript string in single quotes,
     * so the markup has none.
     */
    private static void withChart(JSONObject advice, Map<String, Double> values, double total, JSONArray advices)
            throws Exception {
        StringBuilder svg = new StringBuilder("<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"300\" height=\"")
                .append(24 * values.size()).append("\">");
        int y = 0;
        for (Map.Entry<String, Double> value : values.entrySet()) {
            long width = Math.round(value.getValue() / total * 140);
            svg.append("<text x=\"0\" y=\"").append(y + 16).append("\" font-size=\"12\">")
                    .append(value.getKey().replace("'", "")).append("</text><rect x=\"110\" y=\"").append(y + 4)
                    .append("\" width=\"").append(width).append("\" height=\"16\" fill=\"#8D7067\"/><text x=\"")
                    .append(115 + width).append("\" y=\"").append(y + 16).append("\" font-size=\"12\">")
                    .append(Math.round(value.getValue() / total * 100)).append("%</text>");
            y += 24;
        }
        svg.append("</svg>");
        advices.put(advice.put("chart", svg.toString()).put("visuals", new JSONArray().put(svg.toString())));
    }

    private static JSONObject advice(BackendState.User user, String problem, String type, String headline,
            String button, String description) throws Exception {
        return new JSONObject().put("recommendationGroupType", type).put("problemID", problem)
                .put("problemType", type).put("recommendationId", problem).put("headline", headline)
                .put("tagline", headline).put("button", button).put("description", description)
                .put("isHidden", user.adviceStates.getOrDefault(problem, 1) == 2 ? 1 : 0)
                .put("trackingID", problem).put("trackingType", type).put("visuals", new JSONArray());
    }

    /**
     * A fund (or stock) as the advice shows it: dividend yield and last year's return as its two
     * main figures, and in detail its class, beta, Sharpe ratio and RalleRel score.
     */
    private static JSONObject product(String prefixedTicker) throws Exception {
        MarketTable.Security security = MarketTable.find(prefixedTicker);
        String yield = percent(security.annualDividend / security.price * 100);
        String yearReturn = percent(yearReturn(security));
        return new JSONObject().put("ticker", security.prefixedTicker).put("name", security.name)
                .put("highlightLabel", "Dividend yield").put("highlight", yield)
                .put("secondaryLabel", "1yr Return").put("secondary", yearReturn)
                .put("main", new JSONArray().put(row("Dividend yield", yield)).put(row("1yr Return", yearReturn)))
                .put("detail", new JSONArray().put(row("Classification", security.assetClass + ", " + security.industry))
                        .put(row("Dividend yield", yield)).put(row("1yr Return", yearReturn))
                        .put(row("Beta", String.valueOf(MarketTable.BETAS.get(security.prefixedTicker))))
                        .put(row("Sharpe Ratio", String.valueOf(PortfolioCalls.round(sharpeRatio(security)))))
                        .put(row("RalleRel Score", String.valueOf(score(security)))))
                .put("trackingID", security.ticker()).put("trackingType", "product");
    }

    private static double yearReturn(MarketTable.Security security) {
        double[] closes = MarketTable.closes(security.prefixedTicker, 253);
        return (closes[closes.length - 1] / closes[0] - 1) * 100;
    }

    /** Last year's excess return over 1% a year, per unit of the yearly volatility of daily returns. */
    static double sharpeRatio(MarketTable.Security security) {
        double[] closes = MarketTable.closes(security.prefixedTicker, 253);
        double sum = 0, squares = 0;
        int days = closes.length - 1;
        for (int day = 1; day <= days; day++) {
            double change = closes[day] / closes[day - 1] - 1;
            sum += change;
            squares += change * change;
        }
        double mean = sum / days;
        double volatility = Math.sqrt(squares / days - mean * mean) * Math.sqrt(252);
        return (mean * 252 - 0.01) / volatility;
    }

    /** The share (0-100) of the market table's other securities with a lower Sharpe ratio. */
    static long score(MarketTable.Security security) {
        int lower = 0;
        for (MarketTable.Security other : MarketTable.SECURITIES.values()) {
            if (other != security && sharpeRatio(other) < sharpeRatio(security)) {
                lower++;
            }
        }
        return Math.round(100.0 * lower / (MarketTable.SECURITIES.size() - 1));
    }

    private static JSONObject row(String label, String value) throws Exception {
        return new JSONObject().put("label", label).put("value", value);
    }

    private static String percent(double value) {
        return String.format(java.util.Locale.US, "%.2f%%", value);
    }

    private static String dollars(double value) {
        return String.format(java.util.Locale.US, "$%,.2f", value);
    }
}
