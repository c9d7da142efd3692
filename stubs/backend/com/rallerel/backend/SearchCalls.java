// Replacement for the app's backend (its servers can't be had here): the live ticker search over
// the market table's securities and indices.
package com.rallerel.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

class SearchCalls {

    static void register(ReplacementBackend backend) {
        backend.route("/livesearch/", request -> {
            String query = request.param("q") == null ? "" : request.param("q").trim().toLowerCase();
            int limit = request.param("limit") == null ? 10 : Integer.parseInt(request.param("limit"));
            List<MarketTable.Security> all = new ArrayList<>(MarketTable.SECURITIES.values());
            all.addAll(MarketTable.INDICES.values());
            JSONArray results = new JSONArray();
            // Tickers starting with the query first, then names containing it.
            for (int pass = 0; pass < 2; pass++) {
                for (MarketTable.Security security : all) {
                    boolean tickerMatch = security.ticker().toLowerCase().startsWith(query);
                    boolean match = pass == 0 ? tickerMatch : !tickerMatch && security.name.toLowerCase().contains(query);
                    if (!query.isEmpty() && match && results.length() < limit) {
                        results.put(new JSONObject().put("prefixedTicker", security.prefixedTicker)
                                .put("title", security.name));
                    }
                }
            }
            return new JSONObject().put("ResultSet", new JSONObject().put("Result", results));
        });
    }
}
