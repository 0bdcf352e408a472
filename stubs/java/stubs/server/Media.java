/*
 * Part of the stand-in server (see StubServer): the files the answers point to. Cover images come
 * from the data folder; each chapter's audio is a one-second 8 kHz mono tone at the chapter's
 * pitch, made on request; a book's download bag is a zip of its chapters' audio named
 * "<chapterId>.m4a", as BookDownloadTask unpacks it and PlayerHelper looks it up.
 */
package stubs.server;

import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import stubs.server.StubServer.Call;
import stubs.server.StubServer.Reply;

/** Images, chapter audio and download bags; anything else is 404. */
class Media {
    private static final Pattern IMAGE = Pattern.compile("^/images/([A-Za-z0-9_-]+\\.png)$");
    private static final Pattern AUDIO = Pattern.compile("^/audio/(\\d+)\\.wav$");
    private static final int SAMPLE_RATE = 8000;

    private final ServerState state;

    Media(ServerState state) {
        this.state = state;
    }

    Reply answer(Call call) {
        Matcher image = IMAGE.matcher(call.path);
        if (image.matches()) {
            File file = new File(state.imageDir, image.group(1));
            if (file.isFile()) {
                try {
                    return new Reply(200, "image/png", Files.readAllBytes(file.toPath()));
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }
        }
        Matcher audio = AUDIO.matcher(call.path);
        if (audio.matches()) {
            JSONObject chapter = state.content.chapters.get(Integer.parseInt(audio.group(1)));
            if (chapter != null && Content.isOnline(state.content.books.get(state.content.chapterBooks.get(chapter.getIntValue("id"))))) {
                return new Reply(200, "audio/wav", tone(chapter.getIntValue("tone")));
            }
        }
        if ("/download/book".equals(call.path)) {
            JSONObject book = state.content.books.get(call.intParam("bookId"));
            if (Content.isOnline(book)) {
                return new Reply(200, "application/zip", bag(book));
            }
        }
        return Reply.text(404, "text/plain", "not found: " + call.path);
    }

    private static byte[] bag(JSONObject book) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (JSONObject chapter : Content.objects(book.getJSONArray("chapters"))) {
                zip.putNextEntry(new ZipEntry(chapter.getIntValue("id") + ".m4a"));
                zip.write(tone(chapter.getIntValue("tone")));
                zip.closeEntry();
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return bytes.toByteArray();
    }

    /** One second of an 8-bit unsigned PCM sine tone in a WAV container. */
    static byte[] tone(int frequency) {
        int samples = SAMPLE_RATE;
        ByteArrayOutputStream out = new ByteArrayOutputStream(44 + samples);
        out.write('R'); out.write('I'); out.write('F'); out.write('F');
        writeInt(out, 36 + samples);
        out.write('W'); out.write('A'); out.write('V'); out.write('E');
        out.write('f'); out.write('m'); out.write('t'); out.write(' ');
        writeInt(out, 16);
        writeShort(out, 1);
        writeShort(out, 1);
        writeInt(out, SAMPLE_RATE);
        writeInt(out, SAMPLE_RATE);
        writeShort(out, 1);
        writeShort(out, 8);
        out.write('d'); out.write('a'); out.write('t'); out.write('a');
        writeInt(out, samples);
        for (int i = 0; i < samples; i++) {
            out.write(128 + (int) Math.round(100 * Math.sin(2 * Math.PI * frequency * i / SAMPLE_RATE)));
        }
        return out.toByteArray();
    }

    private static void writeInt(ByteArrayOutputStream out, int value) {
        writeShort(out, value & 0xffff);
        writeShort(out, value >>> 16);
    }

    private static void writeShort(ByteArrayOutputStream out, int value) {
        out.write(value & 0xff);
        out.write((value >>> 8) & 0xff);
    }
}
