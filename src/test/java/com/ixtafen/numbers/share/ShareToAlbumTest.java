package com.ixtafen.numbers.share;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.ixtafen.numbers.R;
import com.ixtafen.numbers.module.colorbynumber.ColorByNumberShareActivity;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/** Share screen: the download button saves the image of a finished work to the album folder. */
public class ShareToAlbumTest extends ShareScreenTest {

    @Test
    public void downloadSavesTheImageToTheAlbumAskingNoPermissionOnSdk35() throws Exception {
        ColorByNumberShareActivity share = finishSampleAndShare();
        shareImage(share, R.id.share_download);
        // The write permission is checked only up to SDK 28.
        assertNull(shadowOf(share).getLastRequestedPermission());
        // The album is a folder named after the app at the root of external storage.
        File album = new File(Environment.getExternalStorageDirectory(), share.getString(R.string.app_name));
        // The save has not finished when the click returns, so the clock is moved until exactly
        // one file is there.
        waitWithClock(() -> album.listFiles() != null && album.listFiles().length == 1);

        File saved = album.listFiles()[0];
        // The album copy keeps the name of the file written under cacheDir/share and has the same
        // bytes.
        File written = new File(new File(share.getCacheDir(), "share"), saved.getName());
        assertArrayEquals(Files.readAllBytes(written.toPath()), Files.readAllBytes(saved.toPath()));
        // The media scanner is told of the new file.
        List<Intent> broadcasts = shadowOf(share.getApplication()).getBroadcastIntents();
        // The scan request is the last broadcast sent, and it points at the saved file.
        Intent scan = broadcasts.get(broadcasts.size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(saved), scan.getData());
    }
}
