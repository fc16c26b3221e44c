/*
 * Keeps the running application and its Preferences in companion lateinit fields filled in
 * onCreate; every companion member, and Device which reads instance, works only after that, and
 * reading them earlier throws.
 */
package tv.vhx

import android.app.Application
import android.widget.Toast

class VHXApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        instance = this
        preferences = Preferences(this)
    }

    companion object {
        lateinit var instance: VHXApplication
        lateinit var preferences: Preferences

        val wasInstalledFromAmazon: Boolean
            get() = instance.packageManager.getInstallerPackageName(instance.packageName) == "com.amazon.venezia"

        fun showToast(text: String) {
            Toast.makeText(instance, text, Toast.LENGTH_LONG).show()
        }

        fun showToast(textId: Int) {
            showToast(instance.getString(textId))
        }
    }
}
