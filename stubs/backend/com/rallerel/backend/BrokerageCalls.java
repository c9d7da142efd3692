// Replacement for the app's backend (its servers can't be had here): the brokerage list and its
// logos, linking a brokerage account (login, security questions, the sync the app polls, a new
// login, an update, deleting it), and the user's manual portfolios, on the state the server keeps.
package com.rallerel.backend;

import com.rallerel.backend.BackendState.Portfolio;
import com.rallerel.backend.BackendState.Source;
import com.rallerel.backend.BackendState.User;
import com.rallerel.backend.BrokerageTable.Brokerage;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

class BrokerageCalls {

    /** The steps of a sync, one a status poll. */
    static final String[] STEPS = {"connecting", "finding", "downloading", "analyzing"};

    static void register(ReplacementBackend backend) {
        BackendState state = backend.state;
        String logoHost = logoHost(backend);

        for (Brokerage brokerage : BrokerageTable.BROKERAGES.values()) {
            backend.route("/logos/" + brokerage.id + ".png", request -> AnalyticsCalls.png(60, 30, Integer.parseInt(brokerage.logoColour, 16)));
        }

        backend.dataSection("brokeragelist", (request, arguments) -> {
            request.requireUser();
            JSONObject options = arguments instanceof JSONObject ? (JSONObject) arguments : new JSONObject();
            List<Brokerage> shown = new ArrayList<>();
            for (Brokerage brokerage : BrokerageTable.BROKERAGES.values()) {
                if (!(brokerage.beta && "1".equals(options.optString("hideBetaBrokerages")))
                        && !(!brokerage.accountNumberAlias.isEmpty() && "1".equals(options.optString("hideAccountNumBrokerages")))) {
                    shown.add(brokerage);
                }
            }
            JSONArray list = new JSONArray();
            for (int i = 0; i < Math.min(options.optInt("numTopBrokeragesPrepend"), shown.size()); i++) {
                list.put(json(shown.get(i), logoHost));
            }
            for (Brokerage brokerage : shown) {
                list.put(json(brokerage, logoHost));
            }
            return new JSONObject().put("brokeragelist", list);
        });

        backend.route("/account/api/source/add", request -> {
            User user = request.requireUser();
            Brokerage brokerage = BrokerageTable.BROKERAGES.get(request.param("brokerageId"));
            if (brokerage == null) {
                return loginError("That brokerage can't be linked.");
            }
            if (brokerage.login(request.param("userName"), request.param("password"), request.param("accountNumber")) == null) {
                return loginError(refusal(brokerage));
            }
            Source source = new Source(state.newId(), brokerage.id);
            setLogin(source, request);
            startSync(source);
            user.sources.add(source);
            return loginSuccess(source, "You are logged in to " + brokerage.name + ".");
        });

        backend.route("/account/api/source/edit", request -> {
            Source source = source(request.requireUser(), request.param("sourceID"));
            if (source == null) {
                return loginError("That account is no longer linked.");
            }
            Brokerage brokerage = BrokerageTable.BROKERAGES.get(source.brokerageId);
            if (brokerage.login(request.param("userName"), request.param("password"), request.param("accountNumber")) == null) {
                return loginError(refusal(brokerage));
            }
            synchronized (source) {
                setLogin(source, request);
                source.hasValidLogin = true;
            }
            return loginSuccess(source, "Your login to " + brokerage.name + " was updated.");
        });

        backend.route("/frontend/portfolio/", "checkSyncStatus", request -> {
            User user = request.requireUser();
            Source source = source(user, request.param("id"));
            if (source == null) {
                return new JSONObject().put("error", new JSONObject().put("_", "That account is no longer linked."));
            }
            synchronized (source) {
                return poll(state, user, source);
            }
        });

        backend.route("/account/api/source/answerquestions", request -> {
            Source source = source(request.requireUser(), request.param("sourceID"));
            if (source == null) {
                return new JSONObject().put("error", new JSONObject().put("_", "That account is no longer linked."));
            }
            BrokerageTable.Account account = account(source);
            String[] ids = String.valueOf(request.param("questionIDs")).split(",");
            boolean right = account != null && ids.length == account.questions.size();
            for (int i = 0; right && i < ids.length; i++) {
                String answer = request.param("answers[" + i + "]");
                BrokerageTable.Question question = null;
                for (BrokerageTable.Question q : account.questions) {
                    if (q.id.equals(ids[i])) {
                        question = q;
                    }
                }
                right = question != null && answer != null && question.answer.equalsIgnoreCase(answer.trim());
            }
            synchronized (source) {
                if (right) {
                    source.questionsAnswered = true;
                    return new JSONObject().put("success", true);
                }
                source.state = "failed";
                source.failure = "The answers to the security questions were not accepted.";
                source.syncEnded = now();
                return new JSONObject().put("error", new JSONObject().put("_", source.failure));
            }
        });

        backend.route("/frontend/portfolio/", "syncSource", request -> {
            Source source = source(request.requireUser(), request.param("id"));
            if (source == null) {
                return new JSONObject().put("error", new JSONObject().put("_", "That account is no longer linked."));
            }
            synchronized (source) {
                if (!source.hasValidLogin) {
                    return new JSONObject().put("error", new JSONObject().put("_",
                            "Please enter your login to " + BrokerageTable.BROKERAGES.get(source.brokerageId).name + " again."));
                }
                if (!"new".equals(source.state) && !"processing".equals(source.state)) {
                    startSync(source);
                }
            }
            // An empty list of errors: the sync is under way.
            return new JSONArray();
        });

        backend.route("/account/api/source/delete", request -> {
            User user = request.requireUser();
            Source source = source(user, request.param("sourceID"));
            if (source == null) {
                return deleteError("That account is no longer linked.");
            }
            user.sources.remove(source);
            user.portfolios.removeIf(portfolio -> source.id.equals(portfolio.sourceId));
            return new JSONObject().put("success", true);
        });

        backend.route("/frontend/user/index.php", "getsources", request -> {
            User user = request.requireUser();
            JSONArray manual = new JSONArray();
            for (Portfolio portfolio : user.portfolios) {
                if (portfolio.manual) {
                    manual.put(new JSONObject().put("id", portfolio.id).put("nickName", portfolio.name)
                            .put("portfolios", new JSONArray().put(portfolio.id)));
                }
            }
            JSONArray sources = new JSONArray();
            for (Source source : user.sources) {
                Brokerage brokerage = BrokerageTable.BROKERAGES.get(source.brokerageId);
                JSONArray portfolios = new JSONArray();
                for (Portfolio portfolio : user.portfolios) {
                    if (source.id.equals(portfolio.sourceId)) {
                        portfolios.put(portfolio.id);
                    }
                }
                sources.put(new JSONObject().put("id", source.id).put("nickName", brokerage.name).put("portfolios", portfolios)
                        .put("hasValidLogin", source.hasValidLogin).put("lastSyncDate", source.lastSyncDate)
                        .put("brokerageGraphic", logo(brokerage, logoHost)).put("brokerageId", brokerage.id)
                        .put("usernameAlias", brokerage.usernameAlias).put("passwordAlias", brokerage.passwordAlias)
                        .put("accountNumberAlias", brokerage.accountNumberAlias));
            }
            return new JSONObject().put("manual", manual).put("sources", sources);
        });

        backend.route("/frontend/portfolio/", "doportfolio", request -> {
            User user = request.requireUser();
            String function = request.param("function");
            if ("add".equals(function)) {
                Portfolio portfolio = new Portfolio(state.newId(), null, "Manual", true);
                String refusal = apply(portfolio, new JSONObject(String.valueOf(request.param("changes"))), true);
                if (refusal != null) {
                    return portfolioError(refusal);
                }
                user.portfolios.add(portfolio);
                return portfolioSuccess(portfolio);
            }
            Portfolio portfolio = null;
            for (Portfolio p : user.portfolios) {
                if (p.id.equals(request.param("portfolioId"))) {
                    portfolio = p;
                }
            }
            if (portfolio == null) {
                return "delete".equals(function) ? deleteError("That portfolio does not exist.")
                        : portfolioError("That portfolio does not exist.");
            }
            if ("delete".equals(function)) {
                if (!portfolio.manual) {
                    return deleteError("This portfolio comes from a brokerage account: delete the account instead.");
                }
                user.portfolios.remove(portfolio);
                return new JSONObject().put("success", true);
            }
            if ("update".equals(function)) {
                String refusal;
                synchronized (portfolio) {
                    refusal = apply(portfolio, new JSONObject(String.valueOf(request.param("changes"))),
                            "true".equals(request.param("replace")));
                }
                return refusal != null ? portfolioError(refusal) : portfolioSuccess(portfolio);
            }
            throw new ReplacementBackend.HttpError(400, "No such function: " + function);
        });
    }

