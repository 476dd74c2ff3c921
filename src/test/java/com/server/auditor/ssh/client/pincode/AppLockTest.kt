/*
 * Robolectric tests of the app lock, run against the screens themselves rather than their classes.
 * Each test seeds the shared key-value storage with a SHA-256 code string under one of the key
 * names below, then opens PinScreenActivity with an action string. It drives the screen by
 * clicking numpad buttons, by dispatching touch events onto the pattern grid or by typing into the
 * password field. It then checks the texts, the visibility, and the result the screen finishes
 * with. The main looper only runs when `idle` advances it, so timed lockouts are crossed by moving
 * its clock, not by waiting.
 */
package com.server.auditor.ssh.client.pincode

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.SAFactory
import com.server.auditor.ssh.client.app.TermiusApplication
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.crypto.EncryptionUtil
import com.server.auditor.ssh.client.pincode.pattern.widget.LockPatternView
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import replacement.ApiServer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AppLockTest {
    /**
     * The storage that the tests write codes and times into and that the code under test reads.
     * Values go in as bytes, so hashes and numbers are stored as their text.
     */
    private val storage = TermiusStorage.getInstance().keyValueStorage
    /**
     * Key names, used exactly as they stand. From the tests' use: pin4Key and pin6Key hold a
     * code's SHA-256 string; lockedKey is checked with PinCodeValueEncoder.verify; unlockTimeKey
     * holds epoch milliseconds as decimal text; timeoutKey holds a number as decimal text.
     */
    private val pin4Key = "70696E5F73637265656E5F696E74656E745F636F6465"
    private val pin6Key = "365F6C656E6774685F70696E5F636F6465"
    private val patternKey = "70696E5F73637265656E5F6C6F636B5F636F6465"
    private val lockedKey = "6170705F6C6F636B6564"
    private val unlockTimeKey = "6170705F756E6C6F636B5F74696D65"
    private val timeoutKey = "70696E5F636F64655F74696D65"

    /**
     * Advances the paused main looper's clock by the given seconds and runs every task due within
     * that span. With the default of 0, only work already due runs, such as clicks' posted
     * follow-ups.
     */
    private fun idle(seconds: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    /**
     * Builds the screen with the given action, takes it through create, start, resume and visible,
     * then idles once so its posted setup has run before any assertion.
     */
    private fun open(action: String): Activity {
        val intent = Intent(RuntimeEnvironment.getApplication(), PinScreenActivity::class.java).setAction(action)
        return Robolectric.buildActivity(PinScreenActivity::class.java, intent).setup().get().also { idle() }
    }

    /**
     * Clicks one numpad button per character. `it - '0'` is a Char difference and so an Int index:
     * '7' - '0' = 7 selects buttonNumPin7. A non-digit character gives an index outside 0..9 and
     * throws.
     */
    private fun Activity.type(code: String) {
        val ids = listOf(R.id.buttonNumPin0, R.id.buttonNumPin1, R.id.buttonNumPin2, R.id.buttonNumPin3, R.id.buttonNumPin4,
            R.id.buttonNumPin5, R.id.buttonNumPin6, R.id.buttonNumPin7, R.id.buttonNumPin8, R.id.buttonNumPin9)
        code.forEach { findViewById<View>(ids[it - '0']).performClick() }
        idle()
    }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Draws a pattern on the 3x3 grid by touching the centre of each cell. The column is cell % 3
     * and the row is cell / 3. For example, cell 5 sits at column 2, row 1, which gives x = 2.5 *
     * width / 3 and y = 1.5 * height / 3. This relies on the view having been laid out with a
     * nonzero size.
     */
    private fun Activity.draw(cells: List<Int>) {
        val view = findViewById<LockPatternView>(R.id.lock_pattern_view)
        fun touch(action: Int, cell: Int) = view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action,
            (cell % 3 + 0.5f) * view.width / 3, (cell / 3 + 0.5f) * view.height / 3, 0))
        // The first cell is touched down, each cell including the first is then moved through, and
        // the last is released, so the view sees one continuous stroke.
        touch(MotionEvent.ACTION_DOWN, cells[0])
        cells.forEach { touch(MotionEvent.ACTION_MOVE, it) }
        touch(MotionEvent.ACTION_UP, cells.last())
        idle()
    }

    /**
     * A screen counts as done only if it is finishing and the shadow recorded the expected result
     * code.
     */
    private fun assertFinishedWith(activity: Activity, resultCode: Int) {
        assertTrue(activity.isFinishing)
        assertEquals(resultCode, shadowOf(activity).resultCode)
    }

    @Test
    fun appLocksWhenItComesBackAfterItsTimeout() {
        val app = RuntimeEnvironment.getApplication()
        // Screens of earlier tests in this JVM left the flag set.
        TermiusApplication.setPinScreenVisible(false)
        // Before any code is stored there is no lock; after the pin4Key entry is written,
        // hasAnyLock reports one.
        assertFalse(PinLockManager().hasAnyLock(storage))
        storage.putBytes(pin4Key, EncryptionUtil.getSHA256("2580").toByteArray())
        assertTrue(PinLockManager().hasAnyLock(storage))
        storage.putBytes(unlockTimeKey, System.currentTimeMillis().toString().toByteArray())
        // A plain host activity whose pause, stop, restart and resume play the app going to the
        // background and coming back.
        val home = Robolectric.buildActivity(Activity::class.java).setup()
        // Simulates time away. After the host stops, the stored unlock time is read back and moved
        // earlier by minutes * 60000 ms; 6 minutes moves it back 360000 ms. On return it yields
        // the activity the app started, or null if none.
        fun backgroundFor(minutes: Int): Intent? {
            home.pause().stop()
            // Read after the stop, so the shift applies to whatever value the stop left in
            // storage.
            val wentAway = String(storage.getBytes(unlockTimeKey, ByteArray(0))).toLong()
            storage.putBytes(unlockTimeKey, (wentAway - minutes * 60000L).toString().toByteArray())
            home.restart().resume()
            return shadowOf(app).nextStartedActivity
        }
        assertNull(shadowOf(app).nextStartedActivity)
        // With no timeout entry stored, 4 minutes away does not bring up the lock.
        assertNull(backgroundFor(4))
        // A timeout of 31 never locks.
        storage.putBytes(timeoutKey, "31".toByteArray())
        assertNull(backgroundFor(60))
        storage.putBytes(timeoutKey, "5".toByteArray())
        // With the timeout set to "5", 6 minutes away does start the lock screen; `!!` fails the
        // test if nothing was started.
        val lock = backgroundFor(6)!!
        assertEquals("pin_screen_action_enter", lock.action)
        assertEquals(PinScreenActivity::class.java.name, lock.component!!.className)
        // The lock screen is built from the captured intent, so it runs with the action the app
        // chose.
        val activity = Robolectric.buildActivity(PinScreenActivity::class.java, lock).setup().get()
        idle()
        activity.type("2580")
        assertFinishedWith(activity, Activity.RESULT_OK)
        // After unlocking, the lockedKey entry passes PinCodeValueEncoder.verify against that same
        // key name with false.
        assertTrue(PinCodeValueEncoder.verify(String(storage.getBytes(lockedKey, ByteArray(0))), lockedKey, false))
    }

    @Test
    fun wrongPinsLockThePadForGrowingTimes() {
        storage.putBytes(pin4Key, EncryptionUtil.getSHA256("2580").toByteArray())
        var activity = open("pin_screen_action_confirm_4")
        // The first wrong code locks the pad for 60 s and hides the numpad.
        activity.type("1111")
        assertEquals("Wrong passcode. Try again in 60 s", activity.text(R.id.error_text))
        assertEquals(View.INVISIBLE, activity.findViewById<View>(R.id.numpad_view_group).visibility)
        // The right code typed during the lockout does not unlock.
        activity.type("2580")
        assertFalse(activity.isFinishing)
        // The lock holds for a screen opened again meanwhile.
        activity = open("pin_screen_action_confirm_4")
        assertFalse(activity.findViewById<View>(R.id.buttonNumPin1).isEnabled)
        // 61 s moves past the 60 s lockout, which brings the numpad back.
        idle(61)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.numpad_view_group).visibility)
        activity.type("9999")
        // The second wrong code in a row doubles the wait to 120 s.
        assertEquals("Wrong passcode. Try again in 120 s", activity.text(R.id.error_text))
        idle(121)
        activity.type("2580")
        assertFinishedWith(activity, Activity.RESULT_OK)
        // After a success, a new wrong entry starts again at 60 s. Because `type` only idles for 0
        // s, the restored tracker reports the full 60 remaining seconds.
        open("pin_screen_action_confirm_4").type("1111")
        assertEquals(60L, PinAttemptTracker(storage).apply { restoreState() }.getRemainingSeconds())
    }

    @Test
    fun upgradeResetEndsALockOut() {
        storage.putBytes(pin4Key, EncryptionUtil.getSHA256("2580").toByteArray())
        // Starts a lockout, which the rerun application start below must clear.
        open("pin_screen_action_confirm_4").type("1111")
        val app = RuntimeEnvironment.getApplication() as TermiusApplication
        // Marks two storage migrations as done and reruns the application's onCreate. The next
        // screen's enabled numpad shows the lockout no longer applies.
        app.getSharedPreferences("encrypted_storage", 0).edit().putInt("storage_migrations_done", 2).commit()
        app.onCreate()
        val activity = open("pin_screen_action_confirm_4")
        assertTrue(activity.findViewById<View>(R.id.buttonNumPin1).isEnabled)
        activity.type("2580")
        assertFinishedWith(activity, Activity.RESULT_OK)
    }

    @Test
    fun sixDigitPinIsSetAfterTheOldOneAndRepeatedEntry() {
        // An existing 6-digit code, which the set flow asks for first.
        storage.putBytes(pin6Key, EncryptionUtil.getSHA256("111111").toByteArray())
        val activity = open("pin_screen_action_set_6")
        assertEquals("Enter your passcode", activity.text(R.id.textInPinScreen))
        activity.type("111111")
        assertEquals("Set a new passcode", activity.text(R.id.textInPinScreen))
        activity.type("123456")
        assertEquals("Repeat the passcode", activity.text(R.id.textInPinScreen))
        // A mismatched repeat shows the error. The next two entries are then taken as a fresh new
        // code and its repeat.
        activity.type("123457")
        assertEquals("The passcodes do not match", activity.text(R.id.error_text))
        activity.type("654321")
        activity.type("654321")
        assertFinishedWith(activity, Activity.RESULT_OK)
        // The stored value is the SHA-256 string of the new code, compared as text.
        assertEquals(EncryptionUtil.getSHA256("654321"), String(storage.getBytes(pin6Key, ByteArray(0))))
        val unlock = open("pin_screen_action_enter")
        // The sixth dot is shown, so the enter screen follows the stored code's length.
        assertEquals(View.VISIBLE, unlock.findViewById<View>(R.id.dotUnderline6).visibility)
        unlock.type("654321")
        assertFinishedWith(unlock, Activity.RESULT_OK)
    }

    @Test
    fun patternIsSetThenUnlocksAndAWrongOneLocks() {
        storage.putBytes(pin4Key, EncryptionUtil.getSHA256("2580").toByteArray())
        val setting = open("pin_screen_action_set_pattern")
        assertEquals("Draw a new unlock pattern", setting.text(R.id.textview_info))
        // The top row, then down the right column. The first draw is confirmed with the continue
        // button.
        setting.draw(listOf(0, 1, 2, 5, 8))
        setting.findViewById<View>(R.id.continue_button).performClick()
        idle()
        // A repeat that differs shows the mismatch and leaves continue disabled.
        setting.draw(listOf(0, 1, 2))
        assertEquals("The patterns do not match", setting.text(R.id.error_message))
        assertFalse(setting.findViewById<View>(R.id.continue_button).isEnabled)
        setting.draw(listOf(0, 1, 2, 5, 8))
        setting.findViewById<View>(R.id.continue_button).performClick()
        assertFinishedWith(setting, Activity.RESULT_OK)
        // Setting a pattern replaces the 4-digit entry with the hash of "disabled_pin_code".
        assertEquals(EncryptionUtil.getSHA256("disabled_pin_code"), String(storage.getBytes(pin4Key, ByteArray(0))))

        val unlock = open("pin_screen_action_enter")
        // The bottom row is the wrong pattern. It locks for 60 s, marks the drawing Wrong and
        // disables the view.
        unlock.draw(listOf(6, 7, 8))
        assertEquals("Wrong pattern. Try again in 60 s", unlock.text(R.id.error_message))
        val view = unlock.findViewById<LockPatternView>(R.id.lock_pattern_view)
        assertEquals(LockPatternView.DisplayMode.Wrong, view.displayMode)
        assertFalse(view.isEnabled)
        idle(61)
        unlock.draw(listOf(0, 1, 2, 5, 8))
        assertFinishedWith(unlock, Activity.RESULT_OK)
    }

    /**
     * Polls up to 200 times with 20 ms sleeps, about 4 s of wall time, idling the main looper each
     * round. The sleep lets work on other threads progress. On timeout it simply returns, and the
     * following assertion fails.
     */
    private fun waitFor(done: () -> Boolean) {
        for (i in 0 until 200) {
            if (done()) break
            Thread.sleep(20)
            idle()
        }
    }

    @Test
    fun accountPasswordUnlocksThroughTheServer() {
        // A local API server with one account, which the app is pointed at through api_server_url
        // and signed into with that account's key and salts.
        val server = ApiServer.start(0, "ann@example.com", "horse staple")
        val account = server.state.accountByEmail("ann@example.com")
        TermiusStorage.getInstance().sensitiveKeyValueRepository.edit().putString("api_server_url", server.url()).commit()
        TermiusStorage.getInstance().setApiKey(ApiKey(account.email, account.apiKey, account.salt, account.hmacSalt))
        val syncs = mutableListOf<String?>()
        // Records each sync callback's bundle_action, so the test can see which sync the unlock
        // starts.
        SAFactory.getInstance().syncServiceHelper.addListener { _, data -> syncs += data?.getString("bundle_action") }
        storage.putBytes(pin4Key, EncryptionUtil.getSHA256("2580").toByteArray())
        val activity = open("pin_screen_action_enter")
        // Switches the screen from the numpad to account-password entry.
        activity.findViewById<View>(R.id.unlock_with_master_password).performClick()
        idle()
        // Enters a password, submits it, and waits until the screen either finishes or shows its
        // error, since the check goes to the server.
        fun unlockWith(password: String) {
            activity.findViewById<EditText>(R.id.password_edit_field).setText(password)
            activity.findViewById<View>(R.id.unlock_button).performClick()
            waitFor { activity.isFinishing || activity.findViewById<View>(R.id.error_text).visibility == View.VISIBLE }
        }
        unlockWith("wrong")
        assertEquals("Wrong password", activity.text(R.id.error_text))
        assertFalse(activity.isFinishing)
        unlockWith("horse staple")
        assertFinishedWith(activity, Activity.RESULT_OK)
        // Signed in and online, the app's return also starts the full sync.
        waitFor { syncs.isNotEmpty() }
        // Exactly one sync answer arrived, and it is the full sync.
        assertEquals(listOf("action_full_sync"), syncs)
        server.stop()
    }
}
