/*
 * Declares Retrofit POST calls to the AcceptedCommand, ConfirmCommand and RegisterDestinationID
 * paths, resolved against the base URL of the Retrofit instance that builds this interface. Each
 * method is a Kotlin suspend function seen from Java: the entity is sent as the request body, and
 * the trailing Continuation receives the parsed response.
 */
package com.pelsavio.tmmssuite.service2.api;

import retrofit2.http.Body;
import retrofit2.http.POST;

import com.google.gson.JsonObject;
import com.pelsavio.tmmssuite.service2.entity.AcceptedCommandEntity;
import com.pelsavio.tmmssuite.service2.entity.AcceptedCommandResult;
import com.pelsavio.tmmssuite.service2.entity.ConfirmCommandEntity;
import com.pelsavio.tmmssuite.service2.entity.RegDestinationIdEntity;
import com.pelsavio.tmmssuite.service2.entity.RegDestinationIdResult;

import kotlin.coroutines.Continuation;

public interface TmpnApi {
    @POST("AcceptedCommand")
    Object acceptedCommand(@Body AcceptedCommandEntity acceptedCommandEntity, Continuation<? super AcceptedCommandResult> continuation);

    /**
     * Returns the response as an untyped Gson JsonObject, so callers read its fields by name.
     */
    @POST("ConfirmCommand")
    Object confirmCommand(@Body ConfirmCommandEntity confirmCommandEntity, Continuation<? super JsonObject> continuation);

    @POST("RegisterDestinationID")
    Object registerDestinationId(@Body RegDestinationIdEntity regDestinationIdEntity, Continuation<? super RegDestinationIdResult> continuation);
}
