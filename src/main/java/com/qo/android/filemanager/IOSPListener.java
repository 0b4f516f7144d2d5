package com.qo.android.filemanager;

/**
 * Hears the on-screen pointer: a pointer event at screen coordinates, and the path of a file the
 * pointer tapped, to broadcast.
 */
public interface IOSPListener {

    void onOSPEvent(int x, int y);

    void sendBroadcast(String path);
}
