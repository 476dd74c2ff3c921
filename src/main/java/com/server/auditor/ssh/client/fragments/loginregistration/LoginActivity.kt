/*
 * Hosts the login and registration flow and leaves every flow decision to a presenter; the
 * activity itself only carries out view commands. In onCreate it sets the optional secure-window
 * flag, builds the progress and two-factor dialogs, and then gets the presenter from a
 * ViewModelProvider and initializes it with this activity and the launch intent. The presenter
 * calls back through the LoginView methods to swap fragments inside login_screen_root, show toasts
 * and dialogs, start child activities, or finish with a result. Dialog updates are deferred until
 * the activity is resumed, and both dialogs are dismissed on destroy.
 */
package com.server.auditor.ssh.client.fragments.loginregistration

import android.app.AlertDialog
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.fragments.userprofile.dialogs.TwoFactorAuthDialog
import com.server.auditor.ssh.client.navigation.TransparentStatusBarActivity
import com.server.auditor.ssh.client.presenters.login.LoginPresenter
import com.server.auditor.ssh.client.presenters.login.LoginPresenterImpl
import com.server.auditor.ssh.client.presenters.loginregistration.LoginViewModel
import com.server.auditor.ssh.client.utils.dialogs.ProgressDialogBuilder

class LoginActivity : TransparentStatusBarActivity(), LoginPresenter.LoginView {
    /**
     * Both dialogs are lateinit and are assigned in onCreate before initPresenter, so any view
     * callback the presenter makes during initialize finds them ready.
     */
    private lateinit var progressDialogBuilder: ProgressDialogBuilder
    private lateinit var userProfile2FaDialog: TwoFactorAuthDialog
    private lateinit var presenter: LoginPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val termiusStorage = TermiusStorage.getInstance()
        // FLAG_SECURE stops screenshots and recent-apps thumbnails of the login screens, and only
        // when the stored setting enables it.
        if (termiusStorage.isSecureScreenEnabled) {
            window?.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)
        }
        setContentView(R.layout.login_activity_layout)

        progressDialogBuilder = ProgressDialogBuilder(resources.getString(R.string.progressdialog_login))
        userProfile2FaDialog = TwoFactorAuthDialog(this)

        initPresenter()
    }

    override fun onDestroy() {
        window?.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
        // Each dialog is dismissed only if it is showing, so an open dialog is not left attached
        // to a destroyed activity.
        if (userProfile2FaDialog.isShowing) {
            userProfile2FaDialog.dismiss()
        }
        if (progressDialogBuilder.isShowing) {
            progressDialogBuilder.dismiss()
        }
        super.onDestroy()
    }

    private fun initPresenter() {
        // Instantiate the activity-scoped login view model
        ViewModelProvider(this).get(LoginViewModel::class.java)
        // ViewModelProvider keeps the presenter across configuration changes, so initialize runs
        // again with each newly created activity instance.
        presenter = ViewModelProvider(this).get(LoginPresenterImpl::class.java)
        presenter.initialize(this, intent)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        presenter.handleActivityResult(requestCode, resultCode, data)
    }

    override fun onBackPressed() {
        // super is not called, so back does not finish the activity by default. The presenter
        // decides what happens, for example by swapping a screen or calling finishWithResult.
        presenter.handleBack()
    }

    override fun showToast(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show()
    }

    override fun showPasswordScreen() {
        // replace drops whatever fragment is in the root, and no back-stack entry is added, so
        // back presses always reach handleBack instead of popping fragments.
        supportFragmentManager
                .beginTransaction()
                .replace(R.id.login_screen_root, PasswordFragment.newInstance())
                .commit()
        val termiusStorage = TermiusStorage.getInstance()
        setTransparentStatusBar(this, termiusStorage.statusBarStyle)
    }

    override fun requestAuthyCode() {
        // launchWhenResumed holds the block until the activity is resumed, so a request made while
        // paused shows the dialog on return. The callback is set again on each request, replacing
        // the previous one.
        lifecycleScope.launchWhenResumed {
            userProfile2FaDialog.setCallback(object : TwoFactorAuthDialog.Callback {
                override fun onCodeEntered(code: String) {
                    presenter.submitTwoFactorCode(code)
                }
            })
            userProfile2FaDialog.show()
        }
    }

    override fun set2FaErrorMessage(error: String) {
        lifecycleScope.launchWhenResumed {
            userProfile2FaDialog.setErrorMessage(error)
        }
    }

    override fun show2FaProgress() {
        lifecycleScope.launchWhenResumed {
            userProfile2FaDialog.setLoading(true)
        }
    }

    override fun hide2FaProgress() {
        lifecycleScope.launchWhenResumed {
            userProfile2FaDialog.setLoading(false)
        }
    }

    override fun dismiss2FaProgress() {
        lifecycleScope.launchWhenResumed {
            userProfile2FaDialog.dismiss()
        }
    }

    override fun showProgress() {
        lifecycleScope.launchWhenResumed {
            // The isShowing check keeps two showProgress calls in a row from opening a second
            // dialog.
            if (!progressDialogBuilder.isShowing) {
                progressDialogBuilder.show(this@LoginActivity)
            }
        }
    }

    override fun hideProgress() {
        lifecycleScope.launchWhenResumed {
            if (progressDialogBuilder.isShowing) {
                progressDialogBuilder.dismiss()
            }
        }
    }

    override fun openEncryptionLink() {
        val encryptionUrl = getString(R.string.learn_more_about_encryption_link)
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(encryptionUrl))
        // resolveActivity returns null when no installed app handles ACTION_VIEW for the URL. The
        // dialog then shows the URL as text instead.
        if (intent.resolveActivity(packageManager) != null) {
            startActivity(intent)
        } else {
            AlertDialog.Builder(this)
                    .setTitle(R.string.message_could_not_open_browser)
                    .setMessage(encryptionUrl)
                    .setPositiveButton(android.R.string.ok, null)
                    .show()
        }
    }

    override fun showRecoveryScreen() {
        supportFragmentManager
                .beginTransaction()
                .replace(R.id.login_screen_root, RecoveryFragment())
                .commit()
        // This passes the fixed style 1, where the password and login screens pass the stored
        // statusBarStyle.
        setTransparentStatusBar(this, 1)
    }

    override fun showLoginFragment() {
        supportFragmentManager
                .beginTransaction()
                .replace(R.id.login_screen_root, LoginFragment())
                .commit()
        val termiusStorage = TermiusStorage.getInstance()
        setTransparentStatusBar(this, termiusStorage.statusBarStyle)
    }

    override fun showEmailScreen() {
        supportFragmentManager
                .beginTransaction()
                .replace(R.id.login_screen_root, EmailFragment())
                .commit()
        setTransparentStatusBar(this, 1)
    }

    override fun startIntentForResult(intent: Intent, requestCode: Int) {
        startActivityForResult(intent, requestCode)
    }

    override fun finishWithResult(resultCode: Int) {
        // setResult must come before finish for the caller to receive the code.
        setResult(resultCode)
        finish()
    }

    private fun setTransparentStatusBar(
        activity: AppCompatActivity,
        statusBarTextStyle: Int
    ) {
        // On API 23 and later the window draws its own status bar background, made transparent,
        // with content laid out beneath it and text styling from getSystemUiFlags. Older versions
        // fall back to the translucent status flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            setWindowFlag(activity.window, WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS, true)
            setWindowFlag(activity.window, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, false)
            activity.window.statusBarColor = Color.TRANSPARENT
            val window = activity.window
            val decorView = window.decorView
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                    TransparentStatusBarActivity.getSystemUiFlags(statusBarTextStyle)
        } else {
            setWindowFlag(activity.window, WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS, false)
            setWindowFlag(activity.window, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, true)
        }
    }

    private fun setWindowFlag(
        window: Window,
        flags: Int,
        on: Boolean
    ) {
        // The attributes object is changed and then assigned back, because the window applies new
        // flags only on reassignment. For example, flags 0b0101 cleared with 0b0100 gives 0b0101
        // and 0b1011, which is 0b0001.
        val layoutParams = window.attributes
        if (on) {
            layoutParams.flags = layoutParams.flags or flags
        } else {
            layoutParams.flags = layoutParams.flags and flags.inv()
        }
        window.attributes = layoutParams
    }
}
