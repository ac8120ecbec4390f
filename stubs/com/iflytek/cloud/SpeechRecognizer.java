package com.iflytek.cloud;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the iFlytek speech SDK (cloud speech service). It records 16-bit
 * mono PCM from the microphone at "sample_rate" (default 16000), reports the volume (0-30) while
 * listening, saves the raw PCM to "asr_audio_path" on stopListening and then gives one last
 * result with an empty word list: the stand-in cannot recognise speech. Callbacks go to the
 * Looper of the thread that created the recogniser, if it has one.
 */
public class SpeechRecognizer {

    private final Handler handler = Looper.myLooper() == null ? null : new Handler(Looper.myLooper());
    private final Map<String, String> params = new HashMap<>();
    private volatile boolean listening;
    private Thread thread;
    private RecognizerListener listener;
    private ByteArrayOutputStream pcm;

    public static SpeechRecognizer createRecognizer(Context context, InitListener initListener) {
        SpeechRecognizer recognizer = new SpeechRecognizer();
        recognizer.post(() -> initListener.onInit(0));
        return recognizer;
    }

    public void setParameter(String key, String value) {
        params.put(key, value);
    }

    public int startListening(RecognizerListener l) {
        int rate = Integer.parseInt(params.getOrDefault("sample_rate", "16000"));
        int min = AudioRecord.getMinBufferSize(rate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        AudioRecord rec = new AudioRecord(MediaRecorder.AudioSource.MIC, rate,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, Math.max(min, rate / 5));
        if (rec.getState() != AudioRecord.STATE_INITIALIZED) {
            rec.release();
            post(() -> l.onError(new SpeechError(SpeechError.ERROR_AUDIO_RECORD)));
            return SpeechError.ERROR_AUDIO_RECORD;
        }
        listener = l;
        pcm = new ByteArrayOutputStream();
        ByteArrayOutputStream out = pcm;
        listening = true;
        rec.startRecording();
        post(l::onBeginOfSpeech);
        thread = new Thread(() -> {
            byte[] buf = new byte[rate / 5]; // 100 ms
            long start = System.currentTimeMillis();
            while (listening) {
                int n = rec.read(buf, 0, buf.length);
                if (n > 0) {
                    out.write(buf, 0, n);
                    byte[] data = Arrays.copyOf(buf, n);
                    int volume = volume(data);
                    post(() -> l.onVolumeChanged(volume, data));
                }
                // read blocks on a device; where it does not (Robolectric), keep to real time
                long ahead = out.size() * 1000L / (rate * 2) - (System.currentTimeMillis() - start);
                if (ahead > 0) {
                    try {
                        Thread.sleep(ahead);
                    } catch (InterruptedException e) {
                        break;
                    }
                }
            }
            rec.stop();
            rec.release();
        });
        thread.start();
        return 0;
    }

    public boolean isListening() {
        return listening;
    }

    public void stopListening() {
        if (!end()) {
            return;
        }
        RecognizerListener l = listener;
        String path = params.getOrDefault("asr_audio_path", "");
        try {
            if (!path.isEmpty()) {
                File file = new File(path);
                file.getParentFile().mkdirs();
                try (FileOutputStream fos = new FileOutputStream(file)) {
                    pcm.writeTo(fos);
                }
            }
            post(l::onEndOfSpeech);
            RecognizerResult result = new RecognizerResult("{\"ws\":[]}");
            post(() -> l.onResult(result, true));
        } catch (IOException e) {
            post(() -> l.onError(new SpeechError(SpeechError.ERROR_AUDIO_RECORD)));
        }
    }

    public void cancel() {
        end();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    public void destroy() {
        cancel();
    }

    /** Ends the recording thread; false when no session was running. */
    private boolean end() {
        if (!listening) {
            return false;
        }
        listening = false;
        try {
            thread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return true;
    }

    /** RMS of the 16-bit little-endian samples in dB (0-90), scaled to 0-30. */
    private static int volume(byte[] data) {
        double sum = 0;
        for (int i = 0; i + 1 < data.length; i += 2) {
            short s = (short) ((data[i] & 0xff) | (data[i + 1] << 8));
            sum += s * s;
        }
        double rms = Math.sqrt(sum / Math.max(1, data.length / 2));
        return rms < 1 ? 0 : (int) (20 * Math.log10(rms) / 3);
    }

    private void post(Runnable r) {
        if (handler != null) {
            handler.post(r);
        } else {
            r.run();
        }
    }
}
