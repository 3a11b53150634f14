package com.qihoo360.homecamera.mobile.ui.fragment.dummy;

/**
 * Items a story list hands to its listener when one is chosen.
 */
public class DummyContent {

    public static class DummyItem {
    }
}
