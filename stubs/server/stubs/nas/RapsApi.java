// Stands in for the NAS's file API ("RAPS"): every command is one POST /raps/api.cgi with an XML
// <request type=".." session=".."> body (upload: XML + FE FF 0D 0A + raw bytes), answered with
// <response type=".." result=".."> as rapscommunicatelib's Simple XML models read it; plus plain
// GET of the /raps/share/<token>/<name> URLs that geturl hands out. Works on a real folder: each
// top-level folder is a share.
package stubs.nas;

import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.AccessDeniedException;
import java.nio.file.DirectoryNotEmptyException;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.FileTime;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HexFormat;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;
import java.util.stream.Stream;

import javax.imageio.ImageIO;
import javax.imageio.ImageReadParam;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

final class RapsApi {
    /** Separator between an XML part and binary data, both ways (RapsConsts.KUGIRIMOJI). */
    static final byte[] SEP = {(byte) 0xFE, (byte) 0xFF, 0x0D, 0x0A};
    /** 14-digit UTC time used for mtime both ways. */
    static final DateTimeFormatter MTIME = DateTimeFormatter.ofPattern("yyyyMMddHHmmss").withZone(ZoneOffset.UTC);
    private static final int THUMB = 320;
    // result codes (rapscommunicatelib ResultCode)
    private static final int INTERNAL = 2, INVALID_XML = 4, INVALID_REQUEST = 5, INVALID_SESSION = 6,
            INVALID_OPTION = 7, INVALID_URL = 8, ERR_AUTH = 10, NOT_FOUND = 256, PERMISSION = 257,
            NOT_DIR = 259, IS_DIR = 260, WRITE = 262, DELETE = 263, INVALID_FILE = 267, EXIST = 268;

    private final NasServer nas;
    private final Path root;
    private final Map<String, String> users;
    private final Set<String> readOnly;
    private final Map<String, String> sessions = new ConcurrentHashMap<>();   // session id -> user
    private final Map<String, Share> shares = new ConcurrentHashMap<>();      // url token -> file
    private final SecureRandom random = new SecureRandom();

    private record Share(Path file, long expires) {}

    private static final class Raps extends Exception {
        final int code;

        Raps(int code) {
            super(null, null, false, false);
            this.code = code;
        }
    }

    RapsApi(NasServer nas, Path root, Map<String, String> users, Set<String> readOnly) {
        this.nas = nas;
        this.root = root;
        this.users = users;
        this.readOnly = readOnly;
    }

    // ---------------------------------------------------------------- POST /raps/api.cgi

