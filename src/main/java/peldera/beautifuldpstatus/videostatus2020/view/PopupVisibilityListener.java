/*
 * An autocomplete callback whose popup-visibility hook does nothing; PostImage passes it to the
 * description field's autocomplete builder.
 */
package peldera.beautifuldpstatus.videostatus2020.view;

import com.otaliastudios.autocomplete.AutocompleteCallback;

public final class PopupVisibilityListener implements AutocompleteCallback<Object>
{
    PopupVisibilityListener() {
    }

    @Override
    public void onPopupVisibilityChanged(boolean shown) {
    }
}
