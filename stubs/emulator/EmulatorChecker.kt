// Stand-in for an emulator detection library: the device counts as an emulator when its build
// properties are an emulator's, when one of the given packages is installed, or (with the check
// option) when its phone network operator is "Android".
package emulator

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.telephony.TelephonyManager

class EmulatorChecker private constructor(private val context: Context) {

    private var checkTelephony = false
    private val packageNames = mutableListOf<String>()

    fun setCheckOption(checkTelephony: Boolean) = apply { this.checkTelephony = checkTelephony }

    fun addPackageNames(names: List<String>) = apply { packageNames += names }

    /** Calls onResult with whether the device is an emulator. */
    fun detect(onResult: (Boolean) -> Unit) {
        onResult(hasEmulatorBuild() || hasEmulatorPackage() || (checkTelephony && hasEmulatorOperator()))
    }

    private fun hasEmulatorBuild() = Build.FINGERPRINT.startsWith("generic") || Build.MODEL.contains("Emulator") ||
        Build.MODEL.contains("Android SDK built for") || Build.HARDWARE == "goldfish" || Build.HARDWARE == "ranchu"

    private fun hasEmulatorPackage() = packageNames.any {
        try {
            context.packageManager.getPackageInfo(it, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    private fun hasEmulatorOperator() =
        context.getSystemService(TelephonyManager::class.java)?.networkOperatorName.equals("Android", ignoreCase = true)

    companion object {
        @JvmStatic
        fun with(context: Context) = EmulatorChecker(context)
    }
}
