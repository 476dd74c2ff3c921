/*
 * Drives the load in a fixed order: hide the plus button, start the loading animation, install the
 * web client, then start loading the address.
 */
package com.server.auditor.ssh.client.help

import android.graphics.Bitmap
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.lifecycle.ViewModel

/**
 * Loads the page and shows it once loaded, or the network-error page when the page fails to load.
 */
class ProductBoardViewModel : ViewModel(), ProductBoardPresenter {
    override fun onViewCreated(callback: ProductBoardPresenter.PresenterCallback, address: String) {
        callback.hidePlusButton()
        callback.runLoadingAnimation()
        callback.initWebView(object : WebViewClient() {
            // Reset on every page start, so an error from an earlier load cannot hide a later
            // successful one.
            private var failed = false

            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                failed = false
            }

            override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                // Only main-frame errors count; a failed image or script still lets the page show.
                if (request.isForMainFrame) {
                    failed = true
                    callback.showNetworkErrorPage()
                }
            }

            override fun onPageFinished(view: WebView, url: String) {
                // The finished URL must equal the address exactly, so a finish for any other URL,
                // such as a redirect target, shows nothing.
                if (!failed && url == address) callback.showProductBoardPage()
            }
        })
        callback.startLoadingPage(address)
    }
}
