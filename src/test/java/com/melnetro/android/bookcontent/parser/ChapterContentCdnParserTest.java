/*
 * Runs ChapterContentCdnParser as a SAX handler over small XML documents and reads back the
 * status, message and chapter content it collected. The chapter text is encoded with Base64 and
 * then ROT13, so the parser must undo both. It must also turn break tags into newlines and the
 * leading spaces into full-width ones. Content that cannot be decoded gives an empty chapter while
 * the status survives, and whitespace between elements leaves the values as they stand.
 */
package com.melnetro.android.bookcontent.parser;

import static org.junit.Assert.assertEquals;

import android.util.Base64;

import com.melnetro.android.bookcontent.util.ROT13;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.SAXParserFactory;

@RunWith(RobolectricTestRunner.class)
public class ChapterContentCdnParserTest {

    private static NovelChapterContentData parse(String xml) throws Exception {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware(true);
        ChapterContentCdnParser parser = new ChapterContentCdnParser(null);
        factory.newSAXParser().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), parser);
        return parser.getParsedData();
    }

    @Test
    public void decodesChapterEncodedAsBase64ThenRot13() throws Exception {
        String text = "  第一章 开端<br/>他推开了门。<br>门外是雪。";
        // Base64 with NO_WRAP keeps line breaks out of the payload; ROT13 is then applied to the
        // Base64 text.
        String payload = ROT13.rot13(Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));

        NovelChapterContentData data = parse("<root><status>200</status><message>ok</message>"
                + "<ChapterContent>" + payload + "</ChapterContent></root>");

        assertEquals("200", data.getStatus());
        assertEquals("ok", data.getMessage());
        // Both "<br/>" and "<br>" become "\n", and the two leading ASCII spaces become two
        // full-width spaces.
        assertEquals("　　第一章 开端\n他推开了门。\n门外是雪。", data.getChapterContent());
    }

    @Test
    public void undecodableContentGivesEmptyChapterWithStatus() throws Exception {
        // "!!!" is not valid Base64, so decoding fails, while status and message are still read.
        NovelChapterContentData data = parse("<root><status>10202</status><message>price changed</message>"
                + "<ChapterContent>!!!</ChapterContent></root>");

        assertEquals("10202", data.getStatus());
        assertEquals("", data.getChapterContent());
    }

    @Test
    public void whitespaceBetweenElementsLeavesStatusAndMessageAsTheyStand() throws Exception {
        NovelChapterContentData data = parse("<root>\n  <status>200</status>\n  <message>ok</message>\n</root>");

        assertEquals("200", data.getStatus());
        assertEquals("ok", data.getMessage());
    }
}
