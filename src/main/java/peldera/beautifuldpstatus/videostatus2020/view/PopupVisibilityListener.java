package peldera.beautifuldpstatus.videostatus2020.view;

import c.h.a.b_2;

/**
 * Both shown and hidden popup callbacks are ignored; nothing reacts.
 */
public final class PopupVisibilityListener implements b_2<Object>
{
    PopupVisibilityListener() {
    }

    @Override
    public void a(boolean shown) {
    }
}
