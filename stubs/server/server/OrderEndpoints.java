package server;

/**
 * Backend replacement: endpoints of one part of the app.
 */
class OrderEndpoints {

    static void register(BackendServer server) {
    }
}
