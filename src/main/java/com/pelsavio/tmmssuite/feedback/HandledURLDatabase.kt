/*
 * Room database base class that exposes the MultiPurposeHandler DAO and a lazily fetched shared
 * instance. saveUrlStatus drops null or empty URLs and otherwise hands the save to saveHandledUrl.
 */
package com.pelsavio.tmmssuite.feedback

import androidx.room.RoomDatabase
import app.login.HandledUrlDatabaseProvider
import app.login.MultiPurposeHandler
import app.login.saveHandledUrl
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import tls.platform.AppScope

abstract class HandledURLDatabase : RoomDatabase() {

    abstract fun getHandledUrlDao(): MultiPurposeHandler

    companion object{
        /** The app's one database, as HandledUrlDatabaseProvider builds it. */
        val instance: HandledURLDatabase by lazy {
            HandledUrlDatabaseProvider.database
        }
    }

    fun saveUrlStatus(status: Int, url: String?){
        if(url == null || url.isEmpty()){
            return
        }
        // The write runs on a Default-dispatcher coroutine in the app scope, so callers return
        // before the row is saved.
        AppScope.get().launch(Dispatchers.Default) {
            saveHandledUrl(url, this@HandledURLDatabase, status)
        }
    }
}
