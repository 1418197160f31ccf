// Stand-in for the push-provisioning SDK, which can't be had here: see stubs/ in the README.
package com.meawallet.mpp;

public class MppAvailablePushMethod {
    public enum Type { ANDROID, WEB }

    private final Type type;
    private final String uri;

    public MppAvailablePushMethod(Type type, String uri) {
        this.type = type;
        this.uri = uri;
    }

    public Type getType() {
        return type;
    }

    public String getUri() {
        return uri;
    }
}