    /** Where the sync stands, then one step on; the last step done stores the account's holdings. */
    private static JSONObject poll(BackendState state, User user, Source source) throws Exception {
        BrokerageTable.Account account = account(source);
        JSONArray questions = null;
        int reported = source.step;
        if ("new".equals(source.state) || "processing".equals(source.state)) {
            if (account == null) {
                source.hasValidLogin = false;
                fail(source, "Your login was not accepted by " + BrokerageTable.BROKERAGES.get(source.brokerageId).name + ".");
            } else if (source.step == 0 && !account.questions.isEmpty() && !source.questionsAnswered) {
                source.state = "processing";
                questions = new JSONArray();
                for (BrokerageTable.Question question : account.questions) {
                    questions.put(new JSONObject().put("id", question.id).put("question", question.question));
                }
            } else if (source.step == STEPS.length) {
                store(state, user, source, account);
            } else if (STEPS[source.step].equals(account.failingStep)) {
                fail(source, account.failure);
            } else {
                source.state = "processing";
                source.step++;
            }
        }
        JSONObject history = new JSONObject();
        for (int i = 0; i < Math.min(reported, STEPS.length); i++) {
            history.put(STEPS[i], historyMessage(STEPS[i], source, account));
        }
        JSONObject status = new JSONObject().put("sourceId", source.id).put("state", source.state)
                .put("date", date(source.syncStarted)).put("dateTS", source.syncStarted)
                .put("sourceStatusCode", source.failure == null ? 0 : 1)
                .put("sourceStatusMsg", source.failure == null ? "OK" : source.failure)
                .put("substatus", new JSONObject().put("current", STEPS[Math.min(reported, STEPS.length - 1)])
                        .put("history", history));
        if (source.syncEnded > 0) {
            status.put("completionDate", date(source.syncEnded)).put("completionDateTS", source.syncEnded);
        }
        if (questions != null) {
            status.put("mfa", new JSONObject().put("pendingQuestions", questions));
        }
        return status;
    }

