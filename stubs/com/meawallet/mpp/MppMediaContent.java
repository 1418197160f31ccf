// Stand-in for the push-provisioning SDK, which can't be had here: see stubs/ in the README.
package com.meawallet.mpp;

public class MppMediaContent {
    public enum Type { SVG }

    private final Type type;
    private final String data;
    private final int width;
    private final int height;

    public MppMediaContent(Type type, String data, int width, int height) {
        this.type = type;
        this.data = data;
        this.width = width;
        this.height = height;
    }

    public Type getType() {
        return type;
    }

    public String getData() {
        return data;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
