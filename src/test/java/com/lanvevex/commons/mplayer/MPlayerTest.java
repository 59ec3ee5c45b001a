/*
 * Checks MPlayer against a real clip made by ffmpeg and a player program found through the
 * configured install folder. playsAClipInSlaveMode captures System.out, plays, pauses and resumes,
 * then waits up to 10 s for the player's start message before restoring the stream. stop runs in
 * the finally block so the player and its poller end even when the test fails. A missing player
 * must surface from play as an IOException.
 */
package com.lanvevex.commons.mplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.lanvevex.commons.CommonConfig;

/** MPlayer in slave mode on Debian's mplayer, through the install folder's mplayer. */
public class MPlayerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void playsAClipInSlaveMode() throws Exception {
        File clip = new File(tmp.getRoot(), "clip.avi");
        Process ff = new ProcessBuilder("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i",
                "testsrc=duration=3:size=160x120:rate=25", "-c:v", "mpeg4", clip.getPath()).inheritIO().start();
        assertEquals(0, ff.waitFor());
        // play() runs <install dir>\mplayer.exe: here a file of that name next to the install folder
        File install = new File(tmp.getRoot(), "inst");
        // Where backslash is not a path separator this makes one file named inst\mplayer.exe in
        // the temporary root, the same string that play builds from the install path; the target
        // is absolute so the link resolves from any folder.
        Files.createSymbolicLink(new File(tmp.getRoot(), "inst\\mplayer.exe").toPath(),
                new File("stubs/install/mplayer").getAbsoluteFile().toPath());
        // The inst folder itself is never created.
        CommonConfig.instance().setInstallDir(install.getPath());

        MPlayer player = new MPlayer();
        PrintStream old = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            player.play(clip.getPath());
            player.pause();
            player.resume();
            long end = System.currentTimeMillis() + 10000;
            // Polls every 50 ms until the start message shows up or 10 s pass.
            while (!printed.toString().contains("Starting playback") && System.currentTimeMillis() < end)
                Thread.sleep(50);
        } finally {
            System.setOut(old);
            // Runs even when the test fails, so no player process or poller outlives the test.
            stop(player);
        }
        // If this fails, the captured output is the failure message.
        assertTrue(printed.toString(), printed.toString().contains("Playing " + clip.getPath()));
        assertTrue(printed.toString().contains("Starting playback"));
    }

    @Test
    public void missingPlayerOfTheMainIsReported() {
        CommonConfig.instance().setInstallDir("d:\\");
        try {
            new MPlayer().play("d:\\P1020760.MOV");
            // fail throws an AssertionError, which is an Error rather than an Exception, so the
            // catch below does not swallow it.
            fail();
        } catch (Exception e) {
            assertTrue(e instanceof IOException);
        }
    }

    /** MPlayer has no stop: its player process and position poller are ended here. */
    private static void stop(MPlayer player) throws Exception {
        Field proc = MPlayer.class.getDeclaredField("proc");
        proc.setAccessible(true);
        Process p = (Process) proc.get(player);
        // proc is null when play never started a process.
        if (p != null)
            p.destroyForcibly().waitFor();
        Field position = MPlayer.class.getDeclaredField("position");
        position.setAccessible(true);
        Object thread = position.get(player);
        if (thread != null) {
            // stopThread is looked up on the poller's runtime class, and setAccessible allows it
            // to be private.
            java.lang.reflect.Method stopThread = thread.getClass().getDeclaredMethod("stopThread");
            stopThread.setAccessible(true);
            stopThread.invoke(thread);
        }
    }
}
