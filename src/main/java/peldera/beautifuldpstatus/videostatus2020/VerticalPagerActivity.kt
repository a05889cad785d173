/*
 * Shows a vertical feed of items that advances one item per fling, starting at a position and from
 * a JSON array taken from the launching intent. onCreate parses the array and the request body,
 * works out the page already loaded, then setupRecyclerView wires the pager, a scroll listener
 * that scales children and loads pages, and a layout listener. When the last item shows, the next
 * page is posted with Volley, marker objects are inserted through insertAdEntries and
 * insertObjectAt, and the entries are appended to the shared array the adapter reads. hasMore and
 * pageNumber are shared between the scroll listener and the response callbacks, so only one load
 * is pending at a time.
 */
package peldera.beautifuldpstatus.videostatus2020

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.WindowManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.toast.ToastKt
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.Volley
import com.dueeeke.videoplayer.player.VideoView
import com.dueeeke.videoplayer.player.VideoViewManager
import com.lsjwzh.widget.recyclerviewpager.RecyclerViewPager
import peldera.beautifuldpstatus.videostatus2020.adapter.VideoFeedAdapter
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.util.ArrayList

class VerticalPagerActivity : Activity() {

  lateinit var mRecyclerView: RecyclerViewPager
  lateinit var array: JSONArray

  private val prevPlayedPositionList = ArrayList<Int>()
  private var startPosition = 0
  lateinit var pageRequest: JSONObject
  /**
   * Shifts every element from the end down to position one slot right, then writes jsonObj at
   * position. Going from the end copies each value before it is overwritten: length 3 and position
   * 1 move [2] to 3 and [1] to 2, then set 1. When position equals the length the loop does
   * nothing and the object is appended.
   */
  fun insertObjectAt(position: Int, jsonObj: JSONObject, jsonArr: JSONArray) {
    var i = jsonArr.length()
    for (q in i - 1 downTo position) {
      jsonArr.put(q + 1, jsonArr[q])
    }
    jsonArr.put(position, jsonObj)
  }
  private var hasMore = true
  private var pageNumber = 1
  protected fun setupRecyclerView() {
    mRecyclerView = findViewById<View>(R.id.viewpager) as RecyclerViewPager
    val linearLayoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
    mRecyclerView.setTriggerOffset(0.15f)
    mRecyclerView.setFlingFactor(0.25f)
    mRecyclerView.setLayoutManager(linearLayoutManager)
    mRecyclerView.setAdapter(VideoFeedAdapter(this@VerticalPagerActivity, array))
    mRecyclerView.setHasFixedSize(true)
    mRecyclerView.setSinglePageFling(true)
    mRecyclerView.setLongClickable(true)
    mRecyclerView.scrollToPosition(startPosition)
    mRecyclerView.addOnAttachStateChangeListener(VideoAttachListener())
    mRecyclerView.setOnScrollListener(object : RecyclerView.OnScrollListener() {

      public override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {

      }

      // Releases the first video_player found in the pager unless it is fullscreen, rescales each
      // child, then checks whether another page is needed.
      override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        val videoView = recyclerView.findViewById<View>(R.id.video_player) as VideoView?
        if (videoView != null && !videoView.isFullScreen()) {
          videoView.release()
        }
        val childCount: Int = mRecyclerView.getChildCount()
        val width: Int = mRecyclerView.getChildAt(0).getWidth()
        // Half the width gap between the pager and its first child; children are scaled against
        // this line. With equal widths padding is 0.
        val padding: Int = (mRecyclerView.getWidth() - width) / 2
        for (j in 0 until childCount) {
          val v: View = recyclerView!!.getChildAt(j)
          // A child at or above the line shrinks as it leaves. With padding 0, a top of -height/2
          // gives scaleXValue 0.5 and scale 0.95. A child wholly above keeps scaleXValue 1, giving
          // 0.9.
          if (v.getTop() <= padding) {
            var scaleXValue = 1f
            if(v.getTop() >= padding - v.getHeight()) {
              //这里不会出现负值
              scaleXValue = (padding - v!!.getTop()).toFloat()/v.getHeight()
            }
            v!!.setScaleX(1 - 0.1f*scaleXValue)
            v!!.setScaleY(1 - 0.1f* scaleXValue)
          } else {
            var  scaleXValue =0f
            // A child below the line grows from 0.9 as its top rises. With padding 0 and a child
            // as tall as the pager, a top of height/2 gives 0.5 and scale 0.95.
            if(v.getTop() <= recyclerView.getHeight() - padding) {
              scaleXValue = (recyclerView.getHeight() - padding-v.getTop()).toFloat()/v.getHeight()
            }
            v!!.setScaleX(0.9f  +0.1f * scaleXValue)
            v.setScaleY(0.9f  + 0.1f *scaleXValue)

          }
        }
        val linearLayoutManager: LinearLayoutManager = recyclerView!!.getLayoutManager() as LinearLayoutManager
        // The load starts only when the last adapter item is at least partly visible.
        if (linearLayoutManager.findLastVisibleItemPosition() == linearLayoutManager.getItemCount() - 1) {
          if (hasMore) {
            // This is cleared before the request so that later scroll events can't start a second
            // load while one is pending. The response sets it back when a full page of 10
            // arrives, or when the page failed and is to be asked for again.
            hasMore = false
            pageNumber = pageNumber + 1
            // Only the page field is changed, so the other fields of the intent's request body are
            // sent again unchanged.
            pageRequest.put("page",pageNumber)
            Log.e("main image", linearLayoutManager.findLastVisibleItemPosition().toString())
            Log.e("compare image", (linearLayoutManager.getItemCount() - 1).toString())
            Log.e("arraylist new json", pageRequest.toString())
            Volley.newRequestQueue(this@VerticalPagerActivity).add(JsonObjectRequest(Request.Method.POST, ApiEndpoints.searchPost, pageRequest, Response.Listener<JSONObject> { response ->
              if (response.getInt("success") == 1) {
                Log.e("arraylist new", response.toString())
                if (response.getJSONArray("data").length() != 10) {
                  hasMore = false
                } else {
                  hasMore = true
                }
                val data = response.getJSONArray("data")

                // Markers are inserted into the new page before it is appended, and the count
                // restarts for each page.
                insertAdEntries(data)

                for (it in 0 until data.length()) {
                  val finalData =  data.getJSONObject(it)
                  array.put(finalData)
                }

                mRecyclerView.getAdapter()!!.notifyDataSetChanged()
              } else {
                // Undoes the increment so that the next scroll to the end asks for the same page
                // again.
                pageNumber =pageNumber - 1
                hasMore = true
                val message = response.getString("message")
                ToastKt.showToast(this@VerticalPagerActivity, message)

              }
            },
              Response.ErrorListener { error ->
                pageNumber =pageNumber - 1
                hasMore = true
                ToastKt.showToast(this@VerticalPagerActivity, "Exception check your network")
              }))
          }
        }
      }
    })

