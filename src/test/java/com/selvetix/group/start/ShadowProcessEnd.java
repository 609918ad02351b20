package com.selvetix.group.start;

import android.os.Looper;
import android.os.Process;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowProcess;

/**
 * The host's stand-in for the end of the app's process. On a device Process.killProcess(myPid()) ends the
 * process at that call, so nothing after it runs (CrashExceptionHandler's System.exit(10) is never reached).
 * Here the process is the test JVM: the kill is recorded as Robolectric does (ShadowProcess.wasKilled, which
 * the host reports and acts on), and a thread other than the main one is stopped at the call. The main
 * thread is the host's own: the call returns there, and the host closes the screens.
 */
@Implements(Process.class)
public class ShadowProcessEnd extends ShadowProcess {

    @Implementation
    protected static void killProcess(int pid) {
        // Recorded first, so wasKilled holds even when the thread is then stopped.
        ShadowProcess.killProcess(pid);
        if (pid == myPid() && Thread.currentThread() != Looper.getMainLooper().getThread()) {
            // ThreadDeath is an Error, so catch (Exception) blocks let it through, and nothing
            // after the kill runs on that thread.
            throw new ThreadDeath();
        }
    }
}
