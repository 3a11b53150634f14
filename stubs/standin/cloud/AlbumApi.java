// Stand-in for the app's cloud servers (not available here): the family album: photos and small videos per device, deleting and sharing them.
package standin.cloud;

final class AlbumApi {

    private final CloudServer server;
    private final Store store;

    AlbumApi(CloudServer server, Store store) {
        this.server = server;
        this.store = store;
    }
}
