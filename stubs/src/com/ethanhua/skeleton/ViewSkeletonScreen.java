package com.ethanhua.skeleton;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the ethanhua Skeleton library (not served): while shown, a placeholder layout
 * takes the bound view's place in its parent; hide puts the view back.
 */
public class ViewSkeletonScreen {
    public static class Builder {
        private final View view;
        private int layout;

        Builder(View view) {
            this.view = view;
        }

        public Builder load(int layout) {
            this.layout = layout;
            return this;
        }

        /** The shimmer's length; the placeholder here does not move. */
        public Builder duration(int millis) {
            return this;
        }

        /** The placeholder's colour; the placeholder layout here brings its own. */
        public Builder color(int color) {
            return this;
        }

        /** The shimmer's angle; the placeholder here does not move. */
        public Builder angle(int angle) {
            return this;
        }

        public ViewSkeletonScreen show() {
            ViewSkeletonScreen screen = new ViewSkeletonScreen(view, layout);
            screen.show();
            return screen;
        }
    }

    private final View view;
    private final View placeholder;

    ViewSkeletonScreen(View view, int layout) {
        this.view = view;
        this.placeholder = LayoutInflater.from(view.getContext()).inflate(layout, (ViewGroup) view.getParent(), false);
    }

    void show() {
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent == null || placeholder.getParent() != null) return;
        int index = parent.indexOfChild(view);
        parent.removeView(view);
        parent.addView(placeholder, index, view.getLayoutParams());
    }

    public void hide() {
        ViewGroup parent = (ViewGroup) placeholder.getParent();
        if (parent == null) return;
        int index = parent.indexOfChild(placeholder);
        parent.removeView(placeholder);
        parent.addView(view, index);
    }
}
