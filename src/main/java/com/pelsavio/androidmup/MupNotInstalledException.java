package com.pelsavio.androidmup;

/** Thrown by MupAgent when no partner agent app (MUP) is installed to take the request. */
public class MupNotInstalledException extends Exception {
    public MupNotInstalledException() {
        super("MUP agent is not installed");
    }
}
