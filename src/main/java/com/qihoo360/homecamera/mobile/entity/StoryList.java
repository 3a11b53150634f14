package com.qihoo360.homecamera.mobile.entity;

import java.util.List;

/**
 * One titled group of stories; total is the size of the whole list on the server.
 */
public class StoryList {

    public String title;

    public List<Story> data;

    public int total;
}
