/*
 * Tests that run the Template activity under Robolectric and drive it through its static entry
 * points, checking results in the logs, the activity's fields, the AudioManager and files in a
 * temporary folder. Statistics calls are read from lines logged under the tag "StatService" and
 * messages to the game from the tag "cocos2dcpp". Each test gets a newly launched activity in
 * which every media source reports a 1000 ms length. A test starts a sound or video first and only
 * then calls playToEnd, which carries the player past its end and runs anything posted to the main
 * looper.
 */
package com.cyvilio.Template;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.view.SurfaceHolder;
import android.view.ViewGroup;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowSurfaceView;

/** Template as launched, driven through the static methods that the game's native code calls. */
@RunWith(RobolectricTestRunner.class)
public class TemplateTest {
    /**
     * Each test gets its own empty directory, which the rule deletes afterwards, so file tests
     * cannot see each other's leftovers.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The controller is kept so a test can move the activity through later lifecycle steps, as the
     * pause in the first test does.
     */
    ActivityController<Template> controller;
    Template activity;

    @Before
    public void launch() {
        // Log lines are also printed to standard output, so a failing run shows what was logged.
        ShadowLog.stream = System.out;
        // The host's part: every sound and video lasts one second.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(1000, 0));
        // setup() takes the activity through create, start and resume until it is visible, so
        // launch-time logging has already happened when a test body starts.
        controller = Robolectric.buildActivity(Template.class).setup();
        activity = controller.get();
    }

    /**
     * Returns the messages logged under one tag, in the order they were logged, or an empty list
     * if none were.
     */
    static List<String> told(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    /**
     * 1001 ms is one past the 1000 ms length set in launch, so a player started just before
     * reaches completion and its end is reported.
     */
    static void playToEnd() {
        ShadowLooper.idleMainLooper(1001, TimeUnit.MILLISECONDS);
    }

    @Test
    public void startShowsTheGlViewAndReportsPages() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The GL view must be the first child of the content frame, because the video is expected
        // in a separate group.
        assertSame(activity.glView, content.getChildAt(0));
        assertEquals("flashcardyuan", Template.app_name);
        List<String> stats = told("StatService");
        assertTrue(stats.contains("sessionTimeOut 30"));
        assertTrue(stats.contains("sendLogStrategy APP_START 1 false"));
        // Only the last message is checked because the launch logs several settings before the
        // page start.
        assertEquals("pageStart flashcardyuan", stats.get(stats.size() - 1));
        controller.pause();
        stats = told("StatService");
        assertEquals("pageEnd flashcardyuan", stats.get(stats.size() - 1));
    }

