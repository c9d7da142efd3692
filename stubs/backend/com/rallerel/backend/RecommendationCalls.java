// Replacement for the app's backend (its servers can't be had here): the advice a user's
// portfolios call for, worked out from their holdings and the market table, and the call that
// dismisses or restores one.
package com.rallerel.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

class RecommendationCalls {

    static void register(ReplacementBackend backend) {
        PortfolioCalls.section(backend, "recommendationsdata",
                (request, args, response) -> response.put("recommendationsdata", advices(request.requireUser())));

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
     * bonds held, over 20% of the balance in cash. Dismissed ones are sent hidden.
     */
    static JSONArray advices(BackendState.User user) throws Exception {
        Map<String, Double> sectors = new LinkedHashMap<>();
        double invested = 0, bonds = 0, cash = 0;
        for (BackendState.Portfolio portfolio : user.portfolios) {
            cash += portfolio.cash;
            for (BackendState.Holding holding : portfolio.holdings) {
                MarketTable.Security security = MarketTable.find(holding.prefixedTicker);
                if (security != null) {
                    double value = holding.units * security.price;
                    invested += value;
                    sectors.merge(security.industry, value, Double::sum);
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
                advices.put(advice(user, "concentration-" + sector.getKey(), "PRODUCT_DIVERSIFY",
                        Math.round(share * 100) + "% of your portfolio is in " + sector.getKey(),
                        "Diversify", "A single sector makes up most of your holdings; a broad fund spreads the risk.")
                        .put("recommendedProducts", new JSONArray().put(product("NYSEARCA:VEU"))));
            }
        }
        if (invested > 0 && bonds == 0) {
            advices.put(advice(user, "no-bonds", "PRODUCT_BONDS", "Your portfolio holds no bonds", "Add bonds",
                    "Bonds steady a portfolio when stocks fall.")
                    .put("recommendedProducts", new JSONArray().put(product("NYSEARCA:BND"))));
        }
        if (cash > 0.2 * (cash + invested)) {
            advices.put(advice(user, "idle-cash", "ADVISOR_CASH",
                    Math.round(cash / (cash + invested) * 100) + "% of your balance sits in cash", "Talk to an advisor",
                    "Cash earns little; an advisor can help you put it to work.").put("hasAdvisorSolution", true));
        }
        return advices;
    }

    private static JSONObject advice(BackendState.User user, String problem, String type, String headline,
            String button, String description) throws Exception {
        return new JSONObject().put("recommendationGroupType", type).put("problemID", problem)
                .put("problemType", type).put("recommendationId", problem).put("headline", headline)
                .put("tagline", headline).put("button", button).put("description", description)
                .put("isHidden", user.adviceStates.getOrDefault(problem, 1) == 2 ? 1 : 0)
                .put("trackingID", problem).put("trackingType", type).put("visuals", new JSONArray());
    }

    private static JSONObject product(String prefixedTicker) throws Exception {
        MarketTable.Security security = MarketTable.find(prefixedTicker);
        return new JSONObject().put("ticker", security.prefixedTicker).put("name", security.name)
                .put("highlightLabel", "Dividend yield")
                .put("highlight", PortfolioCalls.round(security.annualDividend / security.price * 100) + "%")
                .put("trackingID", security.ticker()).put("trackingType", "product");
    }
}
