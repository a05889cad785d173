package com.otaliastudios.autocomplete;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/** Stand-in for the otaliastudios Autocomplete library (not served): a popup holding a list. */
public abstract class RecyclerViewPresenter<T> extends AutocompletePresenter<T> {
    private RecyclerView recycler;

    public RecyclerViewPresenter(Context context) {
        super(context);
    }

    @Override
    protected View getView() {
        // The list always gets a LinearLayoutManager, because this stub has no
        // instantiateLayoutManager hook for supplying another one as the library does.
        if (recycler == null) {
            recycler = new RecyclerView(getContext());
            recycler.setLayoutManager(new LinearLayoutManager(getContext()));
            recycler.setAdapter(instantiateAdapter());
        }
        return recycler;
    }

    protected abstract RecyclerView.Adapter instantiateAdapter();
}
