// Replacement for the app's backend (its servers can't be had here): the analytics of a user's
// portfolios (risk, allocations, dividends), the performance and stock chart data from the market
// table's price history, the chart files the app downloads, and a plain chart-image renderer.
package com.rallerel.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Answers the analytics, performance and stock-chart sections through PortfolioCalls.section,
 * serves chart files read from disk relative to the working directory, and renders each chart
 * asked of /webkit as a one-colour PNG, Base64-encoded under its key. Values come from the users'
 * portfolios in the shared state, priced by MarketTable; series dates are laid out backward from
 * today over weekdays only, so the last point is today or the latest weekday.
 */
class AnalyticsCalls {

    /** Beta ranges of the risk chart: [min, max). */
    private static final double[][] BETA_RANGES = {{0, 0.5}, {0.5, 0.8}, {0.8, 1.0}, {1.0, 1.2}, {1.2, 1.5}, {1.5, 3}};
    /** Zoom levels of the performance chart and the trading days each spans. */
    private static final Map<String, Integer> PERF_ZOOMS = new LinkedHashMap<>();

    static {
        PERF_ZOOMS.put("3d", 3);
        PERF_ZOOMS.put("1m", 21);
        PERF_ZOOMS.put("3m", 63);
        PERF_ZOOMS.put("1y", 252);
    }

    static void register(ReplacementBackend backend) {
        BackendState state = backend.state;

        PortfolioCalls.section(backend, "analyticsdata",
                (request, args, response) -> response.put("analyticsdata", analytics(request.requireUser(), state)));
        PortfolioCalls.section(backend, "performancechartdata", (request, args, response) -> {
            String index = args.optString("prefixedTickers", "INDEX:SPX");
            response.put("performancechartdata", performance(request.requireUser(), index));
        });
        PortfolioCalls.section(backend, "stockchartdata", (request, args, response) -> {
            String ticker = args.optString("prefixedTickers");
            int days = tradingDays(LocalDate.parse(args.optString("from", LocalDate.now().toString())),
                    LocalDate.parse(args.optString("to", LocalDate.now().toString())));
            JSONArray points = new JSONArray();
            // days+1 closes give days steps; from equal to to gives 0 days and an empty list.
            double[] closes = MarketTable.closes(ticker, days + 1);
            if (closes != null && days > 0) {
                points = series(closes, 1, false);
            }
            response.put("stockchartdata", new JSONObject().put("data", new JSONObject().put(ticker, points)));
        });

        // The chart script, style and page the overview names under versions.charting.
        backend.route("/charts/Charting.js", request -> file("src/main/assets/charts/Charting.js"));
        backend.route("/charts/performanceChart.css", request -> file("stubs/backend/charts/performanceChart.css"));
        backend.route("/charts/performance.html", request -> file("stubs/backend/charts/performance.html"));

        // The chart-image renderer: one plain image of the asked size for each chart asked.
        backend.route("/webkit", request -> {
            JSONArray run = new JSONObject(request.body).getJSONArray("run");
            JSONObject images = new JSONObject();
            for (int i = 0; i < run.length(); i++) {
                JSONObject chart = run.getJSONObject(i);
                int width = Math.max(1, chart.optInt("width", 100));
                int height = Math.max(1, chart.optInt("height", 100));
                images.put(chart.getString("key"),
                        Base64.getEncoder().encodeToString(png(width, height, chart.getString("key").hashCode() & 0xffffff)));
            }
            return images;
        });
    }

    private static String file(String path) throws Exception {
        return new String(Files.readAllBytes(Path.of(path)), StandardCharsets.UTF_8);
    }

    /** Weekdays after {@code from} up to {@code to}. */
    static int tradingDays(LocalDate from, LocalDate to) {
        int days = 0;
        // Counts from the day after from: Friday to the next Monday gives 1 (the Monday only).
        for (LocalDate day = from.plusDays(1); !day.isAfter(to); day = day.plusDays(1)) {
            if (day.getDayOfWeek() != DayOfWeek.SATURDAY && day.getDayOfWeek() != DayOfWeek.SUNDAY) {
                days++;
            }
        }
        return days;
    }

    /** Points [date, value] of the values, the last one today, one trading day apart. */
    private static JSONArray series(double[] values, double base, boolean percent) throws Exception {
        JSONArray points = new JSONArray();
        LocalDate day = LocalDate.now();
        List<String> dates = new ArrayList<>();
        while (dates.size() < values.length) {
            if (day.getDayOfWeek() != DayOfWeek.SATURDAY && day.getDayOfWeek() != DayOfWeek.SUNDAY) {
                dates.add(0, day.toString());
            }
            day = day.minus(1, ChronoUnit.DAYS);
        }
        for (int i = 0; i < values.length; i++) {
            double value = percent ? (values[i] / base - 1) * 100 : values[i];
            points.put(new JSONArray().put(dates.get(i)).put(PortfolioCalls.round(value)));
        }
        return points;
    }

