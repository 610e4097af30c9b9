/*
 * Runs on a coroutine after a billing-cache refresh. On failure it shows a network error on the
 * purchase screen and logs the mode. On success it reads the cached product list and hands it to
 * the presenter's SKU check. The create and invoke pair builds a fresh copy holding the same three
 * values for each new continuation, then runs invokeSuspend on it once.
 */
package com.pelsavio.tmmssuite.consumer.main.ui;

import com.pelsavio.tmmssuite.service.ProductInfoItem;

import com.pelsavio.tmmssuite.consumer.license.billing.BillingCache;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import debug.DebugLog;
import app.log.Logger2;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

public final class PurchaseCacheRefresh extends SuspendLambda implements Function2<Object, Object, Object> {
   public final boolean success;
   public final PurchaseActivityPresenter presenter;
   public final int mode;

   public PurchaseCacheRefresh(boolean success, PurchaseActivityPresenter presenter, int mode, Continuation completion) {
      super(2, completion);
      this.success = success;
      this.presenter = presenter;
      this.mode = mode;
   }

   @Override
   public final Continuation create(Object value, Continuation completion) {
      return new PurchaseCacheRefresh(this.success, this.presenter, this.mode, completion);
   }

   @Override
   public final Object invoke(Object p1, Object p2) {
      return ((PurchaseCacheRefresh)this.create((CoroutineScope)p1, (Continuation)p2)).invokeSuspend(Unit.INSTANCE);
   }

   @Override
   public final Object invokeSuspend(Object result) {
      // Rethrows if the coroutine was resumed with a failed result, before any UI work is done.
      kotlin.ResultKt.throwOnFailure(result);
      if (!this.success) {
         PurchaseActivity activity = this.presenter.view;
         activity.showNetworkError(this.mode);
         Logger2.info("PurchaseActivityPresenter", "data cache refresh failed, " + this.mode);
      } else {
         // Stays null when the cache returns no list, so the log shows null and checkSkus still
         // receives the null array.
         Integer size = null;
         ProductInfoItem[] products = BillingCache.getProductInfoList(null);
         if (products != null) {
            size = products.length;
         }
         // The success path logs and checks with the presenter's current displayMode; the mode
         // field is used only on the failure path.
         Logger2.info("PurchaseActivityPresenter", "data cache refreshed, size:" + size + ", mode:" + DebugLog.modeName(this.presenter.displayMode));
         this.presenter.checkSkus(products, this.presenter.displayMode);
      }

      return Unit.INSTANCE;
   }
}