    private static String historyMessage(String step, Source source, BrokerageTable.Account account) {
        switch (step) {
            case "connecting":
                return "Connected to " + BrokerageTable.BROKERAGES.get(source.brokerageId).name;
            case "finding":
                return "Found 1 account";
            case "downloading":
                return "Downloaded " + (account == null ? 0 : account.holdings.size()) + " positions";
            default:
                return "Advice and analytics are ready";
        }
    }

    /** The sync is done: the account's holdings and cash become the portfolio of this source. */
    private static void store(BackendState state, User user, Source source, BrokerageTable.Account account) {
        Brokerage brokerage = BrokerageTable.BROKERAGES.get(source.brokerageId);
        Portfolio portfolio = null;
        for (Portfolio p : user.portfolios) {
            if (source.id.equals(p.sourceId)) {
                portfolio = p;
            }
        }
        if (portfolio == null) {
            portfolio = new Portfolio(state.newId(), brokerage.name, brokerage.name, false);
            portfolio.sourceId = source.id;
            user.portfolios.add(portfolio);
        }
        synchronized (portfolio) {
            portfolio.cash = account.cash;
            portfolio.holdings.clear();
            for (BackendState.Holding holding : account.holdings) {
                portfolio.holdings.add(new BackendState.Holding(holding.prefixedTicker, holding.units, holding.costBasis));
            }
        }
        source.state = "processed";
        source.syncEnded = now();
        source.lastSyncDate = source.syncEnded;
    }

    private static void fail(Source source, String failure) {
        source.state = "failed";
        source.failure = failure;
        source.syncEnded = now();
    }

    private static void startSync(Source source) {
        source.state = "new";
        source.step = 0;
        source.failure = null;
        source.syncStarted = now();
        source.syncEnded = 0;
    }

    private static void setLogin(Source source, ReplacementBackend.Request request) {
        source.userName = request.param("userName");
        source.password = request.param("password");
        source.accountNumber = request.param("accountNumber");
    }

    /** The brokerage account the source's login opens, or null when it opens none. */
    private static BrokerageTable.Account account(Source source) {
        return BrokerageTable.BROKERAGES.get(source.brokerageId).login(source.userName, source.password, source.accountNumber);
    }

    private static Source source(User user, String id) {
        for (Source source : user.sources) {
            if (source.id.equals(id)) {
                return source;
            }
        }
        return null;
    }

