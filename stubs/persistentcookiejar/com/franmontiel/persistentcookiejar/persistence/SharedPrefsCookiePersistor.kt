// Stand-in for the PersistentCookieJar library (see PersistentCookieJar.kt): keeps the persistent
// cookies (those with an expiry) in the given SharedPreferences, one entry per cookie.
package com.franmontiel.persistentcookiejar.persistence

import android.content.SharedPreferences
import com.franmontiel.persistentcookiejar.cache.SetCookieCache
import okhttp3.Cookie
import okhttp3.HttpUrl.Companion.toHttpUrl

class SharedPrefsCookiePersistor(private val prefs: SharedPreferences) {

    fun loadAll(): List<Cookie> =
        prefs.all.mapNotNull { (key, value) ->
            val origin = key.substringBefore('|')
            (value as? String)?.let { Cookie.parse(origin.toHttpUrl(), it) }
        }

    fun saveAll(cookies: Collection<Cookie>) {
        val edit = prefs.edit()
        for (cookie in cookies) {
            if (cookie.persistent) edit.putString(SetCookieCache.key(cookie), cookie.toString())
        }
        edit.apply()
    }

    fun removeAll(cookies: Collection<Cookie>) {
        val edit = prefs.edit()
        for (cookie in cookies) edit.remove(SetCookieCache.key(cookie))
        edit.apply()
    }

    fun clear() = prefs.edit().clear().apply()
}
