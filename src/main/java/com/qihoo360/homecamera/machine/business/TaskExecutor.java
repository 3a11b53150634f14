package com.qihoo360.homecamera.machine.business;

import com.qihoo360.homecamera.mobile.core.manager.workpool.PoolThreadFactory;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the story machine's commands (SettingTask) in the background, each on its own thread
 * since a command may wait long for the machine's answer.
 */
public class TaskExecutor {

    private static final ExecutorService sExecutor = Executors.newCachedThreadPool(new PoolThreadFactory("TaskExecutor"));

    public static void Execute(Runnable task) {
        sExecutor.execute(task);
    }
}
