package com.server.auditor.ssh.client

/**
 * View ids that the screens look up, one constant per id, each equal to its R.id value.
 */
object ViewIds {
    const val loading_layout = R.id.loading_layout
    const val network_error_layout = R.id.network_error_layout
    const val product_board_web_view = R.id.product_board_web_view
    const val progress_wheel = R.id.progress_wheel
}
