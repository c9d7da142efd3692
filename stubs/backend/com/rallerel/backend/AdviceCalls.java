// Replacement for the app's backend (its servers can't be had here): the advice and advisor
// calls, on the state the server keeps: tracking events, the advisor search over the advice table,
// contact requests and consultations booked.
package com.rallerel.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Registers the advice routes, each needing a signed-in user: tracking events and contact requests
 * are appended to the shared state, the advisor search filters the fixed advisor table, and
 * booking checks every appointment first and stores none if any fails, answering result.success
 * false with the first problem.
 */
class AdviceCalls {

    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");

    static void register(ReplacementBackend backend) {
        BackendState state = backend.state;

        backend.route("/frontend/portfolio/", "trackevents", request -> {
            request.requireUser();
            String events = request.param("events");
            JSONArray array = events == null ? new JSONArray() : new JSONArray(events);
            for (int i = 0; i < array.length(); i++) {
                state.trackingEvents.add(array.getJSONObject(i));
            }
            return new JSONObject().put("success", true);
        });

        backend.route("/frontend/portfolio/", "advisorsdata", request -> {
            request.requireUser();
            return advisors(request.param("zipCode"), request.param("specialties[0]"));
        });

        backend.route("/portfolio/api/advisor/contact", request -> {
            BackendState.User user = request.requireUser();
            if (request.param("contactinfo") == null) {
                throw new ReplacementBackend.HttpError(400, "A phone number or an e-mail address is needed.");
            }
            JSONObject contact = new JSONObject().put("user", user.name);
            for (String key : new String[] {"contactinfo", "zipCode", "specialties[0]", "problemID", "problemType"}) {
                contact.putOpt(key, request.param(key));
            }
            state.contactRequests.add(contact);
            return new JSONObject().put("success", true);
        });

        backend.route("/frontend/portfolio/", "saveadvisorappointments", request -> {
            BackendState.User user = request.requireUser();
            if (!"save".equals(request.param("function")) || request.param("appointments") == null) {
                throw new ReplacementBackend.HttpError(400, "function=save and appointments are needed.");
            }
            JSONArray appointments = new JSONObject(request.param("appointments")).getJSONArray("appointments");
            List<JSONObject> booked = new ArrayList<>();
            for (int i = 0; i < appointments.length(); i++) {
                JSONObject appointment = appointments.getJSONObject(i);
                String problem = problem(appointment);
                if (problem != null) {
                    return new JSONObject().put("result", new JSONObject().put("success", false).put("message", problem));
                }
                // The copy keeps the user field out of the caller's JSON; nothing is stored until
                // the whole list has passed.
                booked.add(new JSONObject(appointment.toString()).put("user", user.name));
            }
            state.appointments.addAll(booked);
            return new JSONObject().put("result", new JSONObject().put("success", booked.size() > 0));
        });
    }

    /**
     * The advisors with an office in the zip code's area (its first digit, the postal zone) and
     * the specialty, lowest fee first; with no zip code, all of them. A zip code that is not one
     * (five digits, 00501 to 99950) or a search that finds nobody is answered with a status.
     */
    static JSONObject advisors(String zip, String specialty) throws Exception {
        if (zip != null && !(zip.matches("\\d{5}") && Integer.parseInt(zip) >= 501 && Integer.parseInt(zip) <= 99950)) {
            return new JSONObject().put("status", new JSONObject().put("isValidZipCode", 0));
        }
        if (specialty != null && !specialty.matches("\\d+")) {
            throw new ReplacementBackend.HttpError(400, "A specialty is a number.");
        }
        List<AdviceTable.Advisor> found = new ArrayList<>();
        for (AdviceTable.Advisor advisor : AdviceTable.ADVISORS) {
            // Only the first digit is compared: 60614 finds a3 and a4 (both 606xx), and with
            // specialty 2 only a3.
            if ((zip == null || advisor.zip.charAt(0) == zip.charAt(0))
                    && (specialty == null || advisor.specialties.contains(Integer.parseInt(specialty)))) {
                found.add(advisor);
            }
        }
        if (found.isEmpty()) {
            return new JSONObject().put("status", new JSONObject().put("isValidZipCode", 1));
        }
        found.sort(Comparator.comparingDouble(advisor -> advisor.fee));
        JSONArray advisors = new JSONArray();
        for (AdviceTable.Advisor advisor : found) {
            JSONObject performance = new JSONObject();
            String[] years = {"1", "3", "5"};
            for (int i = 0; i < years.length; i++) {
                performance.put(years[i], new JSONObject().put("performance", advisor.returns[i]));
            }
            advisors.put(new JSONObject().put("id", advisor.id).put("name", advisor.name)
                    .put("applicableFee", advisor.fee).put("factsheetUrl", advisor.factsheetUrl())
                    .put("office", new JSONObject().put("officeID", advisor.officeId)).put("performance", performance)
                    .put("specialties", new JSONArray(advisor.specialties)).put("city", advisor.city)
                    .put("state", advisor.state));
        }
        return new JSONObject().put("advisorsData", advisors);
    }

    /** What keeps an appointment from being booked, or null. */
    private static String problem(JSONObject appointment) {
        AdviceTable.Advisor advisor = AdviceTable.advisor(appointment.optString("advisorID"));
        if (advisor == null || !advisor.officeId.equals(appointment.optString("officeID"))) {
            return "No such advisor or office.";
        }
        try {
            LocalDate.parse(appointment.optString("date"), DateTimeFormatter.ofPattern("M/d/yyyy"));
            LocalTime.parse(appointment.optString("time"), DateTimeFormatter.ofPattern("H:m"));
        } catch (java.time.format.DateTimeParseException e) {
            return "The date or time is not one.";
        }
        if (!List.of("Phone", "Office Visit").contains(appointment.optString("method"))) {
            return "The consultation is by phone or in the office.";
        }
        if (appointment.optString("name").trim().isEmpty() || appointment.optString("phone").trim().isEmpty()
                || !EMAIL.matcher(appointment.optString("email")).matches()) {
            return "A name, a phone number and an e-mail address are needed.";
        }
        return null;
    }
}
