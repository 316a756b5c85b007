package com.dravetra.mq_flutter_app_distributor

import android.content.Context

/** A part of the app that its Application starts in onCreate. */
interface Distributor {
    fun onCreate(context: Context)
}