    /**
     * Traced: 5 goes up to 6, then two steps down give 4; once the product is BraveHeart_cn, the
     * same up, down, down leaves it at 4.
     */
    @Test
    public void volumeStepsTheMusicStreamExceptOnBraveheart() {
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        Template.volumeUp();
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        Template.volumeDown();
        Template.volumeDown();
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        ShadowBuild.setProduct("BraveHeart_cn");
        Template.volumeUp();
        Template.volumeDown();
        Template.volumeDown();
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void soundStartsWithTheSetGain() {
        // A sound volume of 3 is expected to give a left gain of 0.5, and 0 to give a right gain
        // of 0.
        Template.setSoundVolume(3);
        Template.playWord(3, "change.mp4");
        assertEquals(0.5f, shadowOf(activity.player).getLeftVolume(), 0.0001f);
        Template.setSoundVolume(0);
        Template.playWord(3, "change.mp4");
        assertEquals(0f, shadowOf(activity.player).getRightVolume(), 0.0001f);
    }

    @Test
    public void wordFromAFilePlaysAndReportsItsEnd() throws Exception {
        File word = tmp.newFile("word.mp3");
        Files.write(word.toPath(), new byte[] {1, 2, 3});
        // A missing file is tried first; the empty log check below shows it reports nothing before
        // the real file starts.
        Template.playWord(1, new File(tmp.getRoot(), "missing.mp3").getPath());
        Template.playWord(1, word.getPath());
        assertTrue(activity.player.isPlaying());
        assertEquals(List.of(), told("cocos2dcpp"));
        playToEnd();
        assertEquals(List.of("finishSound(\"0\", 0)"), told("cocos2dcpp"));
    }

    @Test
    public void assetWordReportsItsEndByMode() {
        // Mode 3 reports finishSound("0", 0) and mode 2 reports finishSound2(); mode 4 adds no
        // message, so there are exactly two.
        Template.playWord(3, "change.mp4");
        playToEnd();
        Template.playWord(2, "change.mp4");
        playToEnd();
        Template.playWord(4, "change.mp4");
        playToEnd();
        assertEquals(List.of("finishSound(\"0\", 0)", "finishSound2()"), told("cocos2dcpp"));
    }

    @Test
    public void stoppedSoundReleasesAndReportsNothing() {
        Template.playWord(3, "change.mp4");
        ShadowMediaPlayer player = shadowOf(activity.player);
        // Stopping releases the player into the END state, and its end is then never reported.
        Template.jniStopSound();
        assertEquals(ShadowMediaPlayer.State.END, player.getState());
        playToEnd();
        assertEquals(List.of(), told("cocos2dcpp"));
    }

    @Test
    public void pagesAndEventsReachTheStatistics() {
        Template.baiduStart("cards");
        Template.baiduEnd("cards");
        Template.baiduStatistics(7, "flip");
        List<String> stats = told("StatService");
        assertEquals(List.of("pageStart cards", "pageEnd cards", "event 7 flip"),
                stats.subList(stats.size() - 3, stats.size()));
    }

    @Test
    public void movesFilesAndDirectories() throws Exception {
        File src = tmp.newFolder("src");
        File inner = new File(src, "inner");
        inner.mkdirs();
        File a = new File(src, "a.txt");
        a.createNewFile();
        new File(inner, "b.txt").createNewFile();
        File dest = new File(tmp.getRoot(), "dest");

        // moveTheFile returns false for a missing source and for a directory; the destination is
        // used as a folder, so a.txt ends up inside it.
        assertFalse(Template.moveTheFile(new File(src, "missing").getPath(), dest.getPath()));
        assertFalse(Template.moveTheFile(src.getPath(), dest.getPath()));
        assertTrue(Template.moveTheFile(a.getPath(), dest.getPath()));
        assertTrue(new File(dest, "a.txt").isFile());
        assertFalse(a.exists());

        // At this point a.txt has already been moved, so this checks a missing source; then the
        // directory's contents arrive under dest while src itself remains.
        assertFalse(Template.moveTheDirectory(a.getPath(), dest.getPath()));
        assertTrue(Template.moveTheDirectory(src.getPath(), dest.getPath()));
        assertTrue(new File(dest, "inner/b.txt").isFile());
        assertTrue(src.isDirectory());
    }

    @Test
    public void deletesFilesAndEmptiedDirectories() throws Exception {
        File dir = tmp.newFolder("dir");
        File file = new File(dir, "a.txt");
        file.createNewFile();
        // A directory is refused by deleteTheFile, and a non-empty directory by
        // deleteTheDirectory, which returns true only once the directory is empty and false once
        // it is gone.
        assertFalse(Template.deleteTheFile(dir.getPath()));
        assertTrue(Template.deleteTheFile(file.getPath()));
        assertFalse(file.exists());

        File sub = new File(dir, "sub");
        sub.mkdirs();
        new File(sub, "b.txt").createNewFile();
        assertFalse(Template.deleteTheDirectory(dir.getPath()));
        assertTrue(dir.exists());
        assertTrue(Template.deleteTheDirectory(sub.getPath()));
        assertTrue(Template.deleteTheDirectory(dir.getPath()));
        assertFalse(dir.exists());
        assertFalse(Template.deleteTheDirectory(dir.getPath()));
    }

    @Test
    public void copiesADirectoryUnderTheTarget() throws Exception {
        File data = tmp.newFolder("data");
        new File(data, "sub").mkdirs();
        Files.write(new File(data, "sub/a.txt").toPath(), new byte[] {4, 5});
        File target = tmp.newFolder("target");

        // The source path must end with a separator; the copy lands under the target as
        // data/sub/a.txt, while the same path without the separator, or a missing source, returns
        // false.
        assertTrue(Template.copyTheDirectory(data.getPath() + File.separator, target.getPath()));
        assertArrayEquals(new byte[] {4, 5}, Files.readAllBytes(new File(target, "data/sub/a.txt").toPath()));
        assertFalse(Template.copyTheDirectory(data.getPath(), target.getPath()));
        assertFalse(Template.copyTheDirectory(new File(tmp.getRoot(), "none").getPath(), target.getPath()));
    }

    @Test
    public void copiesAnAssetOnceToData() throws Exception {
        File copy = new File(tmp.getRoot(), "change.mp4");
        assertTrue(Template.assetsCopyToData("change.mp4", copy.getPath()));
        byte[] asset = activity.getAssets().open("change.mp4").readAllBytes();
        assertArrayEquals(asset, Files.readAllBytes(copy.toPath()));

        // A file already at the target is left as it is and still counts as success; only an asset
        // that does not exist returns false.
        Files.write(copy.toPath(), new byte[] {9});
        assertTrue(Template.assetsCopyToData("change.mp4", copy.getPath()));
        assertArrayEquals(new byte[] {9}, Files.readAllBytes(copy.toPath()));
        assertFalse(Template.assetsCopyToData("none.mp4", new File(tmp.getRoot(), "none").getPath()));
    }

    /**
     * The fake holder never creates a surface itself, so surfaceCreated is called by hand to start
     * the video's player. The callbacks are copied first so that a callback changing the list
     * cannot disturb the loop.
     */
    static VideoView playIntro(Template activity) {
        Template.playVideo("change.mp4");
        VideoView video = activity.videoView;
        assertSame(activity.group, video.getParent());
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(video).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
        return video;
    }

    @Test
    public void introVideoPlaysOverTheGlViewAndTellsTheGame() {
        // The first video ends before finishLoad and leaves its parent with isVideoEndedBeforeLoad
        // set; a second video after finishLoad also leaves, and the two finishVideo messages carry
        // 0 and then 3.
        VideoView video = playIntro(activity);
        assertTrue(video.player.isPlaying());
        playToEnd();
        assertNull(video.getParent());
        assertTrue(activity.isVideoEndedBeforeLoad);
        Template.finishLoad();
        video = playIntro(activity);
        playToEnd();
        assertNull(video.getParent());
        assertEquals(List.of("finishVideo(\"\", 0)", "finishVideo(\"\", 3)"), told("cocos2dcpp"));
    }

    @Test
    public void removedVideoStaysAndTellsNothing() {
        VideoView video = playIntro(activity);
        // After remove(), the video's end neither detaches the view nor sends a message to the
        // game.
        Template.remove();
        playToEnd();
        assertSame(activity.group, video.getParent());
        assertEquals(List.of(), told("cocos2dcpp"));
    }
}
