/*
 * Runs an Android foreground service that shows a persistent notification, uploads a video file to
 * a server as multipart/form-data, and then posts a JSON record naming the stored file.
 * onStartCommand dispatches on the intent action, and START runs startForegroundNotification. That
 * method shows the notification and calls uploadFile with the shared Path. uploadFile streams the
 * file on a background thread, reads the server's JSON reply and passes its "filename" to
 * uploadVideo, which adds it to the shared JsonMain and sends it with Volley. Path and JsonMain
 * are lateinit companion fields, so they must be assigned before a START intent arrives, or
 * reading them throws.
 */
package peldera.beautifuldpstatus.videostatus2020.Foreground

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.media.RingtoneManager
import android.os.Build
import android.os.IBinder
import android.util.Log
import android.widget.RemoteViews
import android.widget.Toast

import androidx.core.app.NotificationCompat

import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.Volley

import peldera.beautifuldpstatus.videostatus2020.ApiEndpoints
import peldera.beautifuldpstatus.videostatus2020.R

import org.json.JSONObject

import java.io.BufferedReader
import java.io.DataOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.URL

class MyForeGroundServiceKotlin : Service {

    /**
     * Living in the companion, Path and JsonMain are shared by every instance, so values written
     * through the two-argument constructor are visible to the instance the system starts.
     */
    companion object {
        private val TAG = "FOREGROUND_SERVICE"

        private val START_ACTION = "ACTION_START_FOREGROUND_SERVICE"
        private val STOP_ACTION = "ACTION_STOP_FOREGROUND_SERVICE"
        private val PAUSE_ACTION = "ACTION_PAUSE"
        private val PLAY_ACTION = "ACTION_PLAY"
        lateinit var Path: String
        lateinit var JsonMain: JSONObject
    }

    /**
     * Android creates a Service through its no-argument constructor, so this one must remain; it
     * leaves the companion fields untouched.
     */
    constructor() : super()

    /**
     * Its only effect is writing the shared companion fields, which later reads of Path and
     * JsonMain pick up.
     */
    constructor(path: String, jsonmain: JSONObject) : super() {
        Path = path
        JsonMain = jsonmain

    }

    private fun startForegroundNotification() {

        Log.d(TAG, "Start foreground service.")


        // Create notification default intent.
        val intent = Intent()
        val pendingIntent = PendingIntent.getActivity(this, 0, intent, 0)

        // Notification channels exist only from API 26 (O); this channel id must match the one
        // given to the builder below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            val channel =
                NotificationChannel("peldera.beautifuldpstatus.videostatus2020", "Video Upload Service", NotificationManager.IMPORTANCE_NONE)
            val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(channel)

        }

        val res = packageName
        // This custom layout is set as the notification's content view further down.
        val notificationView = RemoteViews(res, R.layout.notificartionload)

        val ALARM_SOUND = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        var mBuilder: NotificationCompat.Builder
        mBuilder = NotificationCompat.Builder(this, "peldera.beautifuldpstatus.videostatus2020")
        val bigTextStyle = NotificationCompat.BigTextStyle()
        bigTextStyle.setBigContentTitle("Upload Video")
        bigTextStyle.bigText("Android foreground service is a android service which can run in foreground always, it can be controlled by user via notification.")
        mBuilder.setStyle(bigTextStyle)


        mBuilder.setWhen(System.currentTimeMillis())

        mBuilder.setSmallIcon(R.drawable.logo)
        mBuilder.setContent(notificationView)
        mBuilder.setLargeIcon(BitmapFactory.decodeResource(resources, R.drawable.logo))
        mBuilder.setPriority(NotificationCompat.PRIORITY_MAX)
        mBuilder.setFullScreenIntent(pendingIntent, true)
        // The notification is shown with id 1 before the upload begins; uploadFile returns almost
        // at once because the network work runs on its own thread.
        val notification: Notification = mBuilder.build()
        // Show notification.
        startForeground(1, notification)


