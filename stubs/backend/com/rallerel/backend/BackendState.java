// Replacement for the app's backend (its servers can't be had here): the accounts and sessions
// the replacement server keeps in memory.
package com.rallerel.backend;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BackendState {

    static final String SESSION_COOKIE = "PSA";

    private final SecureRandom random = new SecureRandom();
    private final Map<String, User> users = new HashMap<>();
    private final Map<String, User> sessions = new HashMap<>();
    /** User names for which a password reset was asked, oldest first. */
    public final List<String> passwordResets = new ArrayList<>();
    /** The tracking events the app sent, oldest first. */
    public final List<org.json.JSONObject> trackingEvents = new java.util.concurrent.CopyOnWriteArrayList<>();
    /** The requests to be called or e-mailed by an advisor, oldest first. */
    public final List<org.json.JSONObject> contactRequests = new java.util.concurrent.CopyOnWriteArrayList<>();
    /** The consultations booked with advisors, oldest first. */
    public final List<org.json.JSONObject> appointments = new java.util.concurrent.CopyOnWriteArrayList<>();

    /** A position: units of a prefixed ticker (e.g. "NASDAQ:AAPL") and what they cost in all. */
    public static class Holding {
        public final String prefixedTicker;
        public double units;
        public double costBasis;

        public Holding(String prefixedTicker, double units, double costBasis) {
            this.prefixedTicker = prefixedTicker;
            this.units = units;
            this.costBasis = costBasis;
        }
    }

    /** A portfolio of the user: entered by hand (manual) or synced from a brokerage account. */
    public static class Portfolio {
        public final String id;
        public String name;
        public String sourceDisplayName;
        public double cash;
        public final boolean manual;
        public final List<Holding> holdings = new ArrayList<>();
        /** The linked brokerage account (Source) a synced portfolio comes from; null when manual. */
        public String sourceId;

        public Portfolio(String id, String name, String sourceDisplayName, boolean manual) {
            this.id = id;
            this.name = name;
            this.sourceDisplayName = sourceDisplayName;
            this.manual = manual;
        }
    }

    /** A watched ticker with the day and price it was added at. */
    public static class Watched {
        public final String prefixedTicker;
        public final String addedOn;
        public final double priceWhenAdded;

        public Watched(String prefixedTicker, String addedOn, double priceWhenAdded) {
            this.prefixedTicker = prefixedTicker;
            this.addedOn = addedOn;
            this.priceWhenAdded = priceWhenAdded;
        }
    }

    public static class Watchlist {
        public final String id;
        public final String name;
        public final List<Watched> entries = new ArrayList<>();

        public Watchlist(String id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    /**
     * A brokerage account the user linked: the login it was linked with and where its sync
     * stands. The sync goes through BrokerageCalls.STEPS, one step a status poll.
     */
    public static class Source {
        public final String id;
        public final String brokerageId;
        public String userName;
        public String password;
        public String accountNumber;
        public boolean hasValidLogin = true;
        /** Seconds since the epoch of the last finished sync, 0 before the first. */
        public long lastSyncDate;
        /** "new", "processing", "processed" or "failed". */
        public String state = "new";
        /** The step the sync is at, an index into BrokerageCalls.STEPS. */
        public int step;
        /** Seconds since the epoch the sync started and ended. */
        public long syncStarted;
        public long syncEnded;
        /** Why the sync failed, or null. */
        public String failure;
        /** Whether the security questions of the login were answered right. */
        public boolean questionsAnswered;

        public Source(String id, String brokerageId) {
            this.id = id;
            this.brokerageId = brokerageId;
        }
    }

    public static class User {
        public final String name;
        public String email;
        public String password;
        public final String obfuscatedId;
        public final List<Portfolio> portfolios = new java.util.concurrent.CopyOnWriteArrayList<>();
        public final List<Watchlist> watchlists = new java.util.concurrent.CopyOnWriteArrayList<>();
        /** The user's e-mail and push subscriptions by setting name (see SettingsCalls), all on at first. */
        public final Map<String, Boolean> notifications = new java.util.concurrent.ConcurrentHashMap<>();

        /** State of each advice the user was given, by problem id: 1 active, 2 dismissed. */
        public final Map<String, Integer> adviceStates = new java.util.concurrent.ConcurrentHashMap<>();
        public final List<Source> sources = new java.util.concurrent.CopyOnWriteArrayList<>();

        User(String name, String email, String password, String obfuscatedId) {
            this.name = name;
            this.email = email;
            this.password = password;
            this.obfuscatedId = obfuscatedId;
        }
    }

    public synchronized User user(String name) {
        return name == null ? null : users.get(name.toLowerCase());
    }

    public synchronized User addUser(String name, String email, String password) {
        User user = new User(name, email, password, token(8));
        users.put(name.toLowerCase(), user);
        return user;
    }

    /** Every user the server keeps. */
    public synchronized List<User> users() {
        return new ArrayList<>(users.values());
    }

    /** The user whose e-mail address this is (case aside), or null. */
    public synchronized User userWithEmail(String email) {
        for (User user : users.values()) {
            if (user.email.equalsIgnoreCase(email)) {
                return user;
            }
        }
        return null;
    }

    synchronized String openSession(User user) {
        String token = token(16);
        sessions.put(token, user);
        return token;
    }

    synchronized User userOfSession(String token) {
        return token == null ? null : sessions.get(token);
    }

    /** A new id for a portfolio, watchlist or account. */
    public String newId() {
        return token(6);
    }

    private String token(int bytes) {
        byte[] data = new byte[bytes];
        random.nextBytes(data);
        StringBuilder text = new StringBuilder();
        for (byte b : data) {
            text.append(String.format("%02x", b));
        }
        return text.toString();
    }
}
