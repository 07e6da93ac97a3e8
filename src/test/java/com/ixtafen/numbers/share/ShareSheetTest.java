package com.ixtafen.numbers.share;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.ixtafen.numbers.R;
import com.ixtafen.numbers.module.colorbynumber.ColorByNumberShareActivity;

import org.junit.Test;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

/** Share screen: the image of a finished work goes to the share sheet as a content uri of the app's file provider. */
public class ShareSheetTest extends ShareScreenTest {

    @Test
    public void shareSheetGetsTheWrittenImageAsAFileProviderUri() throws Exception {
        ColorByNumberShareActivity share = finishSampleAndShare();
        shareImage(share, R.id.share_more);
        // The image is written on a worker; the sheet opens when the progress dialog has closed.
        waitWithClock(() -> shadowOf(share).peekNextStartedActivity() != null);

        // The image goes out through a chooser that wraps an ACTION_SEND.
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The send carries an image stream and the share text, and this exact type string names
        // both.
        assertEquals("image/png;text/plain", send.getType());
        assertEquals(share.getString(R.string.share_text), send.getStringExtra(Intent.EXTRA_TEXT));
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // A content uri, not a file uri, so the receiving app reads the image through the provider
        // of this authority.
        assertEquals("content", uri.getScheme());
        assertEquals(share.getString(R.string.authorities), uri.getAuthority());

        // The provider serves the file written under cacheDir/share.
        File[] written = new File(share.getCacheDir(), "share").listFiles();
        // Exactly one file is written, so the bytes read through the uri can be compared with that
        // file.
        assertEquals(1, written.length);
        byte[] image;
        try (InputStream in = share.getContentResolver().openInputStream(uri)) {
            image = in.readAllBytes();
        }
        assertArrayEquals(Files.readAllBytes(written[0].toPath()), image);
        // A square as wide as the screen.
        Bitmap bitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
        int width = share.getResources().getDisplayMetrics().widthPixels;
        // Width equals the screen width in pixels, and height equals width.
        assertEquals(width, bitmap.getWidth());
        assertEquals(width, bitmap.getHeight());
    }
}
