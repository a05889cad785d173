/*
 * Sends every touch on a view to a GestureDetector and reports the detector's result as whether
 * the touch was consumed.
 */
package peldera.beautifuldpstatus.videostatus2020.view

import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View

class GestureTouchListener(private val gestureDetector: GestureDetector) : View.OnTouchListener {
    override fun onTouch(view: View?, motionEvent: MotionEvent?): Boolean {
        return gestureDetector.onTouchEvent(motionEvent)
    }
}
