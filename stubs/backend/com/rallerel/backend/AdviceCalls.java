// Replacement for the app's backend (its servers can't be had here): the advice and advisor
// calls, on the state the server keeps.
package com.rallerel.backend;

import org.json.JSONArray;
import org.json.JSONObject;

class AdviceCalls {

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
    }
}
