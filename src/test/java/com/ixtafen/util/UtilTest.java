/*
 * Checks three utilities: first-open tracking in version info, day numbers shifted by a server
 * time offset stored in preferences, and file copying including its failure result. The pool is
 * bound before each test because version info and the date helpers read and write pool and
 * preference entries.
 */
package com.ixtafen.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.ixtafen.pool.StatePool;
import com.ixtafen.pool.expand.SpfHelper;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Application app;

    @Before
    public void bind() {
        app = (Application) RuntimeEnvironment.getApplication();
        StatePool.bindApplication(app);
    }

    @Test
    public void versionInfoTellsFirstOpenThenARepeatLaunch() {
        // The first initialize reports a first open and also stores firstOpen and the channel in
        // the pool.
        VersionInfo.initialize(app, false, "gp", true, null, null);
        assertTrue(VersionInfo.getFirstOpen());
        assertEquals(true, StatePool.INSTANCE.get("firstOpen"));
        assertEquals("gp", StatePool.getString("channel"));

        // A repeat initialize is not a first open. The first version recorded is the current
        // version code, because the first launch happened on this build.
        VersionInfo.initialize(app, false, "gp", true, null, null);
        assertFalse(VersionInfo.getFirstOpen());
        assertEquals(VersionInfo.getVERSION_CODE(), VersionInfo.getFirstVersion());
    }

    @Test
    public void todayFollowsTheStoredServerOffset() {
        int today = DateUtil.getDateNumberByTime(System.currentTimeMillis());
        assertEquals(today, DateUtil.getTodayNum());
        // The offset is two days, 2 × 24 × 3600 × 1000 = 172,800,000 ms, stored as a long. Today's
        // number then moves on by 2.
        SpfHelper.set("ew_policy_server_time_offset", 2 * 24 * 3600 * 1000L);
        assertEquals(today + 2, DateUtil.getTodayNum());
        // Converting day today + 2 to a time and back gives the same day number.
        assertEquals(today + 2, DateUtil.getDateNumberByTime(DateUtil.getTimeByDateNumber(today + 2)));
    }

    @Test
    public void fileCopyAndItsErrorPath() throws Exception {
        File source = folder.newFile("a.txt");
        try (FileWriter writer = new FileWriter(source)) {
            writer.write("abc");
        }
        // The sub directory does not exist yet, and the copy is still expected to succeed.
        File target = new File(folder.getRoot(), "sub/b.txt");
        assertTrue(FileUtil.copyFile(source.getPath(), target.getPath()));
        assertEquals("abc", new String(Files.readAllBytes(target.toPath())));
        // A missing source makes copyFile return false rather than throw.
        assertFalse(FileUtil.copyFile(new File(folder.getRoot(), "missing").getPath(), target.getPath()));
    }
}
