package com.pelsavio.tmmssuite.feedback

import androidx.room.RoomDatabase
import app.login.MultiPurposeHandler
import app.login.saveHandledUrl
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import tls.platform.AppScope

abstract class HandledURLDatabase : RoomDatabase() {

    abstract fun getHandledUrlDao(): MultiPurposeHandler

    companion object{
        val coroutineScope by lazy {
            CoroutineScope(Dispatchers.IO)
        }
    }

    /**
     * Null or empty URLs are dropped; otherwise the insert runs on the Default dispatcher, so the
     * caller never waits for the write.
     */
    fun saveUrlStatus(status: Int, url: String?){
        if(url == null || url.isEmpty()){
            return
        }
        AppScope.get().launch(Dispatchers.Default) {
            saveHandledUrl(url, this@HandledURLDatabase, status)
        }
    }
}
