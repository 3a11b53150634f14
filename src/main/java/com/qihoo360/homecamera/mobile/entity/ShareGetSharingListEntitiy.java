package com.qihoo360.homecamera.mobile.entity;

/**
 * Answer of the list of invitations still pending for a device.
 */
public class ShareGetSharingListEntitiy extends Head {
}
