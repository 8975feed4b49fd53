// Stand-in for the ACRCloud recogniser SDK's client (not served here). No recognition server is
// here, so it never answers by itself: a reply reaches the app as the SDK's would, by a call of
// the listener's onResult with an ACRCloudResult made from the reply JSON.
package com.acrcloud.rec;

public class ACRCloudClient {
    public ACRCloudConfig config;
    public boolean preRecording;
    public boolean recognizing;

    public boolean initWithConfig(ACRCloudConfig config) {
        if (config == null || config.acrcloudListener == null || config.context == null) {
            return false;
        }
        this.config = config;
        return true;
    }

    public boolean startPreRecord() {
        preRecording = config != null;
        return preRecording;
    }

    public boolean startRecognize() {
        recognizing = config != null;
        return recognizing;
    }

    public void cancel() {
        recognizing = false;
    }

    public void release() {
        cancel();
        preRecording = false;
        config = null;
    }
}
