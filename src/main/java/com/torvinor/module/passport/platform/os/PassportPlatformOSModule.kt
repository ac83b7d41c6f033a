package com.torvinor.module.passport.platform.os

object PassportPlatformOSModule {
    /** Whether the account list may move to the passport system. */
    var isAccountListMigrationEnabled = true
        private set

    fun setAccountListMigrationStatus(enable: Boolean) {
        isAccountListMigrationEnabled = enable
    }
}
