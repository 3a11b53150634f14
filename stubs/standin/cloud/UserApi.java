// Stand-in for the app's cloud servers (not available here): the user: settings, nickname, avatar, feedback and logout.
package standin.cloud;

final class UserApi {

    private final CloudServer server;
    private final Store store;

    UserApi(CloudServer server, Store store) {
        this.server = server;
        this.store = store;
    }
}
