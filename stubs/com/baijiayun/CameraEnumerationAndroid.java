/* Stand-in for the media engine's camera format types and size matching. Not the real engine. */
package com.baijiayun;

import java.util.List;

public class CameraEnumerationAndroid {

    public static class CaptureFormat {
        /** Frame rates in frames per second. */
        public static class FramerateRange {
            public int min;
            public int max;

            public FramerateRange(int min, int max) {
                this.min = min;
                this.max = max;
            }

            @Override
            public String toString() {
                return "[" + min + ":" + max + "]";
            }
        }

        public int width;
        public int height;
        public FramerateRange framerate;

        public CaptureFormat(int width, int height, int minFramerate, int maxFramerate) {
            this.width = width;
            this.height = height;
            this.framerate = new FramerateRange(minFramerate, maxFramerate);
        }

        @Override
        public String toString() {
            return width + "x" + height + "@" + framerate;
        }
    }

    /** The supported size with the smallest |dw| + |dh|; the first wins ties. */
    public static Size getClosestSupportedSize(List<Size> supportedSizes, int requestedWidth,
            int requestedHeight) {
        Size closest = null;
        int best = Integer.MAX_VALUE;
        for (Size size : supportedSizes) {
            int diff = Math.abs(requestedWidth - size.width) + Math.abs(requestedHeight - size.height);
            if (diff < best) {
                best = diff;
                closest = size;
            }
        }
        return closest;
    }
}
