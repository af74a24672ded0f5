// Stand-in for the PersistentCookieJar library (see PersistentCookieJar.kt): the in-memory set
// of cookies, one per name, domain and path; a newer cookie replaces the older one.
package com.franmontiel.persistentcookiejar.cache

import okhttp3.Cookie

class SetCookieCache {
    private val cookies = LinkedHashMap<String, Cookie>()

    fun addAll(newCookies: Collection<Cookie>) {
        for (cookie in newCookies) cookies[key(cookie)] = cookie
    }

    fun removeAll(old: Collection<Cookie>) {
        for (cookie in old) cookies.remove(key(cookie))
    }

    fun all(): List<Cookie> = cookies.values.toList()

    fun clear() = cookies.clear()

    companion object {
        internal fun key(cookie: Cookie): String =
            (if (cookie.secure) "https" else "http") + "://" + cookie.domain + cookie.path + "|" + cookie.name
    }
}
