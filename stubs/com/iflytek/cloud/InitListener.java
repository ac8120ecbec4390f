package com.iflytek.cloud;

/** Stand-in for the iFlytek speech SDK (cloud speech service): init callback. */
public interface InitListener {

    void onInit(int code);
}
