// Replacement for the app's backend (its servers can't be had here): sign-up, sign-in and
// forgotten password, checked against the accounts the server keeps.
package com.rallerel.backend;

import org.json.JSONObject;

import java.util.regex.Pattern;

/**
 * Registers account routes on the backend's shared state: sign-up checks name, e-mail, password
 * and terms in that order and answers the first failure as error:{field:message}; sign-in and
 * sign-up start a session that the info route needs; a forgotten password only records the user's
 * name.
 */
class AccountCalls {

    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");

    static void register(ReplacementBackend backend) {
        BackendState state = backend.state;

        backend.route("/account/api/signup", request -> {
            String name = request.param("userName");
            String email = request.param("userEmail");
            String password = request.param("password");
            if (name == null || name.length() < 6 || state.user(name) != null) {
                return error("userName", "That username is not available.");
            }
            if (email == null || !EMAIL.matcher(email).matches()) {
                return error("email", "Please provide a valid email address.");
            }
            if (password == null || password.length() < 6) {
                return error("password", "Your password must be at least 6 characters long.");
            }
            if (!"agree".equals(request.param("userTerms"))) {
                return error("_", "Please agree to the terms of service.");
            }
            request.startSession(state.addUser(name, email, password));
            return new JSONObject().put("success", true);
        });

        backend.route("/frontend/user/index.php", "dologin", request -> {
            BackendState.User user = state.user(request.param("userName"));
            if (user == null) {
                return error("userName", "Unknown user.");
            }
            if (!user.password.equals(request.param("password"))) {
                return error("password", "Wrong password.");
            }
            request.startSession(user);
            return new JSONObject().put("success",
                    new JSONObject().put("user", new JSONObject().put("obfuscated", user.obfuscatedId)));
        });

        backend.route("/account/api/password/forgot", request -> {
            BackendState.User user = state.user(request.param("userName"));
            if (user == null) {
                return error("userName", "Unknown user.");
            }
            if (!user.email.equalsIgnoreCase(request.param("userEmail"))) {
                return error("email", "That e-mail address does not belong to this account.");
            }
            state.passwordResets.add(user.name);
            return new JSONObject().put("success", true);
        });

        backend.route("/account/api/info", request -> {
            BackendState.User user = request.requireUser();
            return new JSONObject().put("info", new JSONObject().put("obfuscated", user.obfuscatedId)
                    .put("username", user.name).put("userEmail", user.email));
        });
    }

    static JSONObject error(String field, String message) throws org.json.JSONException {
        return new JSONObject().put("error", new JSONObject().put(field, message));
    }
}
