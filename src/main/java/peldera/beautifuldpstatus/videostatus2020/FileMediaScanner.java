/*
 * Asks Android's media scanner to index one file. The constructor connects, the connected callback
 * submits the file's absolute path with no MIME type, and the completion callback disconnects.
 */
package peldera.beautifuldpstatus.videostatus2020;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import java.io.File;

public class FileMediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {

    private File mFile;
    private MediaScannerConnection mediaScannerConn;

    public FileMediaScanner(Context context, File file) {
        mFile = file;
        mediaScannerConn = new MediaScannerConnection(context, this);
        mediaScannerConn.connect();
    }

    @Override
    public void onMediaScannerConnected() {
        this.mediaScannerConn.scanFile(this.mFile.getAbsolutePath(), null);
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        // Disconnecting here ends the connection after the single scan each instance makes.
        this.mediaScannerConn.disconnect();
    }
}
