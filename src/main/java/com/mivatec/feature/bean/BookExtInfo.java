/*
 * Serializable holder for a book's two server-pushed strings, a match key and replacement params,
 * and it travels inside BookInfo.mExtInfo. The POSITION_ constants are the field names "name" and
 * "authorName"; nothing in this class reads them.
 */
package com.mivatec.feature.bean;

import java.io.Serializable;

/**
 * 服务端战略下发参数对象
 */
public class BookExtInfo implements Serializable {

    //战略下发是否生效时所要匹配的key
    private String mStrongKey;

    //下发的参数，用于点击跳转时对页面参数的替换
    private String mStrongParams;

    //商城下发的书籍名
    public static final String POSITION_NAME = "name";

    //商城下发的作者名
    public static final String POSITION_AUTHOR_NAME = "authorName";

    public String getStrongKey() {
        return mStrongKey;
    }

    public void setStrongKey(String mStrongKey) {
        this.mStrongKey = mStrongKey;
    }

    public String getStrongParams() {
        return mStrongParams;
    }

    public void setStrongParams(String mStrongParams) {
        this.mStrongParams = mStrongParams;
    }
}
