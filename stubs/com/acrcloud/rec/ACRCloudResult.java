// Stand-in for the ACRCloud recogniser SDK's result (not served here): the server's JSON reply.
package com.acrcloud.rec;

public class ACRCloudResult {
    private final String result;

    public ACRCloudResult(String result) {
        this.result = result;
    }

    public String getResult() {
        return result;
    }
}
