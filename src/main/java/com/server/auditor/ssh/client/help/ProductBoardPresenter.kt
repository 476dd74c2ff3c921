/*
 * Declares the single entry point a product board screen calls once its view exists, and the view
 * operations the presenter drives in return.
 */
package com.server.auditor.ssh.client.help

import android.webkit.WebViewClient

interface ProductBoardPresenter {
    fun onViewCreated(callback: PresenterCallback, address: String)

    interface PresenterCallback {
        fun hidePlusButton()
        fun runLoadingAnimation()
        fun initWebView(webClient: WebViewClient)
        fun showNetworkErrorPage()
        fun startLoadingPage(address: String)
        fun showProductBoardPage()
    }
}
