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

    public static class User {
        public final String name;
        public String email;
        public String password;
        public final String obfuscatedId;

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

    synchronized String openSession(User user) {
        String token = token(16);
        sessions.put(token, user);
        return token;
    }

    synchronized User userOfSession(String token) {
        return token == null ? null : sessions.get(token);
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