    // Shrinks neighbours vertically on each layout. With fewer than three children only the second
    // is shrunk; otherwise the first and third are, leaving the middle one at full height.
    mRecyclerView.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
      override fun onLayoutChange(v: View?, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
        if (mRecyclerView.getChildCount() < 3) {
          if (mRecyclerView.getChildAt(1) != null) {
            val v1: View = mRecyclerView.getChildAt(1)
            v1.setScaleY(0.9f)
          }
        } else {
          if (mRecyclerView.getChildAt(0) != null) {
            val v0: View = mRecyclerView.getChildAt(0)
            v0.setScaleY(0.9f)
          }
          if (mRecyclerView.getChildAt(2) != null) {
            val v2: View = mRecyclerView.getChildAt(2)
            v2.setScaleY(0.9f)
          }
        }
      }
    })
  }

  /**
   * Registered on the pager itself, so v is the pager. On detach it releases the first
   * video_player found unless it is fullscreen. The attach lookup is not used.
   */
  class VideoAttachListener internal constructor() : View.OnAttachStateChangeListener {
    override fun onViewAttachedToWindow(v: View) {
      val videoView = v.findViewById<View>(R.id.video_player) as VideoView?
    }

    override fun onViewDetachedFromWindow(v: View) {
      val videoView = v.findViewById<View>(R.id.video_player) as VideoView?
      if (videoView == null || videoView.isFullScreen()) {
        return
      }
      videoView.release()
    }
  }




  /**
   * The activity handles the back press normally only when VideoViewManager reports that it did
   * not handle it.
   */
  override fun onBackPressed() {
    if (!VideoViewManager.instance().onBackPressed()) {
      super.onBackPressed()
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.demo_vertical_viewpager)

    //set full screen


    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
      WindowManager.LayoutParams.FLAG_FULLSCREEN)

    val intent: Intent = getIntent()
    val arrayList = intent.getStringExtra("JsonArray")
     // Body for later page requests. It must be set before setupRecyclerView, because the scroll
     // listener writes the page number into it.
     pageRequest = JSONObject(intent.getStringExtra("bitmapjson"))
    try {
      array = JSONArray(arrayList)
      // One entry in five is a marker, so this subtracts the markers and gives the last page the
      // grid loaded, at 10 items a page. For example, 24 entries give 20 items and pageNumber 1;
      // 10 items give 0.
      pageNumber = (array.length() - (array.length()/5) - 1)/10

      Log.e("duffrent",(array.length() - (array.length()/5)).toString() )
      Log.e("staste",(pageNumber).toString())
    } catch (e: JSONException) {
      e.printStackTrace()
    }

    // setupRecyclerView scrolls to this index, so it is read before that call.
    startPosition = getIntent().getIntExtra("position", 0)
    setupRecyclerView()
  }

  /**
   * Walks the array with a counter of visited entries and inserts a marker at every fifth slot, in
   * place, returning the same array. With 10 items, markers land at indexes 4 and 9, giving 12
   * entries. The item that was at index 4 moves to 5 and is counted on the next pass.
   */
  fun insertAdEntries(arrayList: JSONArray): JSONArray
  {
    var j = 0
    var i = 0
    // the length is read again on every pass because insertions grow the array
    while (i < arrayList.length())
    {
      // j counts markers as well as items, so every fifth resulting slot is a marker.
      j++
      if (j % 5 == 0)
      {
        val adMarker = JSONObject()
        adMarker.put("name", "yes")
        adMarker.put("photo", "yes")
        adMarker.put("video", "yes")

        insertObjectAt(i,adMarker,arrayList)
      }
      i++
    }
    return arrayList
  }

  /**
   * Releases the shared player when the activity leaves the foreground, so playback does not
   * continue in the background.
   */
  override fun onPause() {
    super.onPause()
    VideoViewManager.instance().releaseVideoPlayer()
  }

}
