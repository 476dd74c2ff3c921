/*
 * Checks that ProductBoardActivity loads its feature-requests page from the configured API server
 * and shows either the page or an error layout. Before each test a local ApiServer starts on a
 * free port and its URL is stored under api_server_url; after each test the server is stopped.
 * open() builds the activity, checks the loading state and the requested address, and reports the
 * page start to the screen's WebViewClient. Each test then fetches the address itself and passes
 * the outcome to onPageFinished, and in the failure case to onReceivedError first, to drive the
 * screen into its final state.
 */
package com.server.auditor.ssh.client.help

import android.net.Uri
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import com.github.clans.fab.FloatingActionMenu
import com.pnikosis.materialishprogress.ProgressWheel
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.TermiusStorage
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import replacement.ApiServer
import java.io.IOException
import java.net.URL

/** Robolectric's web view runs no engine: the tests fetch the page as the engine would and report the outcome to the screen's client. */
@RunWith(RobolectricTestRunner::class)
class ProductBoardTest {
    private lateinit var server: ApiServer

    @Before
    fun startServer() {
        server = ApiServer.start(0)
        TermiusStorage.getInstance().sensitiveKeyValueRepository.edit()
            .putString("api_server_url", server.url()).commit()
    }

    @After
    fun stopServer() = server.stop()

    /**
     * Returns the activity together with the address its web view was asked to load, for the tests
     * to fetch and report.
     */
    private fun open(): Pair<ProductBoardActivity, String> {
        val activity = Robolectric.buildActivity(ProductBoardActivity::class.java).setup().get()
        val webView = activity.findViewById<WebView>(R.id.product_board_web_view)
        // Right after setup the progress wheel is spinning and the floating menu button is hidden.
        assertTrue(activity.findViewById<ProgressWheel>(R.id.progress_wheel).isSpinning)
        assertTrue(activity.findViewById<FloatingActionMenu>(R.id.floating_action_menu).isMenuButtonHidden)
        val address = shadowOf(webView).lastLoadedUrl
        // The page address is the server URL followed by "feature-requests/".
        assertEquals(server.url() + "feature-requests/", address)
        shadowOf(webView).webViewClient.onPageStarted(webView, address, null)
        return activity to address
    }

    @Test
    fun pageFromTheServerLoadsAndShows() {
        val (activity, address) = open()
        val webView = activity.findViewById<WebView>(R.id.product_board_web_view)
        // Fetching the address confirms that the server serves a page containing this text before
        // the finish is reported.
        assertTrue(URL(address).readText().contains("Feature requests"))
        shadowOf(webView).webViewClient.onPageFinished(webView, address)
        assertEquals(View.VISIBLE, webView.visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.loading_layout).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.network_error_layout).visibility)
        assertEquals("Feature requests", activity.title)
    }

    @Test
    fun serverDownShowsTheErrorPage() {
        val (activity, address) = open()
        val webView = activity.findViewById<WebView>(R.id.product_board_web_view)
        // The server is stopped before the fetch, so the request fails with an IOException, the
        // outcome the screen is then told about.
        server.stop()
        val failed = try { URL(address).readText(); false } catch (e: IOException) { true }
        assertTrue(failed)
        val client = shadowOf(webView).webViewClient
        // A main-frame GET request for the page address, paired with a connect error, stands for
        // the failed load.
        client.onReceivedError(webView, object : WebResourceRequest {
            override fun getUrl() = Uri.parse(address)
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }, object : WebResourceError() {
            override fun getErrorCode() = android.webkit.WebViewClient.ERROR_CONNECT
            override fun getDescription() = "connection refused"
        })
        // After the error, finishing the page still leaves the error layout visible, and the web
        // view's last load is the helpdesk_empty_url string.
        client.onPageFinished(webView, address)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.network_error_layout).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.loading_layout).visibility)
        assertEquals(activity.getString(R.string.helpdesk_empty_url), shadowOf(webView).lastLoadedUrl)
    }
}
