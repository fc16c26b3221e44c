/*
 * Hosts the subscription flow: it makes one StoreHandler holding itself weakly, starts at Start,
 * and replaces its whole content view whenever show gets a step. Resume, destroy and activity
 * results are passed to the handler; StoreHandler republishes owned purchases on each resume.
 */
package tv.vhx.ui.subscription

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import java.lang.ref.WeakReference
import tv.vhx.api.subscription.SubscriptionManager
import tv.vhx.inapp.StoreHandler
import tv.vhx.inapp.SubscriptionHandler

class SubscriptionActivity : AppCompatActivity() {

    lateinit var handler: SubscriptionHandler
        private set

    var step: SubscriptionStep? = null
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        handler = StoreHandler(WeakReference(this))
        // The handler must exist first, since each step finds this activity through it.
        show(SubscriptionStep.Start(SubscriptionManager(handler), null))
    }

    fun show(step: SubscriptionStep) {
        this.step = step
        setContentView(step.viewIn(this))
    }

    override fun onResume() {
        super.onResume()
        handler.onResume()
    }

    override fun onDestroy() {
        handler.onDestroy()
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        handler.onActivityResult(requestCode, resultCode, data)
    }
}
