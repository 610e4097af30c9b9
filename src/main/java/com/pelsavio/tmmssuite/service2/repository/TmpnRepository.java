/*
 * Declares data-layer calls for the same three commands that TmpnApi posts, taking plain strings
 * instead of request entities and yielding the same result types. Each is a suspend function seen
 * from Java, so argument order matters and the Continuation comes last.
 */
package com.pelsavio.tmmssuite.service2.repository;

import com.google.gson.JsonObject;
import com.pelsavio.tmmssuite.service2.entity.AcceptedCommandResult;
import com.pelsavio.tmmssuite.service2.entity.RegDestinationIdResult;

import kotlin.coroutines.Continuation;

public interface TmpnRepository {
    Object acceptedCommand(String first, String second, String third, Continuation<? super AcceptedCommandResult> continuation);

    Object confirmCommand(String first, String second, Continuation<? super JsonObject> continuation);

    Object registerDestinationId(String first, String second, String third, String fourth, Continuation<? super RegDestinationIdResult> continuation);
}
