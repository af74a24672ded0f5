package com.zenrorel

import android.content.Context
import android.widget.Toast

internal fun Context.toast(msg: String) {
    Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
}
