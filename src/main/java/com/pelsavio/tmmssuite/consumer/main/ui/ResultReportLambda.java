/*
 * Runs on a coroutine and reports a fixed failure to the given callback: the flag false with code
 * 20002, whatever happened before. create copies the callback onto each new continuation, and
 * invoke runs invokeSuspend once with Unit.
 */
package com.pelsavio.tmmssuite.consumer.main.ui;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import app.hub.HubActionLambda;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

public final class ResultReportLambda extends SuspendLambda implements Function2<Object, Object, Object> {
   public final HubActionLambda callback;

   public ResultReportLambda(HubActionLambda callback, Continuation completion) {
      super(2, completion);
      this.callback = callback;
   }

   @Override
   public final Continuation create(Object value, Continuation completion) {
      return new ResultReportLambda(this.callback, completion);
   }

   @Override
   public final Object invoke(Object p1, Object p2) {
      return ((ResultReportLambda)this.create((CoroutineScope)p1, (Continuation)p2)).invokeSuspend(Unit.INSTANCE);
   }

   @Override
   public final Object invokeSuspend(Object result) {
      // Rethrows a failed resumption result, in which case the callback isn't called.
      kotlin.ResultKt.throwOnFailure(result);
      Boolean succeeded = Boolean.FALSE;
      Integer code = 20002;
      this.callback.invoke(succeeded, code);
      return Unit.INSTANCE;
   }
}
