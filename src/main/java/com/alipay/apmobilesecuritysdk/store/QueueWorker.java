package com.alipay.apmobilesecuritysdk.store;

/**
 * 队列的后台工作线程: 按入队顺序执行任务, 队列为空时退出, 之后的入队会启动新的工作线程.
 */
final class QueueWorker implements Runnable {
    private final TaskQueue queue;

    QueueWorker(TaskQueue queue) {
        this.queue = queue;
    }

    @Override
    public void run() {
        while (true) {
            Runnable task;
            // Polling and clearing worker happen under one lock, so an enqueue holding the same
            // lock never sees a worker that has already decided to exit.
            synchronized (queue) {
                task = queue.tasks.poll();
                if (task == null) {
                    queue.worker = null;
                    return;
                }
            }
            try {
                // Runs outside the lock, so a task may enqueue more without blocking.
                task.run();
            } catch (Throwable t) {
                // one failing task does not stop the ones after it
            }
        }
    }
}
