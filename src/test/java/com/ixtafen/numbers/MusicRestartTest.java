package com.ixtafen.numbers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixtafen.numbers.activity.MainActivity;
import com.ixtafen.numbers.enums.Music;
import com.ixtafen.pool.expand.SpfHelper;

import org.junit.Test;

/** A track unlocked on an earlier run (its own class: the tracks' state lives as long as the process). */
public class MusicRestartTest extends ProgramTest {

    @Test
    public void aTrackUnlockedOnAnEarlierRunIsUnlockedAndListedOnce() {
        SpfHelper.getSpf().edit().putInt("music_enable", 1 << 2).commit();
        MainActivity main = ProgramTest.<MainActivity>launch().get();
        main.findViewById(R.id.advanced).performClick();
        idle();
        assertTrue(Music.MUSIC3.getEnable());
        assertEquals(Music.values().length, Music.Companion.getListNotifier().size());
    }
}
