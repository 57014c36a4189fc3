/*
 * Content server: the analytics SDK's calls (net.melsafen.amaroidsdk), JSON bodies with the
 * ApiClient's parameter names:
 *   POST amaroid/createSession   {packageName, versionName, ...}   {id: new session id, errorCode: 0}
 *   POST amaroid/submitPush | submitPageView | submitEvent | submitException   {sessionId, ...}
 *        {errorCode: 0}, or {errorCode: 100} for an unknown session (the SDK then makes a new one)
 * Each body is kept in records("createSession"), records("submitEvent"), ...
 */
package server;

import static server.ContentServer.obj;

import java.util.HashSet;
import java.util.Set;

class Amaroid {

    static void register(ContentServer s) {
        Set<Long> sessions = new HashSet<>();
        s.on("amaroid/createSession", body -> {
            long id = sessions.size() + 1;
            sessions.add(id);
            return obj("id", id, "errorCode", 0);
        });
        for (String call : new String[]{"submitPush", "submitPageView", "submitEvent", "submitException"}) {
            s.on("amaroid/" + call, body -> obj("errorCode", sessions.contains(body.optLong("sessionId")) ? 0 : 100));
        }
    }
}
