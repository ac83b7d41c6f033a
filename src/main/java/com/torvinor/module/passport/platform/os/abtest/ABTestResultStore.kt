package com.torvinor.module.passport.platform.os.abtest

import android.content.Context
import org.json.JSONObject

/**
 * Keeps the last A/B result of each kind on the device, so that a new process reads it back.
 */
internal object ABTestResultStore {
    private const val PREFS = "combo_passport_abtest"

    fun save(context: Context?, key: String, sceneId: String, value: String?) {
        context?.getSharedPreferences(PREFS, Context.MODE_PRIVATE)?.edit()
            ?.putString(key, JSONObject().put("sceneId", sceneId).put("value", value).toString())
            ?.apply()
    }

    /** The saved scene id and value, or null when none is saved. */
    fun load(context: Context?, key: String): Pair<String, String?>? {
        val saved = context?.getSharedPreferences(PREFS, Context.MODE_PRIVATE)?.getString(key, null) ?: return null
        val json = JSONObject(saved)
        return json.getString("sceneId") to json.opt("value") as String?
    }
}
