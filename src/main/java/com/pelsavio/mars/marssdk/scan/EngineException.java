package com.pelsavio.mars.marssdk.scan;

/**
 * Thrown when the scan engine cannot be set up or a scan cannot run.
 */
public class EngineException extends Exception {
    public EngineException(String message) {
        super(message);
    }

    public EngineException(String message, Throwable cause) {
        super(message, cause);
    }
}
