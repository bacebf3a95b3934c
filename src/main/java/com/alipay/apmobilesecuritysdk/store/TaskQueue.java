/*
 * Runs queued Runnables on a background thread: one shared instance appends each task to one list
 * and starts a QueueWorker thread when no worker is set.
 */
package com.alipay.apmobilesecuritysdk.store;

import java.util.LinkedList;

/**
 * 按顺序在后台线程中执行任务的队列。
 */
 public final class TaskQueue {
     private static TaskQueue INSTANCE = new TaskQueue();
 
     public static TaskQueue getInstance() {
         return TaskQueue.INSTANCE;
     }
 
     Thread               worker = null;
     LinkedList<Runnable> tasks  = new LinkedList<Runnable>();
 
     /**
      * Synchronized, so the append and the worker check cannot interleave and two callers cannot
      * both start a thread.
      */
     public final synchronized void enqueue(Runnable task) {
         this.tasks.add(task);
         if (this.worker == null) {
             this.worker = new Thread(new QueueWorker(this));
             this.worker.start();
         }
     }
 }
