package com.server.auditor.ssh.client.navigation

import android.view.View
import androidx.appcompat.app.AppCompatActivity

/** An activity drawn under a transparent status bar. */
open class TransparentStatusBarActivity : AppCompatActivity() {
    companion object {
        /** Status bar text style 1 is dark text on a light bar; any other style, light text. */
        fun getSystemUiFlags(statusBarTextStyle: Int): Int =
            if (statusBarTextStyle == 1) View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR else 0
    }
}
