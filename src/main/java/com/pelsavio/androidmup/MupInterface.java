package com.pelsavio.androidmup;

import java.util.HashMap;

/** What a product hands the partner agent (MUP) to receive account data and commands from it. */
public interface MupInterface {

    /** Takes the account fields the agent sends; returns true when they were applied. */
    boolean syncAccountInfo(HashMap result);

    void handleCommand(String command);
}
