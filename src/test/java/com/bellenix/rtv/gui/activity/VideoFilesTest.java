package com.bellenix.rtv.gui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.widget.ListView;
import android.widget.TextView;

import com.bellenix.rtv.AppTestSupport;
import com.bellenix.rtv.R;
import com.bellenix.rtv.support.videopush.config.PushConfig;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class VideoFilesTest {

    /** A recording in the app's video folder, known to the host's media player as a one-minute video. */
    static File recording(String name) throws Exception {
        File dir = new File(PushConfig.recordsDir);
        dir.mkdirs();
        File video = new File(dir, name);
        Files.write(video.toPath(), new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'});
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getPath()), new ShadowMediaPlayer.MediaInfo(60000, 0));
        return video;
    }

    /** Function box item 4 lists the video; a click on it starts the player, which plays once its surface is there. */
    static VideoPlayActivity listAndPlay(File video) throws Exception {
        itrunkMainActivity home = PhotoTest.home(PhotoTest.PHONE, PhotoTest.PASSWORD);
        Intent files = PhotoTest.functionBox(home, 4);
        assertEquals(VideoFileManageActivity.class.getName(), files.getComponent().getClassName());
        VideoFileManageActivity manager = AppTestSupport.open(files);
        ListView list = (ListView) manager.findViewById(R.id.video_file_listview);
        int row = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((File) list.getAdapter().getItem(i)).getName().equals(video.getName())) row = i;
        }
        assertTrue(video.getName() + " listed", row >= 0);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        Intent play = shadowOf(manager).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), play.getComponent().getClassName());
        VideoPlayActivity player = AppTestSupport.open(play);
        player.videoView.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 1280, 720);
        assertTrue("playing", AppTestSupport.waitFor(() -> player.videoView.mediaPlayer.isPlaying(), 20000));
        return player;
    }

    @Test
    public void localVideoIsListedAndPlays() throws Exception {
        File video = recording("uid_5131_2026-01-02_03-04-05.mp4");
        VideoPlayActivity player = listAndPlay(video);
        assertEquals("2026-01-02_03-04-05.mp4",
                ((TextView) player.findViewById(R.id.textViewFileName)).getText().toString());
        player.findViewById(R.id.btn_video_start_stop).performClick();
        assertTrue("paused", !player.videoView.mediaPlayer.isPlaying());
    }

    @Test
    public void t1DevicePlaysWithItsLayout() throws Exception {
        ShadowBuild.setModel("rgk6580_we_a_l");
        File video = recording("uid_5131_2026-01-03_04-05-06.mp4");
        VideoPlayActivity player = listAndPlay(video);
        assertEquals("2026-01-03_04-05-06.mp4",
                ((TextView) player.findViewById(R.id.textViewFileName)).getText().toString());
    }
}
