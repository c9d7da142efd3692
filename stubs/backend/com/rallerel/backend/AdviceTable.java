// Replacement for the app's backend (its servers can't be had here): the small table its advice
// draws on: the advisors the advisor search finds.
package com.rallerel.backend;

import java.util.List;

public final class AdviceTable {

    /** An advisor: office, fee (% of assets a year), specialty codes (1-10) and returns over 1, 3, 5 years. */
    public static final class Advisor {
        public final String id;
        public final String name;
        public final String officeId;
        public final String city;
        public final String state;
        public final String zip;
        public final double fee;
        public final List<Integer> specialties;
        public final double[] returns;

        Advisor(String id, String name, String officeId, String city, String state, String zip, double fee,
                List<Integer> specialties, double... returns) {
            this.id = id;
            this.name = name;
            this.officeId = officeId;
            this.city = city;
            this.state = state;
            this.zip = zip;
            this.fee = fee;
            this.specialties = specialties;
            this.returns = returns;
        }

        public String factsheetUrl() {
            return "http://advisors.example/factsheets/" + id + ".pdf";
        }
    }

    /**
     * Specialty codes as the app numbers them: 1 socially responsible, 2 ETF portfolios, 3 LGBT,
     * 4 tax preparation, 5 insurance, 6 low volatility, 7 hedge funds, 8 fixed income, 9 corporate
     * executives, 10 non-discretionary.
     */
    public static final List<Advisor> ADVISORS = List.of(
            new Advisor("a1", "Hudson Wealth Partners", "o1", "New York", "NY", "10017", 0.9, List.of(1, 2, 8), 6.1, 8.4, 5.2),
            new Advisor("a2", "Liberty Planning Group", "o2", "Boston", "MA", "02110", 1.1, List.of(4, 5, 9), 5.4, 7.9, 4.8),
            new Advisor("a3", "Lakeshore Advisors", "o3", "Chicago", "IL", "60601", 0.75, List.of(2, 6, 10), 4.9, 7.1, 4.4),
            new Advisor("a4", "Prairie Capital Management", "o4", "Chicago", "IL", "60606", 1.25, List.of(3, 7), 7.3, 9.0, 5.9),
            new Advisor("a5", "Golden Gate Investment Counsel", "o5", "San Francisco", "CA", "94105", 1.0, List.of(1, 3, 6), 5.8, 8.8, 6.0),
            new Advisor("a6", "Pacific Fixed Income Advisors", "o6", "Los Angeles", "CA", "90071", 0.6, List.of(8, 10), 3.2, 4.6, 4.1));

    public static Advisor advisor(String id) {
        for (Advisor advisor : ADVISORS) {
            if (advisor.id.equals(id)) {
                return advisor;
            }
        }
        return null;
    }

    private AdviceTable() {
    }
}
