/*
 * Immutable holder that carries one PurchaseActivitySkuItem reference in a final field.
 */
package com.pelsavio.tmmssuite.consumer.main.ui;

public final class DelegateHolder {
    public final PurchaseActivitySkuItem delegate;

    public DelegateHolder(PurchaseActivitySkuItem delegate) {
        this.delegate = delegate;
    }
}
