// Replacement for the app's backend (its servers can't be had here): the settings calls: the
// signed-in user's e-mail and password changes, and the e-mail and push subscriptions kept per user.
package com.rallerel.backend;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

class SettingsCalls {

    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");

    /** The subscriptions the settings screen switches: by e-mail (plain names) and by push (Mobile). */
    static final String[] NOTIFICATIONS = {"portfolioMorningMoversAlert", "portfolioMorningMoversAlertMobile",
            "portfolioBriefingWeekly", "portfolioBriefingWeeklyMobile"};

    static void register(ReplacementBackend backend) {
        BackendState state = backend.state;

        backend.route("/account/api/profile/edit", request -> {
            BackendState.User user = request.requireUser();
            String email = request.param("userEmail");
            if (email == null || !EMAIL.matcher(email).matches()) {
                return error("Please provide a valid email address.");
            }
            synchronized (state) {
                BackendState.User owner = state.userWithEmail(email);
                if (owner != null && owner != user) {
                    return error("That email address is already used by another account.");
                }
                user.email = email;
            }
            return new JSONObject().put("success", true);
        });

        backend.route("/account/api/password/update", request -> {
            BackendState.User user = request.requireUser();
            String newPassword = request.param("newPassword");
            if (!user.password.equals(request.param("oldPassword"))) {
                return error("Your current password is not correct.");
            }
            if (newPassword == null || newPassword.length() < 6) {
                return error("Your new password must be at least 6 characters long.");
            }
            if (!newPassword.equals(request.param("vNewPassword"))) {
                return error("Your new passwords do not match.");
            }
            user.password = newPassword;
            return new JSONObject().put("success", true);
        });

        backend.route("/account/api/comm", request -> {
            BackendState.User user = request.requireUser();
            JSONObject prefs = new JSONObject();
            for (String name : NOTIFICATIONS) {
                prefs.put(name, user.notifications.getOrDefault(name, true) ? 1 : 0);
            }
            return new JSONObject().put("commPrefs", prefs);
        });

        backend.route("/account/api/comm/edit", request -> {
            BackendState.User user = request.requireUser();
            Map<String, Boolean> changes = new HashMap<>();
            for (String name : NOTIFICATIONS) {
                String value = request.param(name);
                if (value == null) {
                    continue;
                }
                if (!value.equals("1") && !value.equals("0")) {
                    return error("A notification setting is either 1 or 0.");
                }
                changes.put(name, value.equals("1"));
            }
            if (changes.isEmpty()) {
                return error("No notification setting was given.");
            }
            user.notifications.putAll(changes);
            return new JSONObject().put("success", true);
        });
    }

    private static JSONObject error(String message) throws org.json.JSONException {
        return new JSONObject().put("error", message);
    }
}
