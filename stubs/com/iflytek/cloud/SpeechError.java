package com.iflytek.cloud;

/** Stand-in for the iFlytek speech SDK (cloud speech service): an error code. */
public class SpeechError {

    /** 录音失败（录音机无法启动或录音无法保存） */
    static final int ERROR_AUDIO_RECORD = 20006;

    private final int code;

    public SpeechError(int code) {
        this.code = code;
    }

    public int getErrorCode() {
        return code;
    }
}
