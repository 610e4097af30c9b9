/*
 * Exposes a companion getInstance that returns the shared DefaultCallBlockProvider.instance as a
 * CallManagerHolder.
 */
package com.pelsavio.callblock

import androidx.annotation.Keep
import app.callblock.CallManagerHolder
import app.callblock.DefaultCallBlockProvider

class CallManager {
   @Keep
   companion object {
      fun getInstance(): CallManagerHolder {
         return DefaultCallBlockProvider.instance
      }
   }
}
