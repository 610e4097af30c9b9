package com.pelsavio.tmmssuite.consumer.main.ui;

/** Posted on the flow bus once the main screen is created; screens shown over it (the OOT promotion) listen for it. */
public final class MainUiEvent {
}
