package peldera.beautifuldpstatus.videostatus2020

import android.content.Context
import android.view.View
import android.view.animation.AnimationUtils

/**
 * Shakes a view left and right to say its input was refused (a wrong OTP, an empty search).
 */
object ViewShaker {
    @JvmStatic
    fun playShakeAnimation(view: View, context: Context) {
        view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.shake))
    }
}
