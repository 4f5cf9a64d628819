// Stand-in for the code scanner library's com.budiyev.android.codescanner.DecodeCallback: told
// about each decoded code, on the thread that delivered the camera frame (not necessarily the UI
// thread).
package com.budiyev.android.codescanner;

import com.google.zxing.Result;

public interface DecodeCallback {
    void onDecoded(Result result);
}
