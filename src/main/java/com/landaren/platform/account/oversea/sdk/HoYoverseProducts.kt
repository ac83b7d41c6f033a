package com.landaren.platform.account.oversea.sdk

enum class HoYoverseProducts {
    GAME, COMMUNITY;

    companion object {
        /** The product of that name, any case; GAME for a name it doesn't know. */
        fun fromName(name: String): HoYoverseProducts = entries.find { it.name.equals(name, true) } ?: GAME
    }
}
