// Stand-in for Android-PickerView's com.bigkoo.pickerview.listener.CustomListener (not served by
// the registry): lets the app set up the custom layout it gave the picker.
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface CustomListener {
    void customLayout(View v);
}
