/*
 * setStrength is the only input: it sets the fill and recolours the progress tint in one call.
 */
package com.server.auditor.ssh.client.widget

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.widget.ProgressBar
import androidx.core.content.ContextCompat
import com.nulabinc.zxcvbn.Strength
import com.server.auditor.ssh.client.R

/** A bar as long as the password's zxcvbn score (0 to 4), red when weak and green when strong. */
class PasswordStrengthBar(context: Context, attrs: AttributeSet?) :
    ProgressBar(context, attrs, android.R.attr.progressBarStyleHorizontal) {
    init {
        // A max of 4 matches the top zxcvbn score, so a score of 2 fills half the bar.
        max = 4
    }

    fun setStrength(strength: Strength) {
        progress = strength.score
        // Scores 0 and 1 share red, and 3 and 4 fall to the else branch and get the strong colour.
        val colour = when (strength.score) {
            0, 1 -> R.color.palette_red
            2 -> R.color.password_strength_fair
            else -> R.color.password_strength_strong
        }
        progressTintList = ColorStateList.valueOf(ContextCompat.getColor(context, colour))
    }
}
