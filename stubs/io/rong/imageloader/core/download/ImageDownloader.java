/**
 * Stand-in for the image loader's ImageDownloader bundled with RongCloud IMKit (not served): only
 * the URI scheme helper the app uses.
 */
package io.rong.imageloader.core.download;

public interface ImageDownloader {

    enum Scheme {
        FILE("file");

        private final String prefix;

        Scheme(String scheme) {
            prefix = scheme + "://";
        }

        /** The path as a URI of this scheme, e.g. FILE.wrap("/sdcard/a.jpg") = "file:///sdcard/a.jpg". */
        public String wrap(String path) {
            return prefix + path;
        }
    }
}
