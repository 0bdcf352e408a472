/*
 * Holds an optional native-library loader that SoLoader uses in place of System.loadLibrary.
 */
package com.bravadex.android.gif;

public class GifConfig {

    public interface ISoLoader {
        void loadLibrary(String libName);
    }

    static ISoLoader sSoLoader;

    /**
     * 设置加载so库.
     *
     * @param soLoader so库加载器
     */
    public static void setSoLoader(ISoLoader soLoader) {
        sSoLoader = soLoader;
    }

}
