// Stand-in for LaunchStarter (com.fmt.launch.starter.TaskDispatcher): runs the added start-up tasks
// one after another on a background thread; a failing task does not stop the others.
package com.fmt.launch.starter;

import android.util.Log;

import com.fmt.launch.starter.task.Task;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TaskDispatcher {

    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "launch-task");
        thread.setDaemon(true);
        return thread;
    });

    private final List<Task> tasks = new ArrayList<>();

    public static TaskDispatcher createInstance() {
        return new TaskDispatcher();
    }

    public TaskDispatcher addTask(Task task) {
        tasks.add(task);
        return this;
    }

    public void start() {
        for (final Task task : tasks) {
            EXECUTOR.execute(() -> {
                try {
                    task.run();
                } catch (Throwable t) {
                    Log.e("TaskDispatcher", task.getClass().getSimpleName() + " failed", t);
                }
            });
        }
    }
}
