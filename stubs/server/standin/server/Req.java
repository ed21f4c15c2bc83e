// Stand-in for the app's backend (test double, not the real service): the parameters of one
// request, read alike from the query string, a url-encoded form body or a multipart body.
package standin.server;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Req {
    static final class Upload {
        final String name;
        final byte[] bytes;

        Upload(String name, byte[] bytes) {
            this.name = name;
            this.bytes = bytes;
        }
    }

    final Map<String, String> p;
    final Map<String, Upload> files = new HashMap<>();

    Req(Map<String, String> p) { this.p = p; }

    static Req parse(String rawQuery, String contentType, byte[] body) {
        Req r = new Req(new LinkedHashMap<>());
        r.form(rawQuery);
        String ct = contentType == null ? "" : contentType.toLowerCase();
        if (ct.startsWith("multipart/")) r.multipart(contentType, body);
        else if (body.length > 0) r.form(new String(body, StandardCharsets.UTF_8));
        return r;
    }

    private void form(String s) {
        if (s == null) return;
        for (String part : s.split("&")) {
            if (part.isEmpty()) continue;
            int eq = part.indexOf('=');
            // A key sent twice keeps its first value, as a servlet's getParameter reads it.
            p.putIfAbsent(dec(eq < 0 ? part : part.substring(0, eq)).trim(), eq < 0 ? "" : dec(part.substring(eq + 1)));
        }
    }

    private static String dec(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    private void multipart(String contentType, byte[] body) {
        Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType);
        if (!m.find()) return;
        // ISO-8859-1 maps bytes to chars one to one, so file bytes survive the split.
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split("--" + Pattern.quote(m.group(1)))) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0) continue;
            String headers = part.substring(0, head);
            String content = part.substring(head + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            if (!name.find()) continue;
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (file.find()) files.put(name.group(1).trim(), new Upload(file.group(1), bytes));
            else p.put(name.group(1).trim(), new String(bytes, StandardCharsets.UTF_8));
        }
    }

    String s(String k) { return p.get(k); }

    /** The trimmed value, or def when it is missing or blank. */
    String s(String k, String def) {
        String v = p.get(k);
        return v == null || v.trim().isEmpty() ? def : v.trim();
    }

    boolean has(String k) { return s(k, null) != null; }

    long l(String k, long def) {
        BigDecimal d = d(k);
        return d == null ? def : d.longValue();
    }

    int i(String k, int def) { return (int) l(k, def); }

    BigDecimal d(String k) {
        try {
            return has(k) ? new BigDecimal(s(k, null)) : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The values sent as prefix[0], prefix[1], ... in index order. */
    List<String> arr(String prefix) {
        TreeMap<Integer, String> byIndex = new TreeMap<>();
        Pattern pat = Pattern.compile(Pattern.quote(prefix) + "\\[(\\d+)]");
        for (Map.Entry<String, String> e : p.entrySet()) {
            Matcher m = pat.matcher(e.getKey());
            if (m.matches() && !e.getValue().trim().isEmpty()) byIndex.put(Integer.valueOf(m.group(1)), e.getValue().trim());
        }
        return new ArrayList<>(byIndex.values());
    }

    /** The objects sent as prefix[i].key (nested keys such as orders[0].details[1].x kept). */
    List<Req> list(String prefix) {
        TreeMap<Integer, Map<String, String>> byIndex = new TreeMap<>();
        Pattern pat = Pattern.compile(Pattern.quote(prefix) + "\\[(\\d+)]\\.(.+)");
        for (Map.Entry<String, String> e : p.entrySet()) {
            Matcher m = pat.matcher(e.getKey());
            if (m.matches())
                byIndex.computeIfAbsent(Integer.valueOf(m.group(1)), x -> new LinkedHashMap<>()).put(m.group(2), e.getValue());
        }
        List<Req> out = new ArrayList<>();
        for (Map<String, String> m : byIndex.values()) out.add(new Req(m));
        return out;
    }
}