        //Upload Video
        uploadFile(Path)
    }

    /**
     * Reached from the STOP action and from the upload thread's general catch; it removes the
     * notification and ends the service.
     */
    private fun stopForegroundService() {

        Log.d(TAG, "Stop foreground service.")

        // Stop foreground service and remove the notification.
        stopForeground(true)

        // Stop the foreground service.
        stopSelf()
    }

    /**
     * Writes "video" into the shared JsonMain, replacing any earlier value, then posts the whole
     * object to addPost. Both response branches remove the notification without calling stopSelf,
     * so the service keeps running; the error listener only logs and leaves the notification up.
     */
    fun uploadVideo(videoFileName:String){

        JsonMain.put("video", videoFileName)
        Log.e("setup", JsonMain.toString())


        // A new RequestQueue is built on every call.
        val queue: RequestQueue = Volley.newRequestQueue(applicationContext)
        val jsonObjectRequest = JsonObjectRequest(
            Request.Method.POST, ApiEndpoints.addPost,
            JsonMain,
            Response.Listener { response ->

                Log.e("response Video ",response.toString())
                if (response.getInt("success")==1){
                    Log.e("Upload file to server", "comnplite: ")
                    stopForeground(true)

                }else{
                    stopForeground(true)
                    Log.e("Upload file to server", "error: ")

                }

            },
            Response.ErrorListener { error ->

                Log.e("Upload file to server", "error: ")

            })
        // Add the request to the RequestQueue.
        queue.add(jsonObjectRequest)
    }

    /**
     * Returns "no" only when the file is missing and "" on every other path; the real outcome
     * arrives later through uploadVideo on the worker thread.
     */
    fun uploadFile(sourceFileUri: String): String {


        val upLoadServerUri = ApiEndpoints.uploadVideo
        val lineEnd = "\r\n"
        val twoHyphens = "--"
        val boundary = "*****"
        // 1 * 1024 * 1024 = 1,048,576 bytes, the largest chunk read from the file at once.
        val maxBufferSize = 1 * 1024 * 1024
        val sourceFile = File(sourceFileUri)

        Log.e("Huzza", sourceFileUri)
        // A missing file returns before any connection is opened, and the notification stays
        // shown.
        if (!sourceFile.exists()) {
            Log.e("Huzza", "Source File Does not exist")
            return "no"
        }
        try {
            // open a URL connection
            val fileInputStream = FileInputStream(sourceFile)
            val url = URL(upLoadServerUri)
            val conn = url.openConnection() as HttpURLConnection // Open a HTTP  connection to the URL
            conn.doInput = true // Allow Inputs
            conn.doOutput = true // Allow Outputs
            conn.useCaches = false // Don't use a Cached Copy
            conn.requestMethod = "POST"
            conn.setRequestProperty("ENCTYPE", "multipart/form-data")
            conn.setRequestProperty("enctype", "multipart/form-data")
            // The boundary declared here must match the "--*****" lines written into the body.
            conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=$boundary")
            conn.setRequestProperty("uploaded_file", sourceFileUri)
            //creating new thread to handle Http Operations
            val thread = Thread(object : Runnable {
                // The connection is used here rather than on the calling thread because Android
                // rejects network I/O on the main thread.
                override fun run() {
                    try {
                        val dos = DataOutputStream(conn.outputStream)
                        // The part header is the boundary line, a Content-Disposition that uses
                        // the full path as filename, and a blank line before the file bytes.
                        dos.writeBytes(twoHyphens + boundary + lineEnd)
                        dos.writeBytes("Content-Disposition: form-data; name=uploaded_file;filename=\"$sourceFileUri\"$lineEnd")
                        Log.e("asdasd","Content-Disposition: form-data; name=uploaded_file;filename=\"$sourceFileUri\"$lineEnd")
                        dos.writeBytes(lineEnd)
                        // create a buffer of maximum size
                        val buffer: ByteArray
                        var bytesRead: Int
                        var bytesAvailable = fileInputStream.available()
                        Log.i("Huzza", "Initial .available : " + bytesAvailable)
                        // The buffer is sized once from the initial available() count, capped at 1
                        // MiB, and later bufferSize values only shrink. For a 2.5 MiB file the
                        // reads are 1 MiB, 1 MiB and 0.5 MiB; then available() is 0, read with
                        // length 0 returns 0 and the loop ends. An empty file skips the loop and
                        // sends only the headers.
                        var bufferSize = Math.min(bytesAvailable, maxBufferSize)
                        buffer = ByteArray(bufferSize)

                        // read file and write it into form...
                        bytesRead = fileInputStream.read(buffer, 0, bufferSize)
                        while (bytesRead > 0) {
                            dos.write(buffer, 0, bufferSize)
                            bytesAvailable = fileInputStream.available()
                            bufferSize = Math.min(bytesAvailable, maxBufferSize)
                            bytesRead = fileInputStream.read(buffer, 0, bufferSize)
                        }

                        // send multipart form data necesssary after file data...
                        dos.writeBytes(lineEnd)
                        // The closing delimiter "--*****--" ends the multipart body.
                        dos.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd)

                        // Responses from the server (code and message)
                        val serverResponseCode = conn.getResponseCode()
                        // getResponseCode sends the request and blocks until the server answers;
                        // both values are only logged.
                        val serverResponseMessage = conn.getResponseMessage()
                        Log.e(
                            "Upload file to server", "HTTP Response is : "
                                    + serverResponseMessage + ": " + serverResponseCode
                        )
                        Log.e("Upload file to server", "$sourceFileUri File is written")

                        //close the streams //
                        fileInputStream.close()
                        // The streams are closed only after the response code has been read.
                        dos.flush()
                        dos.close()

                        try{
                            // For HTTP error statuses getInputStream throws IOException, which the
                            // inner catch below handles.
                            val urlConnection = conn.getInputStream()
                            val bufferedReader = BufferedReader(InputStreamReader(urlConnection))

                            var line :String?= bufferedReader.readLine()

                            var jsonObject = JSONObject()
                            while (line != null) {
                                Log.e("Huzza", "RES Message: $line")

                                // Each line is parsed as a whole JSON object and overwrites the
                                // last one, so only the final line's object is used.
                                jsonObject = JSONObject(line.toString())

                                line = bufferedReader.readLine()
                            }
                            bufferedReader.close()
                            // An empty reply leaves jsonObject empty, and a missing "filename"
                            // makes getString throw JSONException, which falls to the outer catch
                            // and stops the service.
                            val filename = jsonObject.getString("filename")
                            uploadVideo(filename)
                        }
                        catch (e: IOException){
                            // Read failures are only logged, and the service and its notification
                            // stay up.
                            Log.e("Huzza", "error: $e", e)
                        }
                    } catch (e: Exception) {
                        // Any other failure on the upload thread stops the service and removes its
                        // notification.
                        Log.e("Thred Error: ", e.toString())
                        stopForegroundService()
                        e.printStackTrace()
                    }
                }
            })

            //starting the thread
            thread.start()
        } catch (ex: MalformedURLException) {
            // A bad endpoint string fails at URL construction here, on the calling thread, before
            // any thread starts.
            ex.printStackTrace()
            Log.e("Upload file to server", "error: $ex", ex)
            return ""
        } catch (e: Exception) {
            // This also catches FileNotFoundException from opening the file; nothing is sent in
            // that case.
            Log.e("Main Error: ", e.toString())
            e.printStackTrace()
            return ""
        }


        return ""
    }

    /**
     * Binding always throws, so the service can only be used through start intents.
     */
    override fun onBind(intent: Intent): IBinder {
        throw UnsupportedOperationException("Not yet implemented")
    }

    override fun onCreate() {
        super.onCreate()

        Log.d(TAG, "My foreground service onCreate().")

    }

    /**
     * Only START begins work. PLAY and PAUSE only show a toast, and a null intent or an unknown
     * action does nothing.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (intent != null) {
            val action = intent.action

            if (action == START_ACTION) {
                startForegroundNotification()

            } else if (action == STOP_ACTION) {
                stopForegroundService()

            } else if (action == PLAY_ACTION) {
                Toast.makeText(applicationContext, "You click Play button.", Toast.LENGTH_LONG).show()

            } else if (action == PAUSE_ACTION) {
                Toast.makeText(applicationContext, "You click Pause button.", Toast.LENGTH_LONG).show()

            }
        }
        return super.onStartCommand(intent, flags, startId)
    }

}
