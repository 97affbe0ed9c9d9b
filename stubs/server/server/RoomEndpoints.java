package server;

/**
 * Backend replacement: endpoints of one part of the app.
 */
class RoomEndpoints {

    static void register(BackendServer server) {
    }
}
