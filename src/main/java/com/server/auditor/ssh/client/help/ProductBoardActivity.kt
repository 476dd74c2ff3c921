/*
 * Shows the product board in a web view fragment. It reuses the fragment the fragment manager
 * restored after recreation, and otherwise adds a new one pointed at the board address.
 */
package com.server.auditor.ssh.client.help

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.synchronization.retrofit.RetrofitHelper

/**
 * Hosts the product board page, served at "feature-requests/" by the API server of the
 * "api_server_url" setting.
 */
class ProductBoardActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.product_board_activity)
        // The safe cast yields null for a missing or different fragment, and both cases create a
        // new one.
        val fragment = supportFragmentManager.findFragmentById(R.id.content_frame) as? ProductBoardWebViewFragment
            ?: ProductBoardWebViewFragment().also {
                it.arguments = bundleOf("productBoardAddress" to RetrofitHelper.getBaseUrl() + "feature-requests/")
                // commitNow attaches the fragment before setTitle reads its title.
                supportFragmentManager.beginTransaction().replace(R.id.content_frame, it).commitNow()
            }
        setTitle(fragment.titleResId)
    }
}
