package com.google.android.gms.ads;

/** Stand-in for Google's ads SDK (it does not start under Robolectric): a request for an ad. */
public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
