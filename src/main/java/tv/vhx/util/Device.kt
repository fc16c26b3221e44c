/*
 * type is TV when uiMode's type bits equal television, else MOBILE, recomputed on each read;
 * isFireTv checks Build's manufacturer and model prefix.
 */
package tv.vhx.util

import android.content.res.Configuration
import android.os.Build
import tv.vhx.VHXApplication

object Device {

    enum class Type { TV, MOBILE }

    val type: Type
        get() = if (VHXApplication.instance.resources.configuration.uiMode and Configuration.UI_MODE_TYPE_MASK == Configuration.UI_MODE_TYPE_TELEVISION) Type.TV else Type.MOBILE

    val isFireTv: Boolean
        get() = Build.MANUFACTURER == "Amazon" && Build.MODEL.startsWith("AFT")
}
