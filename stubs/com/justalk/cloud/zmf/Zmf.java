// Stand-in for Justalk media engine (not available here): keeps the registered media observers.
package com.justalk.cloud.zmf;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** No real media runs here, so the engine never has anything to report to the observers. */
public final class Zmf {

    private static final List<ZmfObserver> sObservers = new CopyOnWriteArrayList<ZmfObserver>();

    public static void addObserver(ZmfObserver observer) {
        if (observer != null && !sObservers.contains(observer)) {
            sObservers.add(observer);
        }
    }

    public static void removeObserver(ZmfObserver observer) {
        sObservers.remove(observer);
    }
}
