package com.otaliastudios.autocomplete;

import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.PopupWindow;

/**
 * Stand-in for the otaliastudios Autocomplete library (not served): watches an EditText and,
 * while the policy sees a query at the cursor, shows the presenter's view in a popup under it and
 * passes it the query.
 */
public final class Autocomplete<T> implements TextWatcher {
    public static final class Builder<T> {
        private final EditText source;
        private float elevation;
        private Drawable background;
        private AutocompletePolicy policy;
        private AutocompletePresenter<?> presenter;
        private AutocompleteCallback<?> callback;

        private Builder(EditText source) {
            this.source = source;
        }

        public Builder<T> with(float elevation) {
            this.elevation = elevation;
            return this;
        }

        public Builder<T> with(Drawable background) {
            this.background = background;
            return this;
        }

        public Builder<T> with(AutocompletePolicy policy) {
            this.policy = policy;
            return this;
        }

        public Builder<T> with(AutocompletePresenter<?> presenter) {
            this.presenter = presenter;
            return this;
        }

        public Builder<T> with(AutocompleteCallback<?> callback) {
            this.callback = callback;
            return this;
        }

        /**
         * A missing policy is kept as null and fails with a NullPointerException on the first
         * edit, while the library falls back to a simple default policy.
         */
        public Autocomplete<T> build() {
            return new Autocomplete<>(this);
        }
    }

    public static <T> Builder<T> on(EditText source) {
        return new Builder<>(source);
    }

    private final Builder<T> settings;
    private final PopupWindow popup;

    private Autocomplete(Builder<T> settings) {
        this.settings = settings;
        AutocompletePresenter.PopupDimensions size = settings.presenter.getPopupDimensions();
        popup = new PopupWindow(settings.presenter.getView(), size.width, size.height);
        popup.setElevation(settings.elevation);
        // A null background is passed on as it is, while the library uses a white one in its
        // place.
        popup.setBackgroundDrawable(settings.background);
        settings.source.addTextChangedListener(this);
    }

    @Override
    public void afterTextChanged(Editable text) {
        CharSequence query = settings.policy.query(text, Selection.getSelectionEnd(text));
        if (query == null) {
            if (popup.isShowing()) {
                popup.dismiss();
                if (settings.callback != null) settings.callback.onPopupVisibilityChanged(false);
            }
            return;
        }
        settings.presenter.onQuery(query);
        if (!popup.isShowing() && settings.source.getWindowToken() != null) {
            popup.showAsDropDown(settings.source);
            if (settings.callback != null) settings.callback.onPopupVisibilityChanged(true);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
