package com.pelsavio.tmmssuite.consumer.main.ui

import app.coroutine.EventBus as TmBus2

class ClickBusEpoxyModel(@JvmField val clickBus: TmBus2, @JvmField val position: Int) : com.airbnb.epoxy.SimpleEpoxyAdapter() {

    /**
     * Diffing is enabled once per instance, at construction.
     */
    init {
        enableDiffing()
    }

}
