// Stand-in for Weibo SDK (not available here): helper that makes unique ids for shared objects.
package com.sina.weibo.sdk.utils;

import java.util.UUID;

public final class Utility {

    public static String generateGUID() {
        return UUID.randomUUID().toString();
    }
}
