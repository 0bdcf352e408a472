/*
 * Contract for turning a response stream into a typed result: parse runs first, then getData.
 */
package com.bravadex.android.network;

import java.io.IOException;
import java.io.InputStream;

public interface ResponseBodyAdapter<R> {

    R getData() throws IOException;

    void parse(Response response, InputStream in) throws IOException;
    
}
