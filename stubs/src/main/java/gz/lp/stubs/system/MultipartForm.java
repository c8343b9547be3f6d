// Part of the file service stand-in: a minimal, binary-safe reader of multipart/form-data bodies.
package gz.lp.stubs.system;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class MultipartForm {

    record Part(String name, String fileName, String contentType, byte[] content) {
    }

    private static final Pattern PARAM = Pattern.compile(";\\s*([\\w*-]+)\\s*=\\s*(\"((?:[^\"\\\\]|\\\\.)*)\"|[^;\\s]*)");
    private static final byte[] CRLF = {'\r', '\n'};
    private static final byte[] HEADER_END = {'\r', '\n', '\r', '\n'};

    private MultipartForm() {
    }

    /** The boundary parameter of a multipart Content-Type header, or null. */
    static String boundary(String contentType) {
        if (contentType == null || !contentType.toLowerCase(Locale.ROOT).startsWith("multipart/")) {
            return null;
        }
        return params(contentType).get("boundary");
    }

    /** The parts of the body; throws IllegalArgumentException when the body is not well formed. */
    static List<Part> parse(byte[] body, String boundary) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] nextDelimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        List<Part> parts = new ArrayList<>();
        int pos = indexOf(body, delimiter, 0);
        if (pos < 0) {
            throw new IllegalArgumentException("no boundary in body");
        }
        pos += delimiter.length;
        while (true) {
            if (startsWith(body, pos, new byte[]{'-', '-'})) {
                return parts;
            }
            while (pos < body.length && (body[pos] == ' ' || body[pos] == '\t')) {
                pos++;
            }
            if (!startsWith(body, pos, CRLF)) {
                throw new IllegalArgumentException("bad boundary line");
            }
            pos += CRLF.length;
            int headerEnd;
            Map<String, String> headers = new HashMap<>();
            if (startsWith(body, pos, CRLF)) {
                headerEnd = pos;
            } else {
                headerEnd = indexOf(body, HEADER_END, pos);
                if (headerEnd < 0) {
                    throw new IllegalArgumentException("part headers not ended");
                }
                String head = new String(body, pos, headerEnd - pos, StandardCharsets.UTF_8);
                for (String line : head.split("\r\n")) {
                    int colon = line.indexOf(':');
                    if (colon > 0) {
                        headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
                    }
                }
                headerEnd += 2;
            }
            int contentStart = headerEnd + CRLF.length;
            int contentEnd = indexOf(body, nextDelimiter, contentStart);
            if (contentEnd < 0) {
                throw new IllegalArgumentException("part not closed by boundary");
            }
            Map<String, String> disposition = params(headers.getOrDefault("content-disposition", ""));
            parts.add(new Part(disposition.get("name"), disposition.get("filename"), headers.get("content-type"),
                    Arrays.copyOfRange(body, contentStart, contentEnd)));
            pos = contentEnd + nextDelimiter.length;
        }
    }

    private static Map<String, String> params(String header) {
        Map<String, String> params = new HashMap<>();
        Matcher m = PARAM.matcher(header);
        while (m.find()) {
            String value = m.group(3) != null ? m.group(3).replaceAll("\\\\(.)", "$1") : m.group(2);
            params.putIfAbsent(m.group(1).toLowerCase(Locale.ROOT), value);
        }
        return params;
    }

    private static boolean startsWith(byte[] data, int from, byte[] prefix) {
        if (from < 0 || from + prefix.length > data.length) {
            return false;
        }
        for (int i = 0; i < prefix.length; i++) {
            if (data[from + i] != prefix[i]) {
                return false;
            }
        }
        return true;
    }

    private static int indexOf(byte[] data, byte[] target, int from) {
        for (int i = Math.max(from, 0); i <= data.length - target.length; i++) {
            if (startsWith(data, i, target)) {
                return i;
            }
        }
        return -1;
    }
}
