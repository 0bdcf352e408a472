/*
 * String-keyed map that each Request creates for itself and exposes through getSession.
 */
package com.bravadex.android.network;

import java.util.HashMap;

/**
 * 数据交换类
 */
public class NetworkSession extends HashMap<String, Object> {

    public NetworkSession() {

    }

}
