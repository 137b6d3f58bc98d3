/*
 * Stand-in for the app's server (relay and host), not the real one: accounts (id, number,
 * username, public key), a message queue per account and stored files, all in memory, plus the
 * files of a folder under /get/ (version.json and the update package), and a GIF search over the
 * placeholder images in stubs/server/gifs, each titled by its file name:
 * GET /gifs/search?q=WORDS&page=N gives {"items":[{"preview","full","title"}],"hasNext"}.
 * Start from the project's root: java stubs/server/Server.java PORT [FOLDER]
 *
 * Calls are POSTs to <any path>/<op>; the body is hex fields, one a line; an answer is lines of
 * hex fields split by spaces; an error is a non-200 status with a plain message.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Server {
    record Account(String id, String number, String key, String username) {}

    static final Map<String, Account> accounts = new HashMap<>();
    static final Map<String, List<String[]>> queues = new HashMap<>();
    static final Map<String, byte[]> blobs = new HashMap<>();
    static int seq;
    static Path folder;
    static final Path gifs = Path.of("stubs/server/gifs").toAbsolutePath();
    static final int PAGE = 3;

    static class Fail extends Exception {
        final int status;
        Fail(int status, String msg) { super(msg); this.status = status; }
    }

    public static void main(String[] args) throws IOException {
        folder = Path.of(args.length > 1 ? args[1] : ".").toAbsolutePath();
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        http.createContext("/", Server::handle);
        http.start();
        System.out.println("listening on 127.0.0.1:" + args[0]);
    }

    static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        int status = 200;
        byte[] out;
        try {
            if (path.startsWith("/get/")) {
                out = file(folder, path.substring(5));
            } else if (path.startsWith("/gifs/files/")) {
                out = file(gifs, path.substring(12));
            } else if (path.endsWith("/gifs/search")) {
                out = searchGifs(ex).getBytes(StandardCharsets.UTF_8);
            } else {
                String[] f = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("\n", -1);
                String op = path.substring(path.lastIndexOf('/') + 1);
                synchronized (Server.class) {
                    out = String.join("\n", op(op, f)).getBytes(StandardCharsets.UTF_8);
                }
            }
        } catch (Fail e) {
            status = e.status;
            out = e.getMessage().getBytes(StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            status = 400;
            out = ("bad request: " + e).getBytes(StandardCharsets.UTF_8);
        }
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        if (out.length > 0) ex.getResponseBody().write(out);
        ex.close();
    }

    static byte[] file(Path dir, String name) throws Fail, IOException {
        Path f = dir.resolve(name).normalize();
        if (!f.startsWith(dir) || !Files.isRegularFile(f)) throw new Fail(404, "not found");
        return Files.readAllBytes(f);
    }

    /** Images whose title holds any word of q (all for none), one page of them. */
    static String searchGifs(HttpExchange ex) throws IOException {
        Map<String, String> params = new HashMap<>();
        String query = ex.getRequestURI().getRawQuery();
        for (String kv : query == null ? new String[0] : query.split("&")) {
            String[] p = kv.split("=", 2);
            params.put(p[0], p.length > 1 ? URLDecoder.decode(p[1], StandardCharsets.UTF_8) : "");
        }
        List<String> words = List.of(params.getOrDefault("q", "").toLowerCase(Locale.ROOT).split("\\W+"));
        List<String> hits = new ArrayList<>();
        try (var list = Files.list(gifs)) {
            for (Path f : list.sorted().toList()) {
                String title = f.getFileName().toString().replaceFirst("\\.gif$", "").replace('-', ' ');
                if (words.stream().allMatch(String::isEmpty) || words.stream().anyMatch(w -> !w.isEmpty() && List.of(title.split(" ")).contains(w))) hits.add(title);
            }
        }
        int page = Integer.parseInt(params.getOrDefault("page", "0"));
        String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/gifs/files/";
        List<String> items = new ArrayList<>();
        for (String t : hits.subList(Math.min(page * PAGE, hits.size()), Math.min((page + 1) * PAGE, hits.size()))) {
            String url = base + t.replace(' ', '-') + ".gif";
            items.add("{\"preview\":\"" + url + "\",\"full\":\"" + url + "\",\"title\":\"" + t + "\"}");
        }
        return "{\"items\":[" + String.join(",", items) + "],\"hasNext\":" + (hits.size() > (page + 1) * PAGE) + "}";
    }

    static String line(String... fields) {
        List<String> hex = new ArrayList<>();
        for (String f : fields) hex.add(HexFormat.of().formatHex(f.getBytes(StandardCharsets.UTF_8)));
        return String.join(" ", hex);
    }

    static Account byNumber(String number) {
        return accounts.values().stream().filter(a -> a.number.equals(number)).findFirst().orElse(null);
    }

    static Account byName(String name) {
        return accounts.values().stream().filter(a -> name.equals(a.username)).findFirst().orElse(null);
    }

    static Account known(String id) throws Fail {
        Account a = accounts.get(id);
        if (a == null) throw new Fail(404, "unknown account " + id);
        return a;
    }

    static List<String> op(String op, String[] hex) throws Fail {
        // Files stay bytes; every other field is text.
        if (op.equals("blob")) {
            String id = "b" + (++seq);
            blobs.put(id, HexFormat.of().parseHex(hex[0]));
            return List.of(line(id));
        }
        List<String> in = new ArrayList<>();
        for (String h : hex) in.add(new String(HexFormat.of().parseHex(h), StandardCharsets.UTF_8));
        switch (op) {
            case "blobget": {
                byte[] b = blobs.get(in.get(0));
                if (b == null) throw new Fail(404, "unknown file " + in.get(0));
                return List.of(HexFormat.of().formatHex(b));
            }
            case "register": {
                String name = in.get(3);
                if (name.isEmpty()) throw new Fail(400, "username is empty");
                Account other = byName(name);
                if (other != null && !other.id.equals(in.get(0))) throw new Fail(409, "username @" + name + " is taken");
                accounts.put(in.get(0), new Account(in.get(0), in.get(1), in.get(2), name));
                return List.of();
            }
            case "publish": {
                Account old = accounts.get(in.get(0));
                accounts.put(in.get(0), new Account(in.get(0), in.get(1), in.get(2), old == null ? null : old.username));
                return List.of();
            }
            case "lookup": {
                Account a = byNumber(in.get(0));
                if (a == null) throw new Fail(404, "unknown account number");
                return List.of(line(a.id, a.username == null ? "" : a.username));
            }
            case "resolve": {
                Account a = byName(in.get(0));
                if (a == null) throw new Fail(404, "unknown user @" + in.get(0));
                return List.of(line(a.id));
            }
            case "key":
                return List.of(line(known(in.get(0)).key));
            case "send": {
                known(in.get(1));
                String id = "m" + (++seq);
                queues.computeIfAbsent(in.get(1), k -> new ArrayList<>()).add(in.toArray(new String[0]));
                return List.of(line(id));
            }
            case "receive": {
                List<String> out = new ArrayList<>();
                for (String[] m : queues.getOrDefault(in.get(0), List.of())) {
                    Account from = accounts.get(m[0]);
                    String name = from == null || from.username == null ? "" : from.username;
                    out.add(line(m[0], name, m[3], m[2], m[4], from == null ? "" : from.key, m[5], m[6], m[7], m[8], m[9]));
                }
                queues.remove(in.get(0));
                return out;
            }
            default:
                throw new Fail(404, "unknown call " + op);
        }
    }
}
