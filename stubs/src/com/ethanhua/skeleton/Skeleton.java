package com.ethanhua.skeleton;

import android.view.View;

/** Stand-in for the ethanhua Skeleton library (not served): binds a placeholder to a view. */
public final class Skeleton {
    private Skeleton() {
    }

    public static ViewSkeletonScreen.Builder bind(View view) {
        return new ViewSkeletonScreen.Builder(view);
    }
}