    /**
     * The user's performance (percent since the start of each zoom level) and account value over
     * the chart's zoom levels, with the index the performance is compared with.
     */
    static JSONObject performance(BackendState.User user, String index) throws Exception {
        // 253 closes cover the longest zoom, 1y's 252 trading days, plus the starting day each
        // window needs.
        int days = 253;
        double[] values = new double[days];
        for (BackendState.Portfolio portfolio : user.portfolios) {
            for (int d = 0; d < days; d++) {
                values[d] += portfolio.cash;
            }
            for (BackendState.Holding holding : portfolio.holdings) {
                double[] closes = MarketTable.closes(holding.prefixedTicker, days);
                for (int d = 0; closes != null && d < days; d++) {
                    values[d] += holding.units * closes[d];
                }
            }
        }
        // The full-screen chart names the NASDAQ Composite by its other symbol.
        double[] indexCloses = MarketTable.closes("INDEX:IXIC".equals(index) ? "INDEX:NASX" : index, days);
        JSONObject perf = new JSONObject(), account = new JSONObject(), compared = new JSONObject();
        for (Map.Entry<String, Integer> zoom : PERF_ZOOMS.entrySet()) {
            // For 1m the window is the last 22 values, indexes 231 to 252; percent is against
            // window[0], so a zero start gives no perf series.
            double[] window = java.util.Arrays.copyOfRange(values, days - zoom.getValue() - 1, days);
            perf.put(zoom.getKey(), window[0] > 0 ? series(window, window[0], true) : new JSONArray());
            account.put(zoom.getKey(), series(window, 1, false));
            if (indexCloses != null) {
                double[] indexWindow = java.util.Arrays.copyOfRange(indexCloses, days - zoom.getValue() - 1, days);
                compared.put(zoom.getKey(), series(indexWindow, indexWindow[0], true));
            }
        }
        return new JSONObject().put("perf", perf).put("account", account)
                .put("index", compared.put("prefixedTicker", index));
    }

    /** Risk, geographic and asset allocation and dividends of the user's holdings. */
    static JSONObject analytics(BackendState.User user, BackendState state) throws Exception {
        Map<String, Double> regions = new LinkedHashMap<>();
        Map<String, String> regionNames = new LinkedHashMap<>();
        double invested = 0, dividends = 0;
        for (BackendState.Portfolio portfolio : user.portfolios) {
            for (BackendState.Holding holding : portfolio.holdings) {
                MarketTable.Security security = MarketTable.find(holding.prefixedTicker);
                if (security != null) {
                    double value = holding.units * security.price;
                    invested += value;
                    dividends += holding.units * security.annualDividend;
                    regions.merge(security.region, value, Double::sum);
                    regionNames.put(security.region, security.regionName);
                }
            }
        }
        JSONArray geo = new JSONArray();
        for (Map.Entry<String, Double> region : regions.entrySet()) {
            geo.put(new JSONObject().put("name", region.getKey()).put("longName", regionNames.get(region.getKey()))
                    .put("percent", invested > 0 ? region.getValue() / invested : 0));
        }

        // Asset allocation: the user's, then the average over every user who holds something.
        JSONArray assetData = new JSONArray().put(new JSONObject().put("name", "You")
                .put("series", new JSONArray().put(allocation(assetClasses(user)))));
        Map<String, Double> everyone = new LinkedHashMap<>();
        int holders = 0;
        double[] users = new double[BETA_RANGES.length];
        for (BackendState.User other : state.users()) {
            Map<String, Double> classes = assetClasses(other);
            if (!classes.isEmpty()) {
                holders++;
                classes.forEach((name, share) -> everyone.merge(name, share, Double::sum));
                users[range(beta(other))]++;
            }
        }
        for (Map.Entry<String, Double> share : everyone.entrySet()) {
            share.setValue(share.getValue() / holders);
        }
        assetData.put(new JSONObject().put("name", "Average").put("series", new JSONArray().put(allocation(everyone))));

        JSONArray ranges = new JSONArray();
        for (int i = 0; i < BETA_RANGES.length; i++) {
            ranges.put(new JSONObject().put("min", BETA_RANGES[i][0]).put("max", BETA_RANGES[i][1])
                    .put("percent", holders > 0 ? users[i] / holders : 0));
        }
        double beta = beta(user);

        JSONArray series = new JSONArray(), labels = new JSONArray();
        LocalDate quarter = LocalDate.now().minusMonths(12);
        for (int i = 0; i < 4; i++, quarter = quarter.plusMonths(3)) {
            series.put(PortfolioCalls.round(dividends / 4));
            // Quarter from the month: August gives (8-1)/3+1 = Q3.
            labels.put("Q" + ((quarter.getMonthValue() - 1) / 3 + 1) + " '" + String.valueOf(quarter.getYear()).substring(2));
        }
        return new JSONObject()
                .put("risk", new JSONObject().put("beta", PortfolioCalls.round(beta)).put("index", range(beta)).put("ranges", ranges))
                .put("geographicAllocation", new JSONObject().put("data", geo))
                .put("assetAllocation", new JSONObject().put("data", assetData))
                .put("dividends", new JSONObject().put("yield", invested > 0 ? PortfolioCalls.round(dividends / invested * 100) : 0)
                        .put("currentProjectedComponent", PortfolioCalls.round(dividends / 4))
                        .put("series", series).put("labels", labels));
    }

