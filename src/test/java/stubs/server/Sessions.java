package stubs.server;

/** For the tests: a session of the stand-in runs out, as one left unused for an hour does. */
public final class Sessions {

    public static void expire(Store store, String token) {
        synchronized (store) {
            store.used.put(token, 0L);
        }
    }
}
