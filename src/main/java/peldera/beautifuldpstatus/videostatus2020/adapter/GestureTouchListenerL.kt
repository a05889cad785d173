package peldera.beautifuldpstatus.videostatus2020.adapter

import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View

/**
 * Passes all touch events from the view to the wrapped GestureDetector and returns the detector's
 * consumed flag.
 */
internal class GestureTouchListenerL(private val gestureDetector: GestureDetector) : View.OnTouchListener {


    override fun onTouch(view: View, event: MotionEvent): Boolean {
        return gestureDetector.onTouchEvent(event)
    }
}
