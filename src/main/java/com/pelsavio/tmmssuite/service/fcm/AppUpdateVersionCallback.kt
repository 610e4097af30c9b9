/*
 * Opens the in-app update check after a remote config fetch, passing the update-versions config
 * value, but only when the fetch reports success.
 */
package com.pelsavio.tmmssuite.service.fcm

import app.inappupdate.InAppUpdateHelper
import app.background.RemoteConfigManager2

object AppUpdateVersionCallback : (Boolean) -> Unit {
    override fun invoke(result: Boolean) {
        if(result){
            InAppUpdateHelper.checkCloudConfig(RemoteConfigManager2.getValue(
                "in_app_update_versions"), true)
        }
    }
}
