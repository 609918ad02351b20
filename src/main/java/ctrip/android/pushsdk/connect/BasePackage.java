package ctrip.android.pushsdk.connect;

/**
 * A package from the server; service is its "svc".
 */
class BasePackage {
    /**
     * Each subclass sets this: 2 login, 3 no message, 4 heartbeat, 6 push.
     */
    int service;
}
