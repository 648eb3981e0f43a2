// Stand-in for play-services-gcm's TaskParams (not served by the registry): the tag of the task
// that is run.
package com.google.android.gms.gcm;

public class TaskParams {

    private final String tag;

    public TaskParams(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }
}
