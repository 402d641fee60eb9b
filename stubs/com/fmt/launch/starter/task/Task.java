// Stand-in for LaunchStarter (com.fmt.launch.starter.task.Task): a start-up task that the
// TaskDispatcher runs once.
package com.fmt.launch.starter.task;

public abstract class Task implements Runnable {

    @Override
    public abstract void run();
}
