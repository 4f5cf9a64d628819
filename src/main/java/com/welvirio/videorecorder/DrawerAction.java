/*
 * Contract for activities with a navigation drawer: open, close, wire menu.
 */
package com.welvirio.videorecorder;

import android.view.View;

public interface DrawerAction {
    public void openDrawer(View view);
    public void closeDrawer(View view);
    public void navigationEventDrawer();
}
