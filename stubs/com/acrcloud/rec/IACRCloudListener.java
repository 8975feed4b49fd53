// Stand-in for the ACRCloud recogniser SDK's listener (not served here).
package com.acrcloud.rec;

public interface IACRCloudListener {
    void onResult(ACRCloudResult result);

    void onVolumeChanged(double volume);
}
