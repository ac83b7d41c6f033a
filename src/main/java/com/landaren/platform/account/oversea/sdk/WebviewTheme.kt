package com.landaren.platform.account.oversea.sdk

enum class WebviewTheme {
    LIGHT, DARK;

    companion object {
        /** The theme of that name, any case; LIGHT for a name it doesn't know. */
        fun fromName(name: String): WebviewTheme = entries.find { it.name.equals(name, true) } ?: LIGHT
    }
}
