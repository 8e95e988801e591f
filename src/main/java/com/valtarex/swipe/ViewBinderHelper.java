/*
 * Keeps an id-to-open map that bind reads and each layout's listener writes, and copies it to and
 * from a Bundle under one key across recreation.
 */
package com.valtarex.swipe;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Remembers which rows are swiped open, keyed by the id each row is bound with, so a recycled or
 * recreated row shows the state its key had.
 */
public class ViewBinderHelper {
    private static final String BUNDLE_KEY = "ViewBinderHelper_opened";
    private final HashMap<String, Boolean> states = new HashMap<>();

    public void bind(SwipeRevealLayout swipeLayout, final String id) {
        // Cleared first so the restore call below writes neither into the map for this id nor for
        // the id the recycled layout had before.
        swipeLayout.stateListener = null;

        // Unknown ids count as closed; the state is shown without animation.
        if (Boolean.TRUE.equals(states.get(id))) swipeLayout.open(false);
        else swipeLayout.close(false);

        swipeLayout.stateListener = new SwipeRevealLayout.OnStateChangeListener() {
            @Override
            public void onStateChanged(SwipeRevealLayout layout, boolean opened) {
                states.put(id, opened);
            }
        };
    }

    public void saveStates(Bundle outState) {
        if (outState == null) return;

        Bundle bundle = new Bundle();
        for (Map.Entry<String, Boolean> entry : states.entrySet())
            bundle.putBoolean(entry.getKey(), entry.getValue());
        outState.putBundle(BUNDLE_KEY, bundle);
    }

    public void restoreStates(Bundle inState) {
        if (inState == null || !inState.containsKey(BUNDLE_KEY)) return;

        Bundle bundle = inState.getBundle(BUNDLE_KEY);
        // Restored entries replace the whole map.
        states.clear();
        for (String key : bundle.keySet())
            states.put(key, bundle.getBoolean(key));
    }
}
