package server;

/**
 * Backend replacement: endpoints of one part of the app.
 */
class GoodsEndpoints {

    static void register(BackendServer server) {
    }
}
