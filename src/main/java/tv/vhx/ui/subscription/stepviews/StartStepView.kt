/*
 * Shows one button per Option in declaration order, labeled with underscores as spaces;
 * optionCallback is read on each click, so it may be set after construction.
 */
package tv.vhx.ui.subscription.stepviews

import android.content.Context
import tv.vhx.api.analytics.Screen

class StartStepView(context: Context) : StepView(context) {

    enum class Option { SIGN_UP, BROWSE, SIGN_IN, RESTORE }

    val screen = Screen.START

    var optionCallback: ((Option) -> Unit)? = null

    init {
        Option.values().forEach { option ->
            addButton(option.name.replace('_', ' ')) { optionCallback?.invoke(option) }
        }
    }
}
