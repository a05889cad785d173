package com.google.android.gms.ads;

/** Stand-in for Google's ads SDK: the video of a native ad. */
public class VideoController {
}