    void handleApi(HttpExchange ex) throws IOException {
        InputStream in = new BufferedInputStream(ex.getRequestBody());
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        boolean hasData = readHead(in, head);
        Element req;
        try {
            req = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(head.toByteArray())).getDocumentElement();
        } catch (Exception e) {
            send(ex, 200, "application/xml; charset=UTF-8", resp("", null, INVALID_XML, "", "").getBytes(StandardCharsets.UTF_8), false);
            return;
        }
        String type = req.getAttribute("type");
        String sid = req.getAttribute("session");
        Object reply;
        try {
            if (!type.equals("auth") && !sessions.containsKey(sid)) {
                throw new Raps(INVALID_SESSION);
            }
            reply = switch (type) {
                case "auth" -> auth(req);
                case "disconnect" -> {
                    sessions.remove(sid);
                    yield resp(type, null, 0, "", null);
                }
                case "getsharelist" -> getsharelist(sid);
                case "getdir" -> getdir(req, sid);
                case "mkdir" -> mkdir(req, sid);
                case "delete" -> delete(req, sid);
                case "move", "copy" -> moveOrCopy(req, sid, type.equals("move"));
                case "geturl" -> geturl(req, sid);
                case "disableurl" -> disableurl(req, sid);
                case "upload" -> upload(req, sid, in, hasData);
                case "getmminfo" -> image(req, sid, true);
                case "getresizedimage" -> image(req, sid, false);
                default -> throw new Raps(INVALID_REQUEST);
            };
        } catch (Raps e) {
            reply = resp(type, sid, e.code, "", "");
        } catch (IOException e) {
            reply = resp(type, sid, code(e), "", "");
        }
        in.transferTo(OutputStream.nullOutputStream());
        if (reply instanceof byte[] bin) {
            send(ex, 200, "application/octet-stream", bin, false);
        } else {
            send(ex, 200, "application/xml; charset=UTF-8", ((String) reply).getBytes(StandardCharsets.UTF_8), false);
        }
    }

    /** Reads the XML part up to the first FE FF 0D 0A (or the end); true if the separator came. */
    private static boolean readHead(InputStream in, ByteArrayOutputStream head) throws IOException {
        int b;
        int matched = 0;
        while ((b = in.read()) != -1) {
            head.write(b);
            if (b == (SEP[matched] & 0xff)) {
                if (++matched == SEP.length) {
                    byte[] all = head.toByteArray();
                    head.reset();
                    head.write(all, 0, all.length - SEP.length);
                    return true;
                }
            } else {
                matched = b == (SEP[0] & 0xff) ? 1 : 0;
            }
        }
        return false;
    }

    private Object auth(Element req) throws Raps {
        Element user = child(req, "user");
        String name = text(user, "name");
        if (user == null || !users.containsKey(name) || !users.get(name).equals(text(user, "password"))) {
            throw new Raps(ERR_AUTH);
        }
        String sid = hex(16);
        sessions.put(sid, name);
        return resp("auth", sid, 0, "", null);
    }

    private Object getsharelist(String sid) throws IOException {
        StringBuilder sb = new StringBuilder("<sharelist>");
        for (Path share : list(root)) {
            if (Files.isDirectory(share)) {
                String name = share.getFileName().toString();
                sb.append("<share readonly=\"").append(readOnly.contains(name)).append("\"><name>")
                        .append(esc(name)).append("</name></share>");
            }
        }
        return resp("getsharelist", sid, 0, "", sb.append("</sharelist>").toString());
    }

    private Object getdir(Element req, String sid) throws Raps, IOException {
        String path = text(req, "path");
        Path dir = resolve(path);
        if (!Files.exists(dir)) {
            throw new Raps(NOT_FOUND);
        }
        if (!Files.isDirectory(dir)) {
            throw new Raps(NOT_DIR);
        }
        Element opt = child(req, "option");
        long index = opt == null ? 0 : number(opt.getAttribute("index"));
        long max = opt == null ? 0 : number(opt.getAttribute("maxnum"));
        Pattern regex = null;
        if (opt != null && !opt.getAttribute("regex").isEmpty()) {
            try {
                regex = Pattern.compile(opt.getAttribute("regex"));
            } catch (PatternSyntaxException e) {
                throw new Raps(INVALID_OPTION);
            }
        }
        List<Path> entries = new ArrayList<>();
        for (Path p : list(dir)) {
            if (regex == null || regex.matcher(p.getFileName().toString()).find()) {
                entries.add(p);
            }
        }
        if (opt != null && "true".equals(opt.getAttribute("reverse"))) {
            Collections.reverse(entries);
        }
        StringBuilder sb = new StringBuilder();
        long end = max > 0 ? Math.min(entries.size(), index + max) : entries.size();
        for (long i = index; i < end; i++) {
            Path p = entries.get((int) i);
            BasicFileAttributes a = Files.readAttributes(p, BasicFileAttributes.class);
            sb.append("<file isdir=\"").append(a.isDirectory())
                    .append("\" mtime=\"").append(MTIME.format(a.lastModifiedTime().toInstant()))
                    .append("\" size=\"").append(a.isDirectory() ? 0 : a.size())
                    .append("\"><name>").append(esc(p.getFileName().toString())).append("</name></file>");
        }
        return resp("getdir", sid, 0, "", "<path>" + esc(path) + "</path><filelist index=\"" + index
                + "\" total=\"" + entries.size() + "\">" + sb + "</filelist>");
    }

    private Object mkdir(Element req, String sid) throws Raps, IOException {
        String path = text(req, "path");
        if (path.endsWith("/") && Files.isDirectory(resolve(path))) {
            // Only makes sure of it: rename and paste ask so for the folder they are in, a share's top folder
            // too, where the user may write in it.
            writable(path + "/a-name");
            return resp("mkdir", sid, 0, "", null);
        }
        Path dir = writable(path);
        if (Files.exists(dir)) {
            throw new Raps(EXIST);
        }
        if (!Files.isDirectory(dir.getParent())) {
            throw new Raps(NOT_FOUND);
        }
        Files.createDirectory(dir);
        return resp("mkdir", sid, 0, "", null);
    }

    private Object delete(Element req, String sid) throws Raps, IOException {
        Path target = writable(text(req, "path"));
        if (!Files.exists(target)) {
            throw new Raps(NOT_FOUND);
        }
        List<Path> all;
        try (Stream<Path> s = Files.walk(target)) {
            all = s.sorted(Comparator.reverseOrder()).toList();
        }
        for (Path p : all) {
            Files.delete(p);
        }
        return resp("delete", sid, 0, "", null);
    }

    /** move / copy: <path>src</path><path dest="true">full destination path</path>. */
    private Object moveOrCopy(Element req, String sid, boolean move) throws Raps, IOException {
        String src = null;
        String dst = null;
        for (Node n = req.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element e && e.getTagName().equals("path")) {
                if ("true".equals(e.getAttribute("dest"))) {
                    dst = e.getTextContent();
                } else {
                    src = e.getTextContent();
                }
            }
        }
        Path from = move ? writable(src) : resolve(src);
        // into that folder (a share's top folder too), as copy and move from the explorer ask
        Path to = writable(dst.endsWith("/") && Files.isDirectory(resolve(dst)) ? dst + from.getFileName() : dst);
        if (!Files.exists(from)) {
            throw new Raps(NOT_FOUND);
        }
        if (Files.exists(to) && !Files.isSameFile(from, to)) {
            throw new Raps(EXIST);
        }
        if (!Files.isDirectory(to.getParent())) {
            throw new Raps(NOT_FOUND);
        }
        if (move) {
            Files.move(from, to);
        } else {
            List<Path> all;
            try (Stream<Path> s = Files.walk(from)) {
                all = s.toList();
            }
            for (Path p : all) {
                Files.copy(p, to.resolve(from.relativize(p).toString()), StandardCopyOption.COPY_ATTRIBUTES);
            }
        }
        return resp(move ? "move" : "copy", sid, 0, "", null);
    }

    private Object geturl(Element req, String sid) throws Raps {
        Path file = resolve(text(req, "path"));
        if (!Files.exists(file)) {
            throw new Raps(NOT_FOUND);
        }
        if (Files.isDirectory(file)) {
            throw new Raps(IS_DIR);
        }
        Element opt = child(req, "option");
        boolean http = opt != null && "http".equals(opt.getAttribute("protocol"));
        long expire = opt == null || opt.getAttribute("expire").isEmpty() ? 86400 : number(opt.getAttribute("expire"));
        String token = hex(16);
        shares.put(token, new Share(file, System.currentTimeMillis() + expire * 1000));
        String url = (http ? "http" : "https") + "://127.0.0.1:" + (http ? nas.getHttpPort() : nas.getHttpsPort())
                + "/raps/share/" + token + "/"
                + URLEncoder.encode(file.getFileName().toString(), StandardCharsets.UTF_8).replace("+", "%20");
        return resp("geturl", sid, 0, "", "<file><url>" + esc(url) + "</url></file>");
    }

    /** The app sends back its own rewrite of the URL (its loopback port), so only the token counts. */
    private Object disableurl(Element req, String sid) throws Raps {
        String url = text(req, "url");
        int at = url == null ? -1 : url.indexOf("/raps/share/");
        if (at < 0 || shares.remove(url.substring(at + 12).split("/")[0]) == null) {
            throw new Raps(INVALID_URL);
        }
        return resp("disableurl", sid, 0, "", null);
    }

    /**
     * One unit of a file: <option offset overwrite mtime> (no option: uploadString, a whole small
     * file). Data is written at offset, cutting the file there first; at most addlen bytes are kept
     * (the client sends a little more than addlen for non-final units).
     */
    private Object upload(Element req, String sid, InputStream in, boolean hasData) throws Raps, IOException {
        Path file = writable(text(req, "path"));
        long addlen = number(req.getAttribute("addlen"));
        Element opt = child(req, "option");
        long offset = opt == null ? 0 : number(opt.getAttribute("offset"));
        boolean overwrite = opt == null || !"false".equals(opt.getAttribute("overwrite"));
        String mtime = opt == null ? "" : opt.getAttribute("mtime");
        if (!Files.isDirectory(file.getParent())) {
            throw new Raps(NOT_FOUND);
        }
        if (Files.isDirectory(file)) {
            throw new Raps(IS_DIR);
        }
        boolean exists = Files.exists(file);
        if (exists && offset == 0 && !overwrite) {
            throw new Raps(EXIST);
        }
        if (offset > (exists ? Files.size(file) : 0)) {
            throw new Raps(INVALID_OPTION);
        }
        try (FileChannel ch = FileChannel.open(file, StandardOpenOption.CREATE, StandardOpenOption.WRITE)) {
            ch.truncate(offset);
            ch.position(offset);
            byte[] buf = new byte[64 * 1024];
            long left = hasData ? addlen : 0;
            int n;
            while (left > 0 && (n = in.read(buf, 0, (int) Math.min(buf.length, left))) > 0) {
                ch.write(ByteBuffer.wrap(buf, 0, n));
                left -= n;
            }
        }
        if (!mtime.isEmpty()) {
            try {
                Files.setLastModifiedTime(file, FileTime.from(LocalDateTime.parse(mtime, MTIME).toInstant(ZoneOffset.UTC)));
            } catch (RuntimeException e) {
                throw new Raps(INVALID_OPTION);
            }
        }
        return resp("upload", sid, 0, "", null);
    }

    /**
     * getmminfo: header closed by </response> (the parser cuts there) holding file/mminfo/thumbnail
     * and the picture's EXIF; getresizedimage: a self-closing header (the parser cuts at the first
     * "/>"). Then FE FF 0D 0A and a JPEG.
     */
    private Object image(Element req, String sid, boolean thumbnail) throws Raps, IOException {
        Path file = resolve(text(req, "path"));
        if (!Files.exists(file)) {
            throw new Raps(NOT_FOUND);
        }
        if (Files.isDirectory(file)) {
            throw new Raps(IS_DIR);
        }
        int w = thumbnail ? THUMB : (int) number(text(req, "width"));
        int h = thumbnail ? THUMB : (int) number(text(req, "height"));
        BufferedImage img = readScaled(file, Math.max(1, w), Math.max(1, h));
        if (img == null) {
            throw new Raps(INVALID_FILE);
        }
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(img, "jpg", jpeg);
        String attrs = " addlen=\"" + jpeg.size() + "\"";
        String head = thumbnail
                ? resp("getmminfo", sid, 0, attrs, "<file><mminfo><thumbnail size=\"" + img.getWidth() + "x"
                        + img.getHeight() + "\"/>" + exif(file) + "</mminfo></file>")
                : resp("getresizedimage", sid, 0, attrs, null);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(head.getBytes(StandardCharsets.UTF_8));
        out.write(SEP);
        jpeg.writeTo(out);
        return out.toByteArray();
    }

    /** The picture scaled to fit maxW x maxH (never enlarged), on white; null if not readable. */
    private static BufferedImage readScaled(Path file, int maxW, int maxH) {
        try (ImageInputStream iis = ImageIO.createImageInputStream(file.toFile())) {
            Iterator<ImageReader> readers = iis == null ? null : ImageIO.getImageReaders(iis);
            if (readers == null || !readers.hasNext()) {
                return null;
            }
            ImageReader reader = readers.next();
            try {
                reader.setInput(iis, true, true);
                ImageReadParam param = reader.getDefaultReadParam();
                int step = Math.max(1, Math.max(reader.getWidth(0) / maxW, reader.getHeight(0) / maxH));
                param.setSourceSubsampling(step, step, 0, 0);
                BufferedImage src = reader.read(0, param);
                double k = Math.min(1.0, Math.min((double) maxW / src.getWidth(), (double) maxH / src.getHeight()));
                int w = Math.max(1, (int) Math.round(src.getWidth() * k));
                int h = Math.max(1, (int) Math.round(src.getHeight() * k));
                BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
                Graphics2D g = out.createGraphics();
                g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
                g.setColor(Color.WHITE);
                g.fillRect(0, 0, w, h);
                g.drawImage(src, 0, 0, w, h, null);
                g.dispose();
                return out;
            } finally {
                reader.dispose();
            }
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    private static final Map<Integer, String> EXIF_TAGS = Map.ofEntries(
            Map.entry(0x010E, "imagedescription"), Map.entry(0x010F, "make"), Map.entry(0x0110, "model"),
            Map.entry(0x0112, "orientation"), Map.entry(0x011A, "xresolution"), Map.entry(0x011B, "yresolution"),
            Map.entry(0x0128, "resolutionunit"), Map.entry(0x0131, "software"), Map.entry(0x0132, "datetime"),
            Map.entry(0x8298, "copyright"), Map.entry(0x9003, "datetimeoriginal"),
            Map.entry(0x9102, "compressedbitsperpixel"), Map.entry(0x9201, "shutterspeedvalue"),
            Map.entry(0x9202, "aperturevalue"), Map.entry(0x9203, "brightnessvalue"),
            Map.entry(0x9204, "exposurebiasvalue"), Map.entry(0x9205, "maxaperturevalue"),
            Map.entry(0x9206, "subjectdistance"), Map.entry(0x9207, "meteringmode"), Map.entry(0x9208, "lightsource"),
            Map.entry(0x9209, "flash"), Map.entry(0xA002, "exifimagewidth"), Map.entry(0xA003, "exifimageheight"));

    /** <exif> with the tags ExifData reads, from a JPEG's APP1 block; "" when there is none. */
    private static String exif(Path file) {
        byte[] b;
        try (InputStream in = Files.newInputStream(file)) {
            b = in.readNBytes(256 * 1024);
        } catch (IOException e) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        try {
            int i = 2;
            while ((b[0] & 0xff) == 0xFF && (b[1] & 0xff) == 0xD8 && (b[i] & 0xff) == 0xFF && (b[i + 1] & 0xff) != 0xDA) {
                int len = ((b[i + 2] & 0xff) << 8) | (b[i + 3] & 0xff);
                if ((b[i + 1] & 0xff) == 0xE1 && new String(b, i + 4, 4, StandardCharsets.ISO_8859_1).equals("Exif")) {
                    int t = i + 10;
                    ByteBuffer bb = ByteBuffer.wrap(b).order(b[t] == 'I' ? ByteOrder.LITTLE_ENDIAN : ByteOrder.BIG_ENDIAN);
                    ifd(bb, t, t + bb.getInt(t + 4), sb);
                    break;
                }
                i += 2 + len;
            }
        } catch (IndexOutOfBoundsException e) {
            // a cut or broken block: keep what was read
        }
        return sb.length() == 0 ? "" : "<exif>" + sb + "</exif>";
    }

    private static void ifd(ByteBuffer bb, int tiff, int at, StringBuilder sb) {
        int count = bb.getShort(at) & 0xffff;
        for (int k = 0; k < count; k++) {
            int e = at + 2 + 12 * k;
            int tag = bb.getShort(e) & 0xffff;
            int type = bb.getShort(e + 2) & 0xffff;
            int n = bb.getInt(e + 4);
            int size = switch (type) { case 3 -> 2; case 4, 9 -> 4; case 5, 10 -> 8; default -> 1; };
            int v = (long) n * size <= 4 ? e + 8 : tiff + bb.getInt(e + 8);
            if (tag == 0x8769) {
                ifd(bb, tiff, tiff + bb.getInt(e + 8), sb);
                continue;
            }
            String name = EXIF_TAGS.get(tag);
            String value = switch (type) {
                case 2 -> new String(bb.array(), v, n, StandardCharsets.UTF_8).replaceAll("[\\x00-\\x1f]", "").trim();
                case 3 -> String.valueOf(bb.getShort(v) & 0xffff);
                case 4 -> String.valueOf(bb.getInt(v) & 0xffffffffL);
                case 9 -> String.valueOf(bb.getInt(v));
                case 5 -> (bb.getInt(v) & 0xffffffffL) + "/" + (bb.getInt(v + 4) & 0xffffffffL);
                case 10 -> bb.getInt(v) + "/" + bb.getInt(v + 4);
                default -> null;
            };
            if (name != null && value != null && !value.isEmpty()) {
                sb.append('<').append(name).append('>').append(esc(value)).append("</").append(name).append('>');
            }
        }
    }

    // ---------------------------------------------------------------- GET /raps/share/<token>/<name>

    void handleShare(HttpExchange ex) throws IOException {
        String rest = ex.getRequestURI().getRawPath().substring("/raps/share/".length());
        String token = rest.split("/")[0];
        Share share = shares.get(token);
        if (share != null && share.expires < System.currentTimeMillis()) {
            shares.remove(token);
            share = null;
        }
        if (share == null || !Files.isRegularFile(share.file)) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8), false);
            return;
        }
        long size = Files.size(share.file);
        long from = 0;
        long to = size - 1;
        int status = 200;
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : Pattern.compile("bytes=(\\d*)-(\\d*)").matcher(range.trim());
        if (m != null && m.matches() && !(m.group(1).isEmpty() && m.group(2).isEmpty())) {
            if (m.group(1).isEmpty()) {
                from = Math.max(0, size - Long.parseLong(m.group(2)));
            } else {
                from = Long.parseLong(m.group(1));
                to = m.group(2).isEmpty() ? size - 1 : Math.min(size - 1, Long.parseLong(m.group(2)));
            }
            if (from > to) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + size);
                send(ex, 416, "text/plain", new byte[0], false);
                return;
            }
            status = 206;
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + size);
        }
        String mime = URLConnection.guessContentTypeFromName(share.file.getFileName().toString());
        ex.getResponseHeaders().set("Content-Type", mime == null ? "application/octet-stream" : mime);
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        long length = to - from + 1;
        ex.sendResponseHeaders(status, length == 0 ? -1 : length);
        try (RandomAccessFile raf = new RandomAccessFile(share.file.toFile(), "r");
             OutputStream out = ex.getResponseBody()) {
            raf.seek(from);
            byte[] buf = new byte[64 * 1024];
            int n;
            while (length > 0 && (n = raf.read(buf, 0, (int) Math.min(buf.length, length))) > 0) {
                out.write(buf, 0, n);
                length -= n;
            }
        }
    }

    // ---------------------------------------------------------------- helpers

    /** "/share/a/b" (any number of slashes) -> folder/share/a/b. */
    private Path resolve(String path) throws Raps {
        if (path == null) {
            throw new Raps(INVALID_REQUEST);
        }
        Path p = root;
        for (String s : path.split("/")) {
            if (s.equals("..")) {
                throw new Raps(INVALID_REQUEST);
            }
            if (!s.isEmpty() && !s.equals(".")) {
                p = p.resolve(s);
            }
        }
        return p;
    }

    /** Like resolve, for a change: inside a share (not the share itself), and not a read-only share. */
    private Path writable(String path) throws Raps {
        Path p = resolve(path);
        if (root.relativize(p).getNameCount() < 2 || readOnly.contains(root.relativize(p).getName(0).toString())) {
            throw new Raps(PERMISSION);
        }
        return p;
    }

    private static List<Path> list(Path dir) throws IOException {
        try (Stream<Path> s = Files.list(dir)) {
            return s.sorted(Comparator.comparing(p -> p.getFileName().toString())).toList();
        }
    }

    private static int code(IOException e) {
        if (e instanceof NoSuchFileException) {
            return NOT_FOUND;
        } else if (e instanceof FileAlreadyExistsException) {
            return EXIST;
        } else if (e instanceof AccessDeniedException) {
            return PERMISSION;
        } else if (e instanceof DirectoryNotEmptyException) {
            return DELETE;
        }
        return e.getMessage() != null && e.getMessage().contains("No space") ? WRITE : INTERNAL;
    }

    /** <response type result [session] attrs/> or with a body. */
    private static String resp(String type, String sid, int result, String attrs, String body) {
        String open = "<response type=\"" + esc(type) + "\" result=\"" + result + "\""
                + (sid == null || sid.isEmpty() ? "" : " session=\"" + esc(sid) + "\"") + attrs;
        return body == null ? open + "/>" : open + ">" + body + "</response>";
    }

    private static Element child(Element parent, String name) {
        if (parent != null) {
            for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n instanceof Element e && e.getTagName().equals(name)) {
                    return e;
                }
            }
        }
        return null;
    }

    private static String text(Element parent, String name) {
        Element e = child(parent, name);
        return e == null ? null : e.getTextContent();
    }

    private static long number(String s) throws Raps {
        try {
            return s == null || s.isEmpty() ? 0 : Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            throw new Raps(INVALID_OPTION);
        }
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return HexFormat.of().formatHex(b);
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static void send(HttpExchange ex, int status, String type, byte[] body, boolean chunked) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, chunked ? 0 : body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
