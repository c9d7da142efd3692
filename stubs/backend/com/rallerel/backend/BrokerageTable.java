// Replacement for the app's backend (its servers can't be had here): the small table of
// brokerages the replacement server links accounts from. Each brokerage has a placeholder logo
// colour, the names its login form gives the fields, what a trade and a year of the account cost,
// and the test accounts it accepts, each with its holdings, its security questions and, for some,
// the sync step at which it fails.
package com.rallerel.backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class BrokerageTable {

    public static final class Brokerage {
        public final String id;
        public final String name;
        public final String usernameAlias;
        public final String passwordAlias;
        /** Empty when the brokerage asks no account number. */
        public final String accountNumberAlias;
        public final String website;
        public final String tip;
        public final int priority;
        public final boolean beta;
        /** Colour of the placeholder logo, RRGGBB. */
        public final String logoColour;
        public double tradeFee;
        public double yearlyFee;
        public String specialOffer = "";
        public final List<Account> accounts = new ArrayList<>();

        Brokerage(String id, String name, String usernameAlias, String passwordAlias, String accountNumberAlias,
                String website, String tip, int priority, boolean beta, String logoColour) {
            this.id = id;
            this.name = name;
            this.usernameAlias = usernameAlias;
            this.passwordAlias = passwordAlias;
            this.accountNumberAlias = accountNumberAlias;
            this.website = website;
            this.tip = tip;
            this.priority = priority;
            this.beta = beta;
            this.logoColour = logoColour;
        }

        Brokerage account(Account account) {
            accounts.add(account);
            return this;
        }

        Brokerage fees(double tradeFee, double yearlyFee, String specialOffer) {
            this.tradeFee = tradeFee;
            this.yearlyFee = yearlyFee;
            this.specialOffer = specialOffer;
            return this;
        }

        public String accountOpenUrl() {
            return website + "/open-account";
        }

        /** The account this login opens, or null. */
        public Account login(String userName, String password, String accountNumber) {
            for (Account account : accounts) {
                if (account.userName.equalsIgnoreCase(String.valueOf(userName)) && account.password.equals(password)
                        && (accountNumberAlias.isEmpty() || account.accountNumber.equals(accountNumber))) {
                    return account;
                }
            }
            return null;
        }
    }

    /** A security question of an account and its answer. */
    public static final class Question {
        public final String id;
        public final String question;
        public final String answer;

        Question(String id, String question, String answer) {
            this.id = id;
            this.question = question;
            this.answer = answer;
        }
    }

    /** A test account at a brokerage: what a sync of it finds. */
    public static final class Account {
        public final String userName;
        public final String password;
        public final String accountNumber;
        public final double cash;
        public final List<BackendState.Holding> holdings = new ArrayList<>();
        public final List<Question> questions = new ArrayList<>();
        /** The sync step at which a sync of this account fails, and why; null when it succeeds. */
        public final String failingStep;
        public final String failure;

        Account(String userName, String password, String accountNumber, double cash, String failingStep, String failure) {
            this.userName = userName;
            this.password = password;
            this.accountNumber = accountNumber;
            this.cash = cash;
            this.failingStep = failingStep;
            this.failure = failure;
        }

        Account holding(String prefixedTicker, double units, double costBasis) {
            holdings.add(new BackendState.Holding(prefixedTicker, units, costBasis));
            return this;
        }

        Account question(String id, String question, String answer) {
            questions.add(new Question(id, question, answer));
            return this;
        }
    }

    /** By id, in order of priority. */
    public static final Map<String, Brokerage> BROKERAGES = new LinkedHashMap<>();

    static {
        add(new Brokerage("1001", "Harbor Securities", "User ID", "Password", "", "http://www.harborsecurities.example",
                "Use the User ID you sign in with on harborsecurities.example, not your account number.", 1, false, "1F5FA8")
                .fees(4.95, 0, "")
                .account(new Account("jane", "harbor456", "", 1000, null, null)
                        .holding("NASDAQ:AAPL", 10, 5000).holding("NYSE:XOM", 100, 9000))
                .account(new Account("jdoe", "harbor123", "", 2500, null, null)
                        .holding("NASDAQ:AAPL", 10, 5200).holding("NYSE:KO", 20, 1400)
                        .question("q1", "What was the name of your first pet?", "rex")
                        .question("q2", "In what city were you born?", "springfield"))
                .account(new Account("empty", "harbor123", "", 0, "finding",
                        "We could not find any accounts for this login.")));
        add(new Brokerage("1002", "Northwind Brokerage", "Username", "Password", "Account number",
                "http://www.northwind.example", "", 2, false, "2E8B57")
                .fees(6.95, 0, "100 free trades in the first 60 days")
                .account(new Account("asmith", "north456", "55501234", 1200, null, null)
                        .holding("NASDAQ:MSFT", 50, 1500).holding("NYSE:XOM", 15, 1300)));
        add(new Brokerage("1003", "St. Clair & Co.", "Login", "Password", "", "http://www.stclair.example", "", 3, false,
                "8B4513")
                .fees(9.99, 75, "")
                .account(new Account("bob", "clair789", "", 300, "downloading",
                        "The brokerage stopped answering while your history was downloaded.")
                        .holding("NYSE:IBM", 5, 900))
                .account(new Account("sam", "clair456", "", 9000, null, null)
                        .holding("NYSE:XOM", 100, 9000).holding("NYSE:KO", 20, 1400)));
        add(new Brokerage("1004", "Bluebird Invest", "Login", "PIN", "", "http://www.bluebird.example", "", 4, true,
                "6A5ACD")
                .fees(8.00, 50, "")
                .account(new Account("beta_user", "bluebird1", "", 0, null, null)
                        .holding("NYSEARCA:BND", 100, 8400)));
    }

    private BrokerageTable() {
    }

    private static void add(Brokerage brokerage) {
        BROKERAGES.put(brokerage.id, brokerage);
    }
}
