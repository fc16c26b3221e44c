/*
 * Lays out children vertically under a progress bar that starts hidden, appending texts and
 * buttons in call order; showLoading and hideLoading only toggle that bar, so other children stay
 * visible and clickable while it shows.
 */
package tv.vhx.ui.subscription.stepviews

import android.content.Context
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

/** A step's screen: a column of views under a loading indicator. */
open class StepView(context: Context) : LinearLayout(context) {

    private val loading = ProgressBar(context).apply { visibility = GONE }

    init {
        orientation = VERTICAL
        addView(loading)
    }

    fun showLoading() {
        loading.visibility = VISIBLE
    }

    fun hideLoading() {
        loading.visibility = GONE
    }

    fun addText(text: CharSequence) {
        addView(TextView(context).apply { this.text = text })
    }

    fun addButton(text: CharSequence, onClick: () -> Unit) {
        addView(Button(context).apply {
            this.text = text
            setOnClickListener { onClick() }
        })
    }
}
