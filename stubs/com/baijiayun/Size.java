/* Stand-in for the media engine's mutable width/height value. Not the real engine. */
package com.baijiayun;

public class Size {
    public int width;
    public int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof Size)) {
            return false;
        }
        Size size = (Size) other;
        return width == size.width && height == size.height;
    }

    @Override
    public int hashCode() {
        // The engine's Size adds 1 to this value, so the hashes differ by one.
        return 65537 * width + height;
    }
}
