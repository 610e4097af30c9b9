package com.pelsavio.tmmssuite.service2.repository;

import com.google.gson.l_2;
import com.pelsavio.tmmssuite.service2.entity.AcceptedCommandResult;
import com.pelsavio.tmmssuite.service2.entity.RegDestinationIdResult;

import z9.f;

public interface TmpnRepository {
    Object acceptedCommand(String first, String second, String third, f<? super AcceptedCommandResult> continuation);

    Object confirmCommand(String first, String second, f<? super l_2> continuation);

    Object registerDestinationId(String first, String second, String third, String fourth, f<? super RegDestinationIdResult> continuation);
}