    private static JSONArray allocation(Map<String, Double> shares) throws Exception {
        JSONArray rows = new JSONArray();
        for (Map.Entry<String, Double> share : shares.entrySet()) {
            rows.put(new JSONObject().put("label", share.getKey()).put("value", share.getValue()));
        }
        return rows;
    }

    /** Share of the user's balance in each asset class (cash included); empty without a balance. */
    private static Map<String, Double> assetClasses(BackendState.User user) {
        Map<String, Double> classes = new LinkedHashMap<>();
        double total = 0;
        for (BackendState.Portfolio portfolio : user.portfolios) {
            if (portfolio.cash > 0) {
                classes.merge("Cash", portfolio.cash, Double::sum);
                total += portfolio.cash;
            }
            for (BackendState.Holding holding : portfolio.holdings) {
                MarketTable.Security security = MarketTable.find(holding.prefixedTicker);
                if (security != null) {
                    classes.merge(security.assetClass, holding.units * security.price, Double::sum);
                    total += holding.units * security.price;
                }
            }
        }
        for (Map.Entry<String, Double> share : classes.entrySet()) {
            share.setValue(share.getValue() / total);
        }
        return classes;
    }

    /** Value-weighted beta of the user's holdings (cash has none). */
    static double beta(BackendState.User user) {
        double value = 0, weighted = 0;
        for (BackendState.Portfolio portfolio : user.portfolios) {
            for (BackendState.Holding holding : portfolio.holdings) {
                MarketTable.Security security = MarketTable.find(holding.prefixedTicker);
                if (security != null) {
                    value += holding.units * security.price;
                    weighted += holding.units * security.price * MarketTable.BETAS.getOrDefault(security.prefixedTicker, 1.0);
                }
            }
        }
        return value > 0 ? weighted / value : 0;
    }

    private static int range(double beta) {
        for (int i = 0; i < BETA_RANGES.length; i++) {
            // A beta of 0.9 falls in index 2, [0.8, 1.0); a beta of 3 or more also lands in the
            // last range.
            if (beta < BETA_RANGES[i][1]) {
                return i;
            }
        }
        return BETA_RANGES.length - 1;
    }

    /** A PNG of one colour. */
    static byte[] png(int width, int height, int rgb) throws Exception {
        // Each scanline is a filter byte 0 then width RGB triples: 2x2 gives 2*(1+6) = 14 bytes.
        byte[] raw = new byte[height * (1 + width * 3)];
        for (int y = 0, i = 0; y < height; y++) {
            raw[i++] = 0;
            for (int x = 0; x < width; x++) {
                raw[i++] = (byte) (rgb >> 16);
                raw[i++] = (byte) (rgb >> 8);
                raw[i++] = (byte) rgb;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream compressed = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        while (!deflater.finished()) {
            compressed.write(buffer, 0, deflater.deflate(buffer));
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        // IHDR: bit depth 8, colour type 2 (truecolour RGB), then compression, filter and
        // interlace all 0.
        chunk(png, "IHDR", java.nio.ByteBuffer.allocate(13).putInt(width).putInt(height)
                .put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0).array());
        chunk(png, "IDAT", compressed.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    /**
     * Length, type, data, then a CRC-32 over type and data only, as PNG chunks require.
     */
    private static void chunk(ByteArrayOutputStream png, String type, byte[] data) throws Exception {
        png.write(java.nio.ByteBuffer.allocate(4).putInt(data.length).array());
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(StandardCharsets.US_ASCII));
        crc.update(data);
        png.write(type.getBytes(StandardCharsets.US_ASCII));
        png.write(data);
        png.write(java.nio.ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
