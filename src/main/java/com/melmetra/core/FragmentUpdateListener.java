/*
 * Callback for handing a Bundle of values to an update.
 */
package com.melmetra.core;

import android.os.Bundle;

public interface FragmentUpdateListener {
    void onFragmentUpdate(Bundle params);
}
