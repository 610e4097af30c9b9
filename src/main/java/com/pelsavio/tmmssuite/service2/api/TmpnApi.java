package com.pelsavio.tmmssuite.service2.api;

import Ha.a_2;
import Ha.o_2;

import com.google.gson.l_2;
import com.pelsavio.tmmssuite.service2.entity.AcceptedCommandEntity;
import com.pelsavio.tmmssuite.service2.entity.AcceptedCommandResult;
import com.pelsavio.tmmssuite.service2.entity.ConfirmCommandEntity;
import com.pelsavio.tmmssuite.service2.entity.RegDestinationIdEntity;
import com.pelsavio.tmmssuite.service2.entity.RegDestinationIdResult;

import z9.f;

public interface TmpnApi {
    @o_2("AcceptedCommand")
    Object acceptedCommand(@a_2 AcceptedCommandEntity acceptedCommandEntity, f<? super AcceptedCommandResult> continuation);

    @o_2("ConfirmCommand")
    Object confirmCommand(@a_2 ConfirmCommandEntity confirmCommandEntity, f<? super l_2> continuation);

    @o_2("RegisterDestinationID")
    Object registerDestinationId(@a_2 RegDestinationIdEntity regDestinationIdEntity, f<? super RegDestinationIdResult> continuation);
}
