/*
 * Codes seen here include 0 and 1 from member toggles and 1059 and 1066 from task rows.
 */
package com.valtarex.adapters;

import java.util.List;

/**
 * Callback from adapters, dialogs and background loads to their host: a request code and its
 * string arguments.
 */
public interface OnHandleClickListener {
    void handleItem(int code, List<String> values);
}
