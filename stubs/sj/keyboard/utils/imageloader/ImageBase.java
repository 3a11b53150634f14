// Stand-in for XhsEmoticonsKeyboard (not available here): image uri schemes.
package sj.keyboard.utils.imageloader;

public interface ImageBase {

    enum Scheme {
        FILE("file");

        private final String mPrefix;

        Scheme(String scheme) {
            mPrefix = scheme + "://";
        }

        /** "file:///a/b.png" gives "/a/b.png"; a uri without this scheme comes back unchanged. */
        public String crop(String uri) {
            if (uri != null && uri.toLowerCase(java.util.Locale.US).startsWith(mPrefix)) {
                return uri.substring(mPrefix.length());
            }
            return uri;
        }
    }
}
