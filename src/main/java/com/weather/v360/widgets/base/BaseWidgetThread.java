/*
 * A Thread whose loop and stop flag share one monitor. run repeats runIteration while running is
 * true, waitNext waits on the thread object, and wakeUp or requestStop notify it.
 */
package com.weather.v360.widgets.base;

/**
 * Background loop of the widget services. It calls runIteration until requestStop; an iteration
 * sleeps with waitNext, and wakeUp ends that sleep early.
 */
public abstract class BaseWidgetThread extends Thread {
    private boolean running = true;

    public BaseWidgetThread(String name) {
        super(name);
    }

    @Override
    public void run() {
        while (isRunning()) {
            runIteration();
        }
    }

    protected abstract void runIteration();

    private synchronized boolean isRunning() {
        return running;
    }

    public synchronized void wakeUp() {
        notifyAll();
    }

    public synchronized void requestStop() {
        running = false;
        notifyAll();
    }

    /**
     * Sleeps up to the given time; returns at once once stopped.
     */
    protected synchronized void waitNext(long millis) {
        // The flag is checked under the same lock as the wait, so a requestStop cannot slip in
        // between and leave the thread sleeping the full time. The millis > 0 check matters
        // because wait(0) would wait with no time limit.
        if (running && millis > 0) {
            try {
                wait(millis);
            } catch (InterruptedException e) {
                // An interrupt clears the flag, so the loop ends once the current iteration
                // returns.
                running = false;
            }
        }
    }
}
