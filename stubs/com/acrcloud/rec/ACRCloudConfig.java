// Stand-in for the ACRCloud recogniser SDK's configuration (not served here).
package com.acrcloud.rec;

import android.content.Context;

public class ACRCloudConfig {

    public enum ACRCloudRecMode {
        REC_MODE_REMOTE
    }

    public IACRCloudListener acrcloudListener;
    public Context context;
    public String host;
    public String accessKey;
    public String accessSecret;
    public ACRCloudRecMode recMode;
}
