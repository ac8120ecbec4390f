package com.iflytek.cloud;

/**
 * Stand-in for the iFlytek speech SDK (cloud speech service): a result in the
 * JSON shape {"ws":[{"cw":[{"w":"..."}]}]}.
 */
public class RecognizerResult {

    private final String json;

    public RecognizerResult(String json) {
        this.json = json;
    }

    public String getResultString() {
        return json;
    }
}
