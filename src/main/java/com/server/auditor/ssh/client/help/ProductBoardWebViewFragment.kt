/*
 * Shows a web page in a WebView, acting as the view for a presenter obtained from a
 * ViewModelProvider. onViewCreated reads the page address from the arguments and passes the
 * fragment and the address to the presenter. The presenter then calls back to hide the host's
 * menu, set up the WebView, start loading, and show either the page or an error layout. Each
 * callback wraps its view work in lifecycleScope.launchWhenStarted, so it runs only once the
 * fragment is at least started.
 */
package com.server.auditor.ssh.client.help

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.webkit.WebViewClient
import android.webkit.WebView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.github.clans.fab.FloatingActionMenu
import com.pnikosis.materialishprogress.ProgressWheel
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.ViewIds
import com.server.auditor.ssh.client.listeners.HostEditorListener

class ProductBoardWebViewFragment : Fragment(R.layout.product_board_layout), HostEditorListener,
    ProductBoardPresenter.PresenterCallback {

    private lateinit var presenter: ProductBoardPresenter

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val defaultAddress = getString(R.string.helpdesk_link_unauthorized_feature_request)

        // A missing key falls back to the string resource. The empty string is used only when
        // arguments itself is null.
        val address = arguments?.getString(
            "productBoardAddress",
            defaultAddress
        ) ?: ""

        // The ViewModel survives configuration changes, so the same presenter receives
        // onViewCreated again with each new view.
        presenter = ViewModelProvider(this).get(ProductBoardViewModel::class.java)
        presenter.onViewCreated(this, address)
    }

    override fun getTitleResId(): Int {
        return R.string.helpdesk_web_view_title
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun hidePlusButton() {
        lifecycleScope.launchWhenStarted {
            // The menu belongs to the host activity, so it is looked up there and skipped if the
            // fragment is detached.
            activity?.findViewById<FloatingActionMenu>(R.id.floating_action_menu)?.apply {
                removeAllMenuButtons()
                hideMenuButton(false)
            }
        }
    }

    override fun runLoadingAnimation() {
        lifecycleScope.launchWhenStarted {
            requireView().findViewById<ProgressWheel>(ViewIds.progress_wheel).spin()
        }
    }

    /**
     * The client passed in by the presenter receives the WebView's page events.
     */
    @SuppressLint("SetJavaScriptEnabled")
    override fun initWebView(webClient: WebViewClient) {
        lifecycleScope.launchWhenStarted {
            requireView().findViewById<WebView>(ViewIds.product_board_web_view).apply {
                webViewClient = webClient
                settings.apply {
                    javaScriptEnabled = true
                }
            }
        }
    }

    /**
     * Points the WebView at the helpdesk_empty_url resource and swaps the loading layout for the
     * error layout.
     */
    override fun showNetworkErrorPage() {
        lifecycleScope.launchWhenStarted {
            requireView().findViewById<WebView>(ViewIds.product_board_web_view).apply {
                val emptyWebPage = getString(R.string.helpdesk_empty_url)
                loadUrl(emptyWebPage)
            }

            requireView().findViewById<ConstraintLayout>(ViewIds.loading_layout).apply {
                visibility = View.GONE
            }

            requireView().findViewById<ConstraintLayout>(ViewIds.network_error_layout).apply {
                visibility = View.VISIBLE
            }
        }
    }

    override fun startLoadingPage(address: String) {
        lifecycleScope.launchWhenStarted {
            requireView().findViewById<WebView>(ViewIds.product_board_web_view).apply {
                loadUrl(address)
            }
        }
    }

    /**
     * Success path: hides the loading layout and reveals the WebView.
     */
    override fun showProductBoardPage() {
        lifecycleScope.launchWhenStarted {
            requireView().findViewById<ConstraintLayout>(ViewIds.loading_layout).apply {
                visibility = View.GONE
            }
            requireView().findViewById<WebView>(ViewIds.product_board_web_view).apply {
                visibility = View.VISIBLE
            }
        }
    }
}
