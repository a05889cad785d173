package peldera.beautifuldpstatus.videostatus2020;

import android.app.DownloadManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * The host's part of a download (Robolectric's DownloadManager keeps requests but fetches
 * nothing): the bytes of the enqueued URL are fetched from the stand-in and written where the app
 * asked, and the download is marked complete (or failed, its size unknown as -1, when the URL can't
 * be fetched); a query answers with the downloads, latest first.
 */
@Implements(DownloadManager.class)
public class HostDownloads extends ShadowDownloadManager {
    private static final Deque<Object[]> DOWNLOADS = new ArrayDeque<>();

    @Implementation
    @Override
    protected long enqueue(DownloadManager.Request request) {
        long id = super.enqueue(request);
        ShadowRequest download = Shadow.extract(request);
        try (InputStream in = new URL(download.getUri().toString()).openStream()) {
            byte[] bytes = in.readAllBytes();
            File destination = new File(download.getDestination().getPath());
            destination.getParentFile().mkdirs();
            Files.write(destination.toPath(), bytes);
            DOWNLOADS.addFirst(new Object[]{id, DownloadManager.STATUS_SUCCESSFUL, bytes.length, bytes.length, Uri.fromFile(destination).toString()});
        } catch (Exception e) {
            DOWNLOADS.addFirst(new Object[]{id, DownloadManager.STATUS_FAILED, -1, 0, null});
        }
        return id;
    }

    @Implementation
    @Override
    protected Cursor query(DownloadManager.Query query) {
        MatrixCursor cursor = new MatrixCursor(new String[]{DownloadManager.COLUMN_ID, DownloadManager.COLUMN_STATUS,
                DownloadManager.COLUMN_TOTAL_SIZE_BYTES, DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR, DownloadManager.COLUMN_LOCAL_URI});
        for (Object[] row : DOWNLOADS) cursor.addRow(row);
        return cursor;
    }
}
