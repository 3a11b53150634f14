package com.qihoo360.homecamera.mobile.ui.fragment.dummy;

/**
 * Items a story list hands to its listener when one is chosen.
 */
public class DummyContent {

    public static class DummyItem {
        public final String id;
        public final String content;

        public DummyItem(String id, String content) {
            this.id = id;
            this.content = content;
        }

        @Override
        public String toString() {
            return content;
        }
    }
}
