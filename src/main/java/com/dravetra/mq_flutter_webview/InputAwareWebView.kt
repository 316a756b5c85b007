package com.dravetra.mq_flutter_webview

import android.content.Context
import android.view.View
import android.webkit.WebView

/** A WebView that lets the keyboard's calls through the Flutter view that contains it. */
class InputAwareWebView(context: Context, private val containerView: View?) : WebView(context) {

    override fun checkInputConnectionProxy(view: View): Boolean {
        return view == containerView || super.checkInputConnectionProxy(view)
    }
}
