package server;

/**
 * Backend replacement: endpoints of one part of the app.
 */
class HotelEndpoints {

    static void register(BackendServer server) {
    }
}
