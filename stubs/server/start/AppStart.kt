// The README's start: runs the replacement servers on 127.0.0.1 with the accounts given as
// -Daccounts=email:password,... (default ann@example.com:secret), launches the launcher screen,
// LoginActivity, under Robolectric with the launcher's Intent, and prints what it shows. With
// -Dlogin=email:password it types that login into the screen, presses Log in and prints the
// outcome. Not a test: its name keeps Surefire from running it unless -Dtest names it.
package start

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.fragments.loginregistration.LoginActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import replacement.ApiServer
import replacement.LoginServer

@RunWith(RobolectricTestRunner::class)
class AppStart {
    @Test
    fun start() {
        val accounts = System.getProperty("accounts", "ann@example.com:secret")
            .split(',').filter { it.isNotBlank() }.flatMap { it.split(':', limit = 2) }
        val (api, login) = startServers(*accounts.toTypedArray())
        println("REST API server at ${api.url()}, login server at ${login.address()}, accounts: " +
                api.state.accounts.values.joinToString { it.email })
        val activity = launch()
        println("The screen shows:\n" + screen(activity))
        System.getProperty("login")?.let { given ->
            val email = given.substringBefore(':')
            println("Typing e-mail \"$email\" and a password, pressing Log in")
            logIn(activity, email, given.substringAfter(':', ""))
            if (activity.isFinishing) {
                val storage = TermiusStorage.getInstance()
                val account = api.state.accountByEmail(email)
                println("LoginActivity finished with result ${shadowOf(activity).resultCode} (RESULT_OK is " +
                        "${Activity.RESULT_OK}); logged in: ${storage.isLoggedIn}, as ${storage.apiKey?.username}, " +
                        "API key the server's: ${storage.apiKey?.key == account?.apiKey}, plan: ${storage.planType}")
            } else {
                println("The screen shows:\n" + screen(activity))
            }
        }
        login.stop()
        api.stop()
    }

    companion object {
        /** Starts both servers with the given e-mail/password accounts and points the app at them. */
        fun startServers(vararg emailsAndPasswords: String): Pair<ApiServer, LoginServer> {
            val api = ApiServer.start(0, *emailsAndPasswords)
            val login = LoginServer.start(api.state, 0)
            TermiusStorage.getInstance().sensitiveKeyValueRepository.edit()
                .putString("api_server_url", api.url())
                .putString("login_server_address", login.address()).commit()
            return api to login
        }

        /** LoginActivity started as the launcher starts it. */
        fun launch(): LoginActivity {
            val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.server.auditor.ssh.client", LoginActivity::class.java.name)
            return Robolectric.buildActivity(LoginActivity::class.java, intent).setup().get()
                .also { shadowOf(Looper.getMainLooper()).idle() }
        }

        /** Types the login into the form, presses Log in and waits for the outcome. */
        fun logIn(activity: LoginActivity, email: String, password: String) {
            activity.findViewById<EditText>(R.id.editTextLogin).setText(email)
            activity.findViewById<EditText>(R.id.editTextPassword).setText(password)
            activity.findViewById<View>(R.id.login_button).performClick()
            await(activity)
        }

        /** Runs the main looper until the request in flight (its form is disabled meanwhile) ends. */
        fun await(activity: LoginActivity) {
            val field = activity.findViewById<EditText>(R.id.editTextLogin)
            val end = System.currentTimeMillis() + 60_000
            do {
                shadowOf(Looper.getMainLooper()).idle()
                if (activity.isFinishing || field.isEnabled) return
                Thread.sleep(20)
            } while (System.currentTimeMillis() < end)
            error("no outcome in 60 s")
        }

        /** The texts, hints and errors of the visible views, the dialogs shown and the last toast. */
        fun screen(activity: Activity): String {
            val lines = mutableListOf<String>()
            describe(activity.window.decorView, lines)
            ShadowDialog.getShownDialogs().filter { it.isShowing }.forEach { dialog: Dialog ->
                lines += "dialog:"
                describe(dialog.window!!.decorView, lines)
            }
            ShadowToast.getTextOfLatestToast()?.let { lines += "toast: $it" }
            return lines.joinToString("\n") { "  $it" }
        }

        private fun describe(view: View, lines: MutableList<String>) {
            if (view.visibility != View.VISIBLE) return
            when (view) {
                is EditText -> lines += "field [${view.hint}] \"" +
                        (if (view.transformationMethod is PasswordTransformationMethod) "•".repeat(view.length()) else view.text) +
                        "\"" + (view.error?.let { ", error: $it" } ?: "")
                is Button -> lines += "button [${view.text}]"
                is TextView -> if (view.text.isNotEmpty()) lines += "text: ${view.text}"
                is ViewGroup -> for (i in 0 until view.childCount) describe(view.getChildAt(i), lines)
                else -> if (view.contentDescription != null) lines += "image [${view.contentDescription}]"
            }
        }
    }
}
