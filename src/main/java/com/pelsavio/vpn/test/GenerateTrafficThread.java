/*
 * Runnable that keeps asking the activity to send a request, with a two-second pause between
 * calls, until another thread clears isRunning; an interrupt during the pause is printed and the
 * loop goes on.
 */
package com.pelsavio.vpn.test;

class GenerateTrafficThread implements Runnable {

    final ModuleTestActivity activity;
    public boolean isRunning;

    GenerateTrafficThread(ModuleTestActivity a) {
        activity = a;
        isRunning = true;
    }

    @Override
    public void run() {
        while (isRunning) {
            try {
                activity.sendRequest();
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
