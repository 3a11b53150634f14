package com.qihoo360.homecamera.mobile.entity;

/**
 * Answer of a story list page.
 */
public class StoryGrandfather extends Head {

    public StoryList storyList;

    public int pageSize;
}