    /**
     * Takes the name, cash and securities of the changes into the portfolio. A replacement needs a
     * name and the shares of every security and gives the portfolio exactly those securities;
     * otherwise the given values change the matching holdings. Returns why the changes were
     * refused, with nothing changed, or null.
     */
    private static String apply(Portfolio portfolio, JSONObject changes, boolean replace) throws Exception {
        String name = changes.optString("name", null);
        if (replace && (name == null || name.trim().isEmpty())) {
            return "Please give your portfolio a name.";
        }
        double cash = replace ? 0 : portfolio.cash;
        JSONObject balances = changes.optJSONObject("balances");
        String cashText = balances == null ? "" : balances.optString("cashBalance", "").trim();
        if (!cashText.isEmpty()) {
            try {
                cash = Double.parseDouble(cashText);
            } catch (NumberFormatException e) {
                return "The cash balance \"" + cashText + "\" is not a number.";
            }
        }
        List<BackendState.Holding> holdings = new ArrayList<>();
        if (!replace) {
            for (BackendState.Holding holding : portfolio.holdings) {
                holdings.add(new BackendState.Holding(holding.prefixedTicker, holding.units, holding.costBasis));
            }
        }
        JSONArray securities = changes.optJSONArray("securities");
        for (int i = 0; securities != null && i < securities.length(); i++) {
            JSONObject security = securities.getJSONObject(i);
            String ticker = security.optString("ticker", "").trim();
            MarketTable.Security known = security(ticker);
            if (known == null) {
                return "We don't know the ticker " + ticker + ".";
            }
            BackendState.Holding holding = null;
            for (BackendState.Holding h : holdings) {
                if (h.prefixedTicker.equals(known.prefixedTicker)) {
                    holding = h;
                }
            }
            if (holding == null) {
                if (!security.has("units")) {
                    return "Please give the number of shares of " + known.ticker() + ".";
                }
                holding = new BackendState.Holding(known.prefixedTicker, 0, 0);
                holdings.add(holding);
            }
            holding.units = security.optDouble("units", holding.units);
            holding.costBasis = security.optDouble("costBasis", holding.costBasis);
        }
        if (name != null && !name.trim().isEmpty()) {
            portfolio.name = name.trim();
        }
        portfolio.cash = cash;
        portfolio.holdings.clear();
        portfolio.holdings.addAll(holdings);
        return null;
    }

    /** A security by its prefixed ticker ("NYSE:KO") or its plain one ("ko"), or null. */
    private static MarketTable.Security security(String ticker) {
        if (ticker.contains(":")) {
            return MarketTable.SECURITIES.get(ticker.toUpperCase());
        }
        for (MarketTable.Security security : MarketTable.SECURITIES.values()) {
            if (security.ticker().equalsIgnoreCase(ticker)) {
                return security;
            }
        }
        return null;
    }

    private static JSONObject json(Brokerage brokerage, String logoHost) throws Exception {
        return new JSONObject().put("id", brokerage.id).put("name", brokerage.name).put("graphic", logo(brokerage, logoHost))
                .put("usernameAlias", brokerage.usernameAlias).put("passwordAlias", brokerage.passwordAlias)
                .put("accountNumberAlias", brokerage.accountNumberAlias).put("website", brokerage.website)
                .put("priority", brokerage.priority).put("tip", brokerage.tip).put("beta", brokerage.beta);
    }

    /** Logos come from the static host: the app rewrites graphic URLs on its API host. */
    static String logoHost(ReplacementBackend backend) {
        return backend.baseUrl().replace("127.0.0.1", "localhost");
    }

    static String logo(Brokerage brokerage, String logoHost) {
        return logoHost + "/logos/" + brokerage.id + ".png";
    }

    private static String refusal(Brokerage brokerage) {
        return "Your " + brokerage.usernameAlias + ", " + brokerage.passwordAlias
                + (brokerage.accountNumberAlias.isEmpty() ? "" : " or " + brokerage.accountNumberAlias)
                + " was not accepted by " + brokerage.name + ".";
    }

    private static JSONObject loginSuccess(Source source, String message) throws Exception {
        return new JSONObject().put("success", new JSONObject().put("sourceID", source.id).put("message", message));
    }

    private static JSONObject loginError(String message) throws Exception {
        return new JSONObject().put("error", new JSONObject().put("_", message));
    }

    private static JSONObject portfolioSuccess(Portfolio portfolio) throws Exception {
        return new JSONObject().put("success", new JSONObject().put("id",
                new JSONObject().put("portfolio", new JSONObject().put("portfolioID", portfolio.id))));
    }

    /** Read as "_" by the manual-portfolio reply and as displayMessage by the cost-basis edit. */
    private static JSONObject portfolioError(String message) throws Exception {
        return new JSONObject().put("error", new JSONObject().put("_", message)).put("displayMessage", message);
    }

    private static JSONObject deleteError(String message) throws Exception {
        return new JSONObject().put("error", new JSONObject().put("message", message));
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static String date(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(seconds * 1000));
    }
}
