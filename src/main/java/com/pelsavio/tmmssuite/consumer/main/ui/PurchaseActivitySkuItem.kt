/*
 * Holds the display data for one purchase row that the presenter builds from billing SKU details.
 * It gives value equality over all sixteen constructor fields, a matching hash, and a toString
 * that prints each field.
 */
package com.pelsavio.tmmssuite.consumer.main.ui

/**
 * Callers pass all sixteen arguments by position, and many share a type (three Booleans, many
 * Strings). Reordering the parameters would silently swap values rather than fail to compile.
 */
class PurchaseActivitySkuItem(
    val isOot: Boolean,
    val recommended: Boolean,
    val sku: String,
    val type: String,
    val description: String?,
    val isAutoRenew: Boolean,
    val name: String,
    val priceString: String,
    val originalPriceString: String,
    val monthlyPriceString: String?,
    @Suppress("UNUSED") val introPrice: String?,
    @Suppress("UNUSED") val introPriceAmountMicros: Long,
    @Suppress("UNUSED") val introPriceCycles: Int,
    @Suppress("UNUSED") val introPricePeriod: String?,
    val subscriptionPeriod: String?,
    @Suppress("UNUSED") val wseName: String?
) {
    /**
     * Two items are equal only when every field matches. Kotlin's != on the nullable Strings
     * treats two nulls as equal, so an absent description or absent intro data on both sides still
     * counts as a match.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is PurchaseActivitySkuItem) {
            return false
        }

        return !(this.isOot != other.isOot
                || recommended != other.recommended
                || sku != other.sku
                || type != other.type
                || description != other.description
                || isAutoRenew != other.isAutoRenew
                || name != other.name
                || priceString != other.priceString
                || originalPriceString != other.originalPriceString
                || monthlyPriceString != other.monthlyPriceString
                || introPrice != other.introPrice
                || introPriceAmountMicros != other.introPriceAmountMicros
                || introPriceCycles != other.introPriceCycles
                || introPricePeriod != other.introPricePeriod
                || subscriptionPeriod != other.subscriptionPeriod
                || wseName != other.wseName)
    }

    /**
     * Mixes the same fields, in the same order as equals, with a multiplier of 31, so equal items
     * hash alike. Booleans count as 1 or 0, nulls as 0, and introPriceCycles is added as its own
     * Int value.
     */
    override fun hashCode(): Int {
        var result = if (this.isOot) 1 else 0
        result = 31 * result + (if (this.recommended) 1 else 0)
        result = 31 * result + sku.hashCode()
        result = 31 * result + type.hashCode()
        result = 31 * result + (description?.hashCode() ?: 0)
        result = 31 * result + (if (this.isAutoRenew) 1 else 0)
        result = 31 * result + name.hashCode()
        result = 31 * result + priceString.hashCode()
        result = 31 * result + originalPriceString.hashCode()
        result = 31 * result + (monthlyPriceString?.hashCode() ?: 0)
        result = 31 * result + (introPrice?.hashCode() ?: 0)
        result = 31 * result + introPriceAmountMicros.hashCode()
        result = 31 * result + introPriceCycles
        result = 31 * result + (introPricePeriod?.hashCode() ?: 0)
        result = 31 * result + (subscriptionPeriod?.hashCode() ?: 0)
        result = 31 * result + (wseName?.hashCode() ?: 0)
        return result
    }

    /**
     * Lists every field in declaration order; the first label is spelled "isOOT" rather than the
     * property name.
     */
    override fun toString(): String {
        return "PurchaseActivitySkuItem(" +
                "isOOT=" + this.isOot +
                ", recommended=" + this.recommended +
                ", sku=" + sku +
                ", type=" + type +
                ", description=" + description +
                ", isAutoRenew=" + this.isAutoRenew +
                ", name=" + name +
                ", priceString=" + priceString +
                ", originalPriceString=" + originalPriceString +
                ", monthlyPriceString=" + monthlyPriceString +
                ", introPrice=" + introPrice +
                ", introPriceAmountMicros=" + introPriceAmountMicros +
                ", introPriceCycles=" + introPriceCycles +
                ", introPricePeriod=" + introPricePeriod +
                ", subscriptionPeriod=" + subscriptionPeriod +
                ", wseName=" + wseName +
                ")"
    }
}
