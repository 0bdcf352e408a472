/*
 * Builds an AttributeSet from the root element of a layout resource. The parser is advanced to the
 * first start tag so the set reads that element's attributes. On any error the parser is closed
 * and both values come back null. Otherwise the returned parser stays open, and the caller closes
 * it with closeXmlResourceParser once it no longer needs the attributes.
 */
package com.melnetro.android.ui.recyclerview;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.util.Pair;
import android.util.Xml;

import com.melnetro.android.lib.R;

import org.xmlpull.v1.XmlPullParser;

public class RecyclerViewUtils {

    public static Pair<AttributeSet, XmlResourceParser> createVerticalScrollbarAttributeSet(Context context) {
        XmlResourceParser parser = context.getResources().getLayout(R.layout.stub_recycler_view_vertical_scrollbar);
        AttributeSet attrs = Xml.asAttributeSet(parser);
        try {
            int type;
            while ((type = parser.next()) != XmlPullParser.START_TAG &&
                    type != XmlPullParser.END_DOCUMENT) {
                // Empty loop.
            }
        } catch (Throwable e) {
            parser.close();
            parser = null;
            attrs = null;
        }
        return new Pair<>(attrs, parser);
    }

    public static void closeXmlResourceParser(XmlResourceParser parser) {
        if (parser != null) {
            try {
                parser.close();
            } catch (Throwable e) {
            }
        }
    }
}
