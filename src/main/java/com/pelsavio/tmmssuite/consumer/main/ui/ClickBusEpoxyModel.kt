package com.pelsavio.tmmssuite.consumer.main.ui

import bus.TmBus2

class ClickBusEpoxyModel(@JvmField val clickBus: TmBus2, @JvmField val position: Int) : com.airbnb.epoxy.r_2() {

    /**
     * h() runs once per instance, at construction.
     */
    init {
        h()
    }

}
