package stubserver;

import java.util.Map;

/**
 * Stand-in for the app's backend: answers one trcode. user is the caller found by the "sessionid"
 * request header or the body's sessionid, userobjectid or yhid (null if none); the returned map is
 * the reply body (scalars become strings), a Fail is the refusal.
 */
@FunctionalInterface
public interface Handler {
    Map<String, Object> handle(Map<String, Object> head, Map<String, Object> body, Map<String, Object> user, Store store) throws Fail;
}
