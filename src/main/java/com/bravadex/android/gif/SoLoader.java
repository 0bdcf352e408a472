/*
 * Loads a native library through the loader set in GifConfig if there is one, otherwise through
 * System.loadLibrary, printing a link failure instead of throwing it.
 */
package com.bravadex.android.gif;

class SoLoader {
    /**
     * 加载so库
     * @param libName 库名
     */
    static void loadLibrary(String libName) {
        if (GifConfig.sSoLoader != null) {
            GifConfig.sSoLoader.loadLibrary(libName);
        } else {
            try {
                System.loadLibrary(libName);
            } catch (UnsatisfiedLinkError e) {
                e.printStackTrace();
            }
        }
    }
}
