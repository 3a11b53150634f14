// Stand-in for the app's cloud servers (not available here): stories: story lists, recorded story records and their shares.
package standin.cloud;

final class StoryApi {

    private final CloudServer server;
    private final Store store;

    StoryApi(CloudServer server, Store store) {
        this.server = server;
        this.store = store;
    }
}
