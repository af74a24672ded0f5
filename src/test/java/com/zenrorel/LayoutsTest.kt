package com.zenrorel

import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LayoutsTest {
    @Test
    fun everyLayoutInflatesWithTheAppTheme() {
        val ctx = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_ZenroRel)
        val inflater = LayoutInflater.from(ctx)
        for (field in AppResources.layout::class.java.declaredFields) {
            val id = field.getInt(null)
            assertNotNull(field.name, inflater.inflate(id, null, false))
        }
    }
}
