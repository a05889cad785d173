/*
 * Writes a file under .Beautiful in external storage, asks the app's FileProvider authority for
 * its URI and reads the bytes back through the content resolver. This checks both the path mapping
 * and the serving of the file.
 */
package peldera.beautifuldpstatus.videostatus2020;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.net.Uri;
import android.os.Environment;

import androidx.core.content.FileProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

/** The share jobs hand files under .Beautiful to other apps through the app's file provider. */
@RunWith(RobolectricTestRunner.class)
public class GenericFileProviderTest {
    @Test
    public void offersAFileUnderBeautifulToOtherApps() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File file = new File(Environment.getExternalStorageDirectory(), ".Beautiful/share_1.jpg");
        // mkdirs creates .Beautiful, which the write needs.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[]{1, 2, 3});

        // getUriForFile throws IllegalArgumentException when none of the provider's configured
        // paths covers the file, so the test fails here if .Beautiful is not shared.
        Uri uri = FileProvider.getUriForFile(app, app.getPackageName() + ".my.package.name.provider", file);

        assertEquals("content", uri.getScheme());
        try (InputStream in = app.getContentResolver().openInputStream(uri)) {
            assertArrayEquals(new byte[]{1, 2, 3}, in.readAllBytes());
        }
    }
}
