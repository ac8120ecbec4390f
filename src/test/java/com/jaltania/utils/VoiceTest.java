/*
 * Tests the voice path behind MainActivity: recording through the recogniser, encoding to AMR,
 * reporting text and duration to Unity, playback, and VoiceTool's AMR duration helper. Before
 * launch, setUp installs a microphone source that fills each read with a 440 Hz sine wave of
 * little-endian 16-bit samples. It also installs an AMR-NB encoder that turns each 320-byte input
 * buffer into a 32-byte frame. The tests reach VoiceTool's mIat, mMediaPlayer and
 * recognizerListener by reflection, and the files sit in the UnityVoice folder.
 */
package com.jaltania.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaFormat;
import android.media.MediaPlayer;

import com.example.qjzr.MainActivity;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

import host.Host;

@RunWith(RobolectricTestRunner.class)
public class VoiceTest {

    private MainActivity activity;
    private File dir;
    private int sampleRate;

    /** The device's part: a microphone giving a tone, an AMR-NB encoder (12.2 kbit/s: 32-byte frames). */
    @Before
    public void setUp() throws Exception {
        // Stores the sample rate the recorder asked for; the recording test expects 8000.
        ShadowAudioRecord.setSourceProvider(record -> {
            sampleRate = record.getSampleRate();
            return new ShadowAudioRecord.AudioRecordSource() {
                int t;
                @Override
                public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                    // Writes whole samples, low byte first; t runs on across reads so the tone
                    // stays continuous. An odd size leaves its last byte unwritten, but size is
                    // still returned.
                    for (int i = offset; i + 1 < offset + size; i += 2, t++) {
                        short s = (short) (8000 * Math.sin(t * 2 * Math.PI * 440 / 8000));
                        data[i] = (byte) s;
                        data[i + 1] = (byte) (s >> 8);
                    }
                    return size;
                }
            };
        });
        // Registered in the codec list, so a lookup for an AMR-NB encoder at 8000 Hz mono finds
        // amrnb.encoder.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("amrnb.encoder").setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setIsEncoder(true)
                        .setMediaFormat(MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AMR_NB, 8000, 1)).build())
                .build());
        // Inputs hold 320 bytes, which is 160 samples or 20 ms at 8000 Hz, and outputs hold 32
        // bytes; each non-empty input is used up whole and yields one frame.
        ShadowMediaCodec.addEncoder("amrnb.encoder", new ShadowMediaCodec.CodecConfig(320, 32, (in, out) -> {
            if (in.hasRemaining()) { // one 20 ms frame: header (type 7) and 31 bytes
                out.put((byte) 0x3C).put(new byte[31]);
                in.position(in.limit());
            }
        }));
        // The source and the codec must be in place before the activity launches.
        Host.prepare();
        activity = Host.launch();
        dir = new File(activity.getExternalFilesDir(null), "UnityVoice");
    }

    @Test
    public void recordingSendsTheTextThenTheAmrFileAndItsDuration() {
        activity.StartToRecordVoice("");
        Host.idleUntil(() -> Host.logged("Unity", "LayerUIMain.StartTalk()"));
        // About half a second of recording, waited out in real time while the looper is idled.
        long end = System.currentTimeMillis() + 500;
        Host.idleUntil(() -> System.currentTimeMillis() > end);
        activity.StopRecordVoice();
        Host.idleUntil(() -> Host.logged("Unity", "EndTalk"));

        assertEquals(8000, sampleRate);
        // The recogniser's params must hold the language, accent, the three timeouts and the path
        // of the saved PCM, joined here with spaces.
        Map<String, String> params = ReflectionHelpers.getField(ReflectionHelpers.getField(
                ReflectionHelpers.getField(activity, "mVoiceTool"), "mIat"), "params");
        assertEquals("zh_cn mandarin 40000 4000 1500 " + new File(dir, "wavaudio.pcm"), String.join(" ", params.get("language"),
                params.get("accent"), params.get("speech_timeout"), params.get("vad_bos"), params.get("vad_eos"), params.get("asr_audio_path")));
        // Each 320-byte PCM block becomes one 32-byte frame after the 6-byte #!AMR header; for
        // example, 25 blocks give 6 + 25 * 32 = 806 bytes. At least 20 blocks (400 ms) are
        // required.
        long frames = new File(dir, "wavaudio.pcm").length() / 320;
        assertTrue(frames >= 20);
        assertEquals(6 + frames * 32, new File(dir, "audio_1_.amr").length());
        List<String> unity = Host.logs("Unity");
        int text = unity.indexOf("LayerUIMain.VoiceMessage()");
        // The text message must come before EndTalk, whose duration is 20 ms per frame; for
        // example, 25 frames give duration=500.
        assertTrue(text >= 0 && text < unity.indexOf("LayerUIMain.EndTalk(audio_1_.amr[duration=" + frames * 20 + "])"));
    }

    @Test
    public void playMusicPlaysTheFileAndReportsAMissingOne() throws Exception {
        File amr = amr("audio_1_.amr", 0x3C, 32, 50);
        // the device's part: its player decodes the file that is there and throws for a missing one
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(amr.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        // audio_2_.amr is never written, and the player is told to throw FileNotFoundException for
        // its path.
        ShadowMediaPlayer.addException(DataSource.toDataSource(dir + "/audio_2_.amr"), new FileNotFoundException());

        // PlayMusic gets a path relative to the UnityVoice folder, as the expected data sources
        // show.
        activity.PlayMusic("/audio_1_.amr");
        MediaPlayer player = ReflectionHelpers.getField(ReflectionHelpers.getField(activity, "mVoiceTool"), "mMediaPlayer");
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
        assertEquals(DataSource.toDataSource(amr.getPath()), shadowOf(player).getDataSource());
        assertTrue(Host.logged("Unity", "LayerUIMain.PlayVoice(" + amr.getPath() + ")"));

        activity.PlayMusic("/audio_2_.amr");
        // A failure reports PlayVoiceError(1) and no PlayVoice message for that file.
        assertTrue(Host.logged("Unity", "LayerUIMain.PlayVoiceError(1)"));
        assertFalse(Host.logged("Unity", "audio_2_.amr)"));
    }

    @Test
    public void aRecogniserErrorSendsTalkErrorWithItsCode() {
        // With a directory at the PCM path, the recogniser's error 20006 must reach Unity as
        // TalkError, and no EndTalk may follow.
        new File(dir, "wavaudio.pcm").mkdirs(); // the recording cannot be saved there
        activity.StartToRecordVoice("");
        Host.idleUntil(() -> Host.logged("Unity", "StartTalk"));
        activity.StopRecordVoice();
        Host.idleUntil(() -> Host.logged("Unity", "TalkError"));

        assertTrue(Host.logged("Unity", "LayerUIMain.TalkError(20006)"));
        assertFalse(Host.logged("Unity", "EndTalk"));
    }

    @Test
    public void amrDurationCountsTwentyMillisecondsPerFrameOfAnyType() throws Exception {
        Object tool = ReflectionHelpers.getField(activity, "mVoiceTool");
        // getAmrDuration is private, so it is reached by reflection. 50 frames give 1000 ms
        // whether each frame is 32 or 13 bytes, and a header-only file gives 0.
        Method duration = VoiceTool.class.getDeclaredMethod("getAmrDuration", File.class);
        duration.setAccessible(true);
        assertEquals(1000L, duration.invoke(tool, amr("a.amr", 0x3C, 32, 50))); // 12.2 kbit/s, 32 bytes each
        assertEquals(1000L, duration.invoke(tool, amr("b.amr", 0x04, 13, 50))); // 4.75 kbit/s, 13 bytes each
        assertEquals(0L, duration.invoke(tool, amr("c.amr", 0x3C, 32, 0)));
    }

    @Test
    public void resultTextIsTheFirstCandidateOfEachWordUpToAnError() {
        RecognizerListener listener = ReflectionHelpers.getField(ReflectionHelpers.getField(activity, "mVoiceTool"), "recognizerListener");
        // Each result's text is the first w of every cw list. An empty candidate list stops the
        // text, so the second result gives only 再, and unparseable JSON gives an empty message.
        listener.onResult(new RecognizerResult("{\"ws\":[{\"cw\":[{\"w\":\"你好\"},{\"w\":\"拟好\"}]},{\"cw\":[{\"w\":\"世界\"}]}]}"), false);
        listener.onResult(new RecognizerResult("{\"ws\":[{\"cw\":[{\"w\":\"再\"}]},{\"cw\":[]},{\"cw\":[{\"w\":\"见\"}]}]}"), false);
        listener.onResult(new RecognizerResult("not json"), false);

        List<String> unity = Host.logs("Unity");
        assertEquals(List.of("LayerUIMain.VoiceMessage(你好世界)", "LayerUIMain.VoiceMessage(再)",
                "LayerUIMain.VoiceMessage()"), unity.subList(unity.size() - 3, unity.size()));
        // No result here is the last one, and none of them may produce audio_1_.amr.
        assertFalse(new File(dir, "audio_1_.amr").exists());
    }

    /** An AMR file as pcm2amr writes it: the header, then frames of the given first byte and size. */
    private File amr(String name, int header, int size, int frames) throws Exception {
        // dir is created first because a test may write files before any recording made the
        // folder; apart from its first byte, each frame is zero.
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The 6-byte AMR magic header.
            out.write("#!AMR\n".getBytes("US-ASCII"));
            for (int i = 0; i < frames; i++) {
                byte[] frame = new byte[size];
                frame[0] = (byte) header;
                out.write(frame);
            }
        }
        return file;
    }
}
