/*
 * Runs the subclass's run() on a daemon java.util.Timer thread, either once or at a fixed period.
 * Each start cancels the previous timer. isCancel is set by stopTimer and checked before every
 * run.
 */
package com.ixtafen.color.crystal.tinting.utils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 定时任务：子类实现 run()，startTimer 在后台线程执行，stopTimer 后 isCancel 为 true。
 * 可多次启动，每次启动都会取消之前的定时器。
 */
public abstract class BaseTimerTask implements Runnable {
    protected volatile boolean isCancel = false;
    private Timer timer;

    /**
     * 立即执行一次
     */
    public void startTimer() {
        startTimer(0, 0);
    }

    /**
     * @param delay  首次执行前的延时(ms)
     * @param period 重复间隔(ms)，不大于0时只执行一次
     */
    public synchronized void startTimer(long delay, long period) {
        if (timer != null) {
            timer.cancel();
        }
        isCancel = false;
        // A cancelled Timer cannot be scheduled again, so each start creates a new one. The daemon
        // flag keeps a pending timer from holding the JVM open.
        timer = new Timer(true);
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                if (!isCancel) {
                    BaseTimerTask.this.run();
                }
            }
        };
        // A period of 0 or less schedules a single run. Timer.schedule throws
        // IllegalArgumentException for a negative delay.
        if (period > 0) {
            timer.schedule(task, delay, period);
        } else {
            timer.schedule(task, delay);
        }
    }

    public synchronized void stopTimer() {
        isCancel = true;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
