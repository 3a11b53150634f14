// Stand-in for the app's cloud servers (not available here): the story machine family group: text, expression and voice messages.
package standin.cloud;

final class GroupApi {

    private final CloudServer server;
    private final Store store;

    GroupApi(CloudServer server, Store store) {
        this.server = server;
        this.store = store;
    }
}
