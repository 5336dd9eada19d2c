// Stand-in for the app's back end (the HTTP API the app talks to), for local runs and tests.
// This is not the real server: it is a small in-memory JSON store seeded from a data folder.
// Run: java stubs/server/ApiServer.java <data folder>   (JDK only; Java 8 language level)

package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.SecureRandom;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

public class ApiServer {
    static final int[] PORTS = {8058, 8080};
    static final Charset UTF8 = StandardCharsets.UTF_8;
    static final String JSON_TYPE = "application/json; charset=utf-8";
    static final String UPLOADS = "/upload/files/";
    /** Fields that the app attaches as a list: one value still makes a list. */
    static final Set<String> LIST_FIELDS = new HashSet<>(Arrays.asList("pic", "tag", "cnc", "worker", "sysType", "items", "cncId"));
    /** Actions on a record /x/{id}/{action}, and the flag that each sets on the record. */
    static final Map<String, String> ACTIONS = new HashMap<>();
    /** Lists whose new records get an owner and a date. */
    static final Set<String> OWNED = new HashSet<>(Arrays.asList("/api/v2/outsource", "/api/v2/needs", "/api/v2/info", "/api/v2/parts", "/api/v2/fix"));
    /** Lists answered by the request's filters. */
    static final Set<String> FILTERED = new HashSet<>(Arrays.asList("/api/v2/fix", "/api/v2/wallet/list", "/api/v2/outsource", "/api/v2/needs", "/api/v2/info", "/api/v2/parts", "/api/v2/baike/sys"));
    /** Views of the signed-in user's records of a list. */
    static final Pattern VIEW = Pattern.compile("/api/v2/(outsource|needs|info|parts|baike)/(publish|bid|attend|msg|favor)");
    /** The states of an order (抢单中, 进行中, 完成): the state tabs ?s=0, 1, 2. */
    static final String[] STATES = {"\u62a2\u5355\u4e2d", "\u8fdb\u884c\u4e2d", "\u5b8c\u6210"};
    /** The usages that the wallet's tabs i, p, o list (充值, 保证金, 提现). */
    static final String[] USAGES = {"\u5145\u503c", "\u4fdd\u8bc1\u91d1", "\u63d0\u73b0"};
    static final String DELETED = "\u5220\u9664"; // 删除

    static {
        ACTIONS.put("attend", "isAttended");
        ACTIONS.put("bid", "isBid");
        ACTIONS.put("favor", "favored");
    }

    private final Path dataFolder;
    private final Path uploadDir;
    private final Map<String, Object> docs = new HashMap<>();          // path -> JSON document
    private final Map<String, Path> files = new ConcurrentHashMap<>(); // path -> raw file
    private final Set<String> issuedTokens = new HashSet<>();
    private final Map<String, String> codes = new HashMap<>();         // phone -> last code
    private final SecureRandom random = new SecureRandom();
    private final List<HttpServer> servers = new ArrayList<>();

    /** Marks a field value that was sent more than once. */
    @SuppressWarnings("serial")
    static class Repeated extends ArrayList<Object> {
    }

    private ApiServer(Path dataFolder) throws IOException {
        this.dataFolder = dataFolder;
        this.uploadDir = Files.createTempDirectory("apiserver-uploads");
        if (!Files.isDirectory(dataFolder)) throw new IOException("data folder not found: " + dataFolder);
        // *.json files are documents, everything else is served raw
        try (Stream<Path> walk = Files.walk(dataFolder)) {
            for (Path p : (Iterable<Path>) walk.filter(Files::isRegularFile)::iterator) {
                String rel = dataFolder.relativize(p).toString().replace(File.separatorChar, '/');
                if (rel.equals("tokens.txt")) continue;
                if (rel.endsWith(".json")) {
                    String text = new String(Files.readAllBytes(p), UTF8);
                    docs.put("/" + rel.substring(0, rel.length() - 5), Json.parse(text));
                } else {
                    files.put("/" + rel, p);
                }
            }
        }
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: java stubs/server/ApiServer.java <data folder>");
            System.exit(2);
        }
        ApiServer api = start(Paths.get(args[0]));
        Runtime.getRuntime().addShutdownHook(new Thread(api::stop)); // clean the upload folder on kill
        log("ApiServer stand-in listening on 127.0.0.1:8058 and 127.0.0.1:8080");
    }

    /** Starts on 127.0.0.1 ports 8058 and 8080; both serve the same store. */
    public static ApiServer start(Path dataFolder) throws IOException {
        ApiServer api = new ApiServer(dataFolder);
        try {
            for (int port : PORTS) {
                HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
                server.createContext("/", api::handle);
                server.start();
                api.servers.add(server);
            }
        } catch (IOException e) {
            api.stop();
            throw e;
        }
        return api;
    }

    /** Stops both ports at once and removes uploaded files. */
    public void stop() {
        for (HttpServer server : servers) server.stop(0);
        servers.clear();
        File[] uploads = uploadDir.toFile().listFiles();
        for (File f : uploads == null ? new File[0] : uploads) f.delete();
        uploadDir.toFile().delete();
    }

    private void handle(HttpExchange ex) {
        String type = JSON_TYPE;
        byte[] body;
        try {
            Object answer = process(ex);
            if (answer instanceof Path) {
                type = answer.toString().endsWith(".html") ? "text/html; charset=utf-8" : "application/octet-stream";
                body = Files.readAllBytes((Path) answer);
            } else {
                body = Json.write(served(answer, "http://" + ex.getRequestHeaders().getFirst("Host"))).getBytes(UTF8);
            }
        } catch (IllegalArgumentException e) {
            body = Json.write(error(400, String.valueOf(e.getMessage()))).getBytes(UTF8);
        } catch (Exception e) {
            body = Json.write(error(500, String.valueOf(e))).getBytes(UTF8);
        }
        try (OutputStream out = ex.getResponseBody()) {
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
            out.write(body);
        } catch (IOException ignored) {
            // client went away
        } finally {
            ex.close();
        }
    }

    // Gathers the fields, logs the request and answers an envelope (or a Path for a raw file).
    private Object process(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
        String path = ex.getRequestURI().getPath();
        Map<String, Object> fields = new LinkedHashMap<>();
        List<String> uploaded = new ArrayList<>();
        addForm(fields, ex.getRequestURI().getRawQuery());

        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        type = type == null ? "" : type;
        Object json = null;
        if (body.length > 0) {
            String text = new String(body, UTF8);
            if (type.toLowerCase(Locale.ROOT).startsWith("multipart/form-data")) {
                addMultipart(fields, body, type, uploaded);
            } else if (type.toLowerCase(Locale.ROOT).contains("json") || text.trim().startsWith("{")) {
                json = Json.parse(text);
                if (!(json instanceof Map)) throw new IllegalArgumentException("JSON body must be an object");
            } else {
                addForm(fields, text);
            }
        }
        Map<String, Object> form = new LinkedHashMap<>(fields);
        if (json != null) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) json).entrySet()) add(fields, (String) e.getKey(), e.getValue());
        }

        String headerToken = ex.getRequestHeaders().getFirst("userToken");
        Map<String, Object> logged = new LinkedHashMap<>(fields);
        if (headerToken != null) logged.put("userToken", headerToken);
        log(method + " " + path + " " + Json.write(logged));

        // a form or query repeats a list's key once a value, so one value is a list too; JSON keeps its types
        for (String name : LIST_FIELDS) {
            Object value = form.get(name);
            if (value != null && !(value instanceof List) && fields.get(name) == value) {
                fields.put(name, new ArrayList<>(Collections.singletonList(value)));
            }
        }

        String token = headerToken != null && !headerToken.isEmpty() ? headerToken : str(fields.get("userToken"));
        return answer(method, path, fields, token, uploaded);
    }

    // Works out the answer under the store lock.
    @SuppressWarnings("unchecked")
    private synchronized Object answer(String method, String path, Map<String, Object> fields, String token,
                                        List<String> uploaded) {
        if (!token.isEmpty() && !knownToken(token)) return error(-22, "token invalid");
        if (path.equals("/api/v1/send-code")) return sendCode(fields);
        if (path.equals("/api/v1/login")) return login(fields);
        Map<String, Object> add = new LinkedHashMap<>(fields);
        add.remove("userToken");
        if (path.equals("/api/v2/diagnose") && add.containsKey("cnc") && !method.equals("GET")) return diagnose(method, add);
        Object ruled = rule(method, path, add, token);
        if (ruled != null) return ruled;
        Object acted = action(method, path, add);
        if (acted != null) return acted;
        Map<String, Object> item = docs.containsKey(path) ? null : item(path);
        switch (method) {
            case "GET":
                if (path.equals("/api/v1/facility/map") && docs.get(path) instanceof Map) {
                    // the answer carries the request's code, which the map uses to drop stale answers
                    Map<String, Object> area = new LinkedHashMap<>((Map<String, Object>) docs.get(path));
                    area.put("code", str(fields.get("code")));
                    return ok(area);
                }
                if (docs.containsKey(path)) return ok(docs.get(path));
                if (item != null) return ok(item);
                Path file = files.get(path);
                return file != null && Files.isRegularFile(file) ? file : error(404, "not found");
            case "POST":
            case "PUT":
                if (!records(add)) return error(404, "not found");
                if (item != null) {
                    String list = parent(path);
                    if (list.equals("/api/v2/info") && DELETED.equals(str(add.get("status")))) {
                        // deleting an info record is a PUT of its status: the records that are left
                        list(list).remove(item);
                        return ok(list(list));
                    }
                    item.putAll(add);
                    if (list.equals("/api/v2/msg")) item.put("unRead", false); // opened
                    if (add.get("dealer") instanceof Map) {
                        item.put("dealerTimestamp", System.currentTimeMillis()); // running from now
                        if (!(item.get("group") instanceof Map)) {
                            // the order's own group, named as it, for the dealer's machines
                            Map<String, Object> group = new LinkedHashMap<>();
                            group.put("id", newId());
                            group.put("name", item.get("title"));
                            item.put("group", new LinkedHashMap<>(group));
                            group.put("cnc", new ArrayList<>());
                            addTo("/api/v1/group/list", group);
                        }
                    }
                    boolean order = list.equals("/api/v2/outsource") || list.equals("/api/v2/needs");
                    if (order && STATES[2].equals(str(add.get("status")))) {
                        // finished today, with the quantity that its yield gives
                        Double made = number(item.get("groupAmount"));
                        Double share = number(item.get("groupAmountPercent"));
                        Double amount = number(item.get("amount"));
                        item.put("amountFinal", str(whole(made != null ? made : share != null && amount != null ? Math.round(share * amount / 100) : 0)));
                        item.put("deliveryFinal", today("yyyy-MM-dd"));
                    }
                    if (order) derive(item);
                    if (add.get("dealer") instanceof Map && item.get("bid") instanceof List) {
                        // the chosen company's bid wins
                        for (Object bid : (List<?>) item.get("bid")) {
                            if (bid instanceof Map) ((Map<String, Object>) bid).put("winner", str(((Map<?, ?>) bid).get("id")).equals(str(((Map<?, ?>) add.get("dealer")).get("id"))));
                        }
                    }
                    return ok(item);
                }
                if (method.equals("POST") && (docs.get(path) instanceof List || OWNED.contains(path)) && uploaded.isEmpty()) {
                    // a new record of a list gets its id, and what the back end sets, and is answered
                    add.put("id", newId());
                    created(path, add);
                    addTo(path, add);
                    return ok(add);
                }
                // an upload answers the paths that serve its files
                Object merged = merge(path, add);
                return ok(uploaded.isEmpty() ? merged : uploaded);
            case "DELETE":
                if (item != null) {
                    // a record of a list: the records that are left
                    List<Object> list = (List<Object>) docs.get(parent(path));
                    list.remove(item);
                    return ok(list);
                }
                boolean hadDoc = docs.containsKey(path);
                docs.remove(path);
                boolean hadFile = files.remove(path) != null;
                return hadDoc || hadFile ? ok(new LinkedHashMap<>()) : error(404, "not found");
            default:
                return error(405, "method not allowed");
        }
    }

    // The back end's rules for groups, registrations, the user, live diagnosis, workers, shares,
    // messages, orders' progress, the encyclopedia's history and the lists that a GET filters or
    // views; null when none is for this request.
    @SuppressWarnings("unchecked")
    private Object rule(String method, String path, Map<String, Object> add, String token) {
        Matcher group = Pattern.compile("/api/v1/group/([^/]+)/(update|remove)").matcher(path);
        if (path.equals("/api/v1/group/create") || path.equals("/api/v1/role/register")) {
            // a new group, or registration, with its fields and a new id
            Map<String, Object> created = new LinkedHashMap<>(add);
            created.put("id", newId());
            if (path.equals("/api/v1/role/register")) created.put("cnc", str(add.get("cnc"))); // one manufacturer's code
            addTo(path.equals("/api/v1/group/create") ? "/api/v1/group/list" : "/api/v2/reg", created);
            return ok(path.equals("/api/v1/group/create") ? machines(created) : created);
        }
        if (group.matches()) {
            Map<String, Object> found = item("/api/v1/group/list/" + group.group(1));
            if (found == null) return error(404, "not found");
            if (group.group(2).equals("remove")) {
                list("/api/v1/group/list").remove(found);
                return ok(list("/api/v1/group/list"));
            }
            found.putAll(add);
            return ok(machines(found));
        }
        // the groups with their machines and how many; a listed group's tabs gathered from its machines' records
        Matcher groupTab = Pattern.compile("/api/v[12]/group/([^/]+)/(cnc|map|realtime|video|statistical|analyze)").matcher(path);
        if (path.equals("/api/v1/group/list") && method.equals("GET")) {
            for (Object one : list(path)) machines((Map<String, Object>) one);
            return ok(list(path));
        }
        Map<String, Object> listed = groupTab.matches() && method.equals("GET") ? item("/api/v1/group/list/" + groupTab.group(1)) : null;
        if (listed != null) return ok(gather(machines(listed), groupTab.group(2), add.get("cncId")));
        if (path.equals("/api/v2/diagnose/cnc") && !method.equals("GET") || path.equals("/api/v2/diagnose/alarm") && method.equals("GET")) {
            // a machine's live state, or its alarms, kept per machine
            Object live = docs.get(path + "/" + str(add.get("cncId")));
            return live != null ? ok(live) : error(404, "not found");
        }
        if (path.equals("/api/v2/worker") && method.equals("POST")) {
            // binds the user whose QR code text or phone was sent
            String code = str(add.get("qcode"));
            for (Object user : list("/users")) {
                Map<String, Object> found = (Map<String, Object>) user;
                if (!code.isEmpty() && (code.equals(str(found.get("qcode"))) || code.equals(str(found.get("mobile"))))) {
                    addTo(path, new LinkedHashMap<>(found));
                    return ok(found);
                }
            }
            return error(1, "no such user: " + code);
        }
        if (path.equals("/api/v2/share") && method.equals("POST")) return share(add);
        if (path.equals("/api/v2/msg/remind") && method.equals("GET")) return ok(remind());
        if (path.equals("/api/v2/userInfo") && method.equals("GET") && !add.isEmpty() && !user().isEmpty()) {
            // the app sends the user's new name, location or device token as a GET: the user keeps them
            ((Map<String, Object>) user()).putAll(add);
            return ok(user());
        }
        if (path.equals("/api/v1/getuser") && docs.get(path) instanceof Map) {
            // the signed-in user with the registrations that /api/v2/reg keeps
            ((Map<String, Object>) docs.get(path)).put("reg", list("/api/v2/reg"));
            return ok(docs.get(path));
        }
        if (path.matches("/api/v2/fix/[^/]+/diagnose") && method.equals("GET")) {
            // a task's diagnosis is the live state of its machine
            Map<String, Object> task = item(parent(path));
            Object live = task != null && task.get("cnc") instanceof Map ? docs.get("/api/v2/diagnose/cnc/" + str(((Map<?, ?>) task.get("cnc")).get("id"))) : null;
            return live != null ? ok(live) : error(404, "not found");
        }
        if (path.equals("/api/v2/msg") && !method.equals("GET")) {
            // "Delete all read" keeps the unread messages; unread=false marks every one read
            List<Object> messages = list(path);
            if (method.equals("DELETE")) {
                messages.removeIf(m -> !(m instanceof Map) || !"true".equals(str(((Map<?, ?>) m).get("unRead"))));
            } else if ("false".equals(str(add.get("unread")))) {
                for (Object m : messages) ((Map<String, Object>) m).put("unRead", false);
            } else {
                return null;
            }
            return ok(messages);
        }
        if (!method.equals("GET")) return null;
        if (path.equals("/api/v2/task")) return ok(tasks());
        // an order read answers its progress as of now
        Map<String, Object> order = path.matches("/api/v2/(outsource|needs)/[^/]+") ? item(path) : null;
        if (order != null) progress(order);
        // the recommended and the recently read articles: the current records of the ids that each keeps
        if (path.equals("/api/v2/baike/recommend") || path.equals("/api/v2/baike/history")) {
            List<Object> articles = new ArrayList<>();
            for (Object id : list(path)) {
                Map<String, Object> article = item("/api/v2/baike/" + id);
                if (article != null) articles.add(article);
            }
            return ok(articles);
        }
        // an article's page read with the user's token puts the article first in the history
        for (Object o : list("/api/v2/baike")) {
            Object id = ((Map<?, ?>) o).get("id");
            if (token.isEmpty() || !path.equals(str(((Map<?, ?>) o).get("url")).replaceFirst("^https?://[^/]+", ""))) continue;
            docs.putIfAbsent("/api/v2/baike/history", new ArrayList<>());
            list("/api/v2/baike/history").removeIf(h -> str(h).equals(str(id)));
            list("/api/v2/baike/history").add(0, id);
        }
        // a view of a list (empty without one); a list document answered by the filters
        Matcher view = VIEW.matcher(path);
        String base = view.matches() ? parent(path) : path.equals("/api/v2/baike/sys") ? "/api/v2/baike" : path;
        if (!view.matches() && !(FILTERED.contains(path) && docs.get(base) instanceof List)) return null;
        List<Object> out = new ArrayList<>();
        for (Object o : list(base)) {
            Map<String, Object> record = (Map<String, Object>) o;
            if (view.matches() ? inView(record, view.group(2), str(add.get("s"))) : matches(path, record, add)) out.add(record);
        }
        if (!path.equals("/api/v2/baike/sys")) return ok(out);
        // the search screen's tabs: each article under its type (fix, args or hardware), at most 51
        // a tab (the screen shows 50, and "50+" past them)
        Map<String, Object> tabs = new LinkedHashMap<>();
        for (String type : new String[] {"fix", "args", "hardware"}) {
            List<Object> tab = new ArrayList<>();
            for (Object o : out) if (type.equals(str(((Map<?, ?>) o).get("type"))) && tab.size() < 51) tab.add(o);
            tabs.put(type, tab);
        }
        return ok(tabs);
    }

    // A group with the records of its machines (of /api/v2/group/cnc), its name and their count as the list shows them.
    @SuppressWarnings("unchecked")
    private Map<String, Object> machines(Map<String, Object> group) {
        group.put("groupName", group.get("name"));
        List<Object> list = new ArrayList<>();
        Object all = docs.get("/api/v2/group/cnc") instanceof Map ? ((Map<?, ?>) docs.get("/api/v2/group/cnc")).get("list") : null;
        for (Object machine : all instanceof List ? (List<Object>) all : new ArrayList<>()) {
            if (group.get("cnc") instanceof List && ((List<?>) group.get("cnc")).contains(str(((Map<?, ?>) machine).get("id")))) list.add(machine);
        }
        group.put("list", list);
        group.put("count", list.size());
        return group;
    }

    // A group's tab from its machines' records: /cnc lists them; /map, /realtime, /statistical
    // and /analyze (of /api/v2/facility/{id}, /analyze of the machines that cncId names) and /video
    // (of /api/v1/facility/{id}) gathered key by key; the map and real time also list the machines
    // and count their states, the statistics list the machines with their figures (index).
    @SuppressWarnings("unchecked")
    private Map<String, Object> gather(Map<String, Object> group, String tab, Object cncId) {
        if (tab.equals("cnc")) return Collections.singletonMap("list", group.get("list"));
        Map<String, List<Object>> values = new LinkedHashMap<>();
        List<Object> machines = new ArrayList<>();
        Map<String, Long> states = new LinkedHashMap<>();
        for (String state : new String[] {"run", "free", "fault", "off"}) states.put(state, 0L);
        for (Object machine : (List<Object>) group.get("list")) {
            String id = str(((Map<?, ?>) machine).get("id"));
            if (tab.equals("analyze") && !(cncId instanceof List && ((List<?>) cncId).contains(id))) continue;
            Map<String, Object> record = record((tab.equals("video") ? "/api/v1" : "/api/v2") + "/facility/" + id + "/" + tab);
            if (record == null) continue;
            Map<String, Object> one = new LinkedHashMap<>((Map<String, Object>) machine);
            one.putAll(tab.equals("statistical") && record.get("index") instanceof Map ? (Map<String, Object>) record.get("index") : record);
            machines.add(one);
            // states 1 run, 2 free, 3 and 5 fault, 4 off
            int state = Arrays.asList("1", "2", "3", "4", "5").indexOf(str(one.get("state")));
            if (state >= 0) states.merge(new String[] {"run", "free", "fault", "off", "fault"}[state], 1L, Long::sum);
            for (Map.Entry<String, Object> e : record.entrySet()) {
                if (!Arrays.asList("id", "name", "state", "states").contains(e.getKey())) values.computeIfAbsent(e.getKey(), k -> new ArrayList<>()).add(e.getValue());
            }
        }
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<String, List<Object>> e : values.entrySet()) out.put(e.getKey(), gathered(e.getKey(), e.getValue()));
        if (tab.equals("map") || tab.equals("realtime") || tab.equals("statistical")) out.put(tab.equals("map") ? "cncs" : "cnc", machines);
        if (tab.equals("map") || tab.equals("realtime")) out.put("states", states);
        return out;
    }

    // The machines' values of one key as their group's: numbers added, or averaged for a rate, a
    // percent or an average (avg...); objects key by key; lists of numbers place by place; in other
    // lists the records that share their time one record, the rest joined; other values the latest
    // (the greatest).
    @SuppressWarnings("unchecked")
    static Object gathered(String key, List<Object> values) {
        if (values.stream().allMatch(v -> number(v) != null)) {
            double sum = values.stream().mapToDouble(ApiServer::number).sum();
            return whole(key.matches(".*(Rate|Percent)|avg.*") ? sum / values.size() : sum);
        }
        if (values.stream().allMatch(v -> v instanceof Map)) {
            Map<String, List<Object>> byKey = new LinkedHashMap<>();
            for (Object v : values) ((Map<String, Object>) v).forEach((k, one) -> byKey.computeIfAbsent(k, x -> new ArrayList<>()).add(one));
            Map<String, Object> out = new LinkedHashMap<>();
            byKey.forEach((k, all) -> out.put(k, gathered(k, all)));
            return out;
        }
        if (values.stream().allMatch(v -> v instanceof List)) {
            List<Object> out = new ArrayList<>();
            if (values.stream().allMatch(v -> ((List<?>) v).stream().allMatch(one -> number(one) != null))) {
                for (int i = 0; ; i++) {
                    List<Object> place = new ArrayList<>();
                    for (Object v : values) if (i < ((List<?>) v).size()) place.add(((List<?>) v).get(i));
                    if (place.isEmpty()) return out;
                    out.add(gathered(key, place));
                }
            }
            Map<String, List<Object>> times = new HashMap<>();
            Map<String, Integer> at = new HashMap<>();
            for (Object v : values) {
                for (Object one : (List<?>) v) {
                    String time = one instanceof Map ? str(((Map<?, ?>) one).get("time")) : "";
                    if (time.isEmpty()) {
                        out.add(one);
                        continue;
                    }
                    if (!at.containsKey(time)) {
                        at.put(time, out.size());
                        out.add(one);
                    }
                    times.computeIfAbsent(time, t -> new ArrayList<>()).add(one);
                }
            }
            at.forEach((time, i) -> out.set(i, gathered(key, times.get(time))));
            return out;
        }
        Object latest = values.get(0);
        for (Object v : values) if (str(v).compareTo(str(latest)) > 0) latest = v;
        return latest;
    }

    // A number, or text that is one; else null.
    static Double number(Object value) {
        if (value instanceof Number) return ((Number) value).doubleValue();
        return value instanceof String && ((String) value).matches("-?\\d+(\\.\\d+)?") ? Double.valueOf((String) value) : null;
    }

    // A whole number as one (12, not 12.0).
    static Object whole(double value) {
        return value == Math.rint(value) ? (Object) (long) value : value;
    }

    // The unread icon: 2 while an unread message is important, 1 while one is unread, else 0; and
    // how many are unread and how many of them important, empty when none.
    private Map<String, Object> remind() {
        long unread = 0;
        long important = 0;
        for (Object m : list("/api/v2/msg")) {
            if (!(m instanceof Map) || !"true".equals(str(((Map<?, ?>) m).get("unRead")))) continue;
            unread++;
            if ("true".equals(str(((Map<?, ?>) m).get("important")))) important++;
        }
        Map<String, Object> remind = new LinkedHashMap<>();
        remind.put("icon", important > 0 ? 2L : unread > 0 ? 1L : 0L);
        remind.put("msg", unread == 0 ? "" : unread + " unread, " + important + " important");
        return remind;
    }

    // An address sent as one text, "province-city-area-street", as the record that the app reads:
    // up to three district parts, then the street.
    static Map<String, Object> address(String text) {
        List<String> parts = Arrays.asList(text.split("-"));
        int district = Math.min(3, parts.size() - 1);
        Map<String, Object> address = new LinkedHashMap<>();
        address.put("district", new ArrayList<>(parts.subList(0, district)));
        address.put("street", String.join("-", parts.subList(district, parts.size())));
        return address;
    }

    // Whether a record is in the signed-in user's view of its list, and in the state tab s when one is asked.
    private boolean inView(Map<String, Object> record, String view, String state) {
        String company = str(user().get("company"));
        boolean in;
        switch (view) {
            case "publish":
                in = record.get("owner") instanceof Map && company.equals(str(((Map<?, ?>) record.get("owner")).get("id")));
                break;
            case "bid":
                in = holdsEntry(record.get("bid"), "id", company);
                break;
            case "msg":
                in = holdsEntry(record.get("msgs"), "userInfo", me());
                break;
            default: // attend, favor
                in = Boolean.TRUE.equals(record.get(ACTIONS.get(view)));
        }
        return in && (state.isEmpty() || state.matches("[0-2]") && STATES[Integer.parseInt(state)].equals(str(record.get("status"))));
    }

    // Whether a record of a list is one that the request's query asks for; an empty value keeps all.
    private boolean matches(String path, Map<String, Object> record, Map<String, Object> query) {
        String t = str(query.get("t"));
        String s = str(query.get("s"));
        String f = str(query.get("f"));
        switch (path) {
            case "/api/v2/fix":
                return has(record.get("status"), s) && (!f.equals("fw") || holdsEntry(record.get("worker"), "qcode", str(user().get("qcode"))));
            case "/api/v2/wallet/list":
                return f.length() != 1 || "ipo".indexOf(f) < 0 || str(record.get("usage")).contains(USAGES["ipo".indexOf(f)]);
            case "/api/v2/info":
                return (has(record.get("level"), t) || has(record.get("tag"), t)) && (holds(record.get("title"), s) || holds(record.get("detail"), s));
            case "/api/v2/parts": // field t holds s; without one, a text field does
                if (t.isEmpty()) return holds(record.get("title"), s) || holds(record.get("brand"), s) || holds(record.get("sn"), s) || holds(record.get("detail"), s);
                return holds(record.get(t), s);
            case "/api/v2/baike/sys":
                return has(record.get("sys"), f) && holds(record.get("title"), s);
            default: // outsource, needs
                return has(record.get("tag"), t) && (holds(record.get("title"), s) || holds(record.get("detail"), s));
        }
    }

    // The value is q, or a list holding q.
    static boolean has(Object value, String q) {
        if (q.isEmpty()) return true;
        for (Object one : value instanceof List ? (List<?>) value : Collections.singletonList(value)) {
            if (q.equals(str(one))) return true;
        }
        return false;
    }

    // The text holds q.
    static boolean holds(Object value, String q) {
        return q.isEmpty() || value != null && String.valueOf(value).contains(q);
    }

    // The Tasks tab's counts: for each list, its publish, bid and msg views, each with the number of
    // its records and of those in progress.
    private Map<String, Object> tasks() {
        Map<String, Object> tasks = new LinkedHashMap<>();
        for (String list : new String[] {"outsource", "needs", "info", "parts"}) {
            Map<String, Object> counts = new LinkedHashMap<>();
            for (String view : new String[] {"publish", "bid", "msg"}) {
                long total = 0;
                long process = 0;
                for (Object o : list("/api/v2/" + list)) {
                    @SuppressWarnings("unchecked")
                    Map<String, Object> record = (Map<String, Object>) o;
                    if (inView(record, view, "")) total++;
                    if (inView(record, view, "1")) process++;
                }
                Map<String, Object> count = new LinkedHashMap<>();
                count.put("total", total);
                count.put("process", process);
                counts.put(view, count);
            }
            tasks.put(list, counts);
        }
        return tasks;
    }

    // An order's progress as its chart shows it: the yield set (a percent, else an amount as a share
    // of the order's), and the share of its delivery days passed since its dealer was chosen.
    static void progress(Map<String, Object> order) {
        String set = str(order.get("groupAmountPercent"));
        order.put("amountPercent", !set.isEmpty() ? set : percent(order.get("groupAmount"), order.get("amount")));
        Object chosen = order.get("dealerTimestamp");
        double days = chosen instanceof Long ? (System.currentTimeMillis() - (Long) chosen) / (24 * 3600 * 1000.0) : 0;
        order.put("timePercent", Math.min(100, percent(days, order.get("delivery"))));
    }

    // A part as a whole percent of the whole; 0 when either is no number.
    static long percent(Object part, Object whole) {
        Double of = number(whole);
        Double share = number(part);
        return of != null && share != null && of > 0 ? Math.round(share * 100 / of) : 0;
    }

    // A page of this stand-in that holds what was shared; answers its address.
    private Map<String, Object> share(Map<String, Object> add) {
        String name = "share_" + newId() + ".html";
        String text = Json.write(add).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        try {
            files.put(UPLOADS + name, Files.write(uploadDir.resolve(name), ("<html><body><pre>" + text + "</pre></body></html>").getBytes(UTF8)));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        Map<String, Object> page = new LinkedHashMap<>();
        page.put("url", UPLOADS + name);
        return ok(page);
    }

    // A copy of an answer where each path that this stand-in serves is a full address.
    static Object served(Object value, String address) {
        if (value instanceof Map) {
            Map<Object, Object> copy = new LinkedHashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) copy.put(e.getKey(), served(e.getValue(), address));
            return copy;
        }
        if (value instanceof List) {
            List<Object> copy = new ArrayList<>();
            for (Object one : (List<?>) value) copy.add(served(one, address));
            return copy;
        }
        boolean path = value instanceof String && (((String) value).startsWith("/files/") || ((String) value).startsWith(UPLOADS));
        return path ? address + value : value;
    }

    static String parent(String path) {
        return path.substring(0, Math.max(path.lastIndexOf('/'), 0));
    }

    // The record of a list at /x whose id is the last part of /x/{id}, or null.
    @SuppressWarnings("unchecked")
    private Map<String, Object> item(String path) {
        Object list = docs.get(parent(path));
        if (!(list instanceof List)) return null;
        String id = path.substring(path.lastIndexOf('/') + 1);
        for (Object o : (List<Object>) list) {
            if (o instanceof Map && id.equals(str(((Map<?, ?>) o).get("id")))) return (Map<String, Object>) o;
        }
        return null;
    }

    // The record at a path: its own document, else the list's item.
    @SuppressWarnings("unchecked")
    private Map<String, Object> record(String path) {
        Object doc = docs.get(path);
        return doc instanceof Map ? (Map<String, Object>) doc : item(path);
    }

    // /x/{id}/attend, /bid, /favor set or clear the record's flag (a bid is kept in its "bid" list);
    // /x/{id}/report stores the report, /x/{id}/msg adds a message. Answers the record, or null
    // when the path is no such action.
    private Object action(String method, String path, Map<String, Object> add) {
        String name = path.substring(path.lastIndexOf('/') + 1);
        Map<String, Object> record = record(parent(path));
        boolean set = !method.equals("DELETE");
        if (record == null || method.equals("GET")
                || !(ACTIONS.containsKey(name) || (name.equals("report") || name.equals("msg")) && set)) {
            return null;
        }
        if (name.equals("report")) {
            record.put("report", add);
            return ok(record);
        }
        if (name.equals("msg")) {
            Map<String, Object> msg = new LinkedHashMap<>(add);
            msg.put("time", today("yyyy-MM-dd HH:mm"));
            msg.put("userInfo", me());
            listIn(record, "msgs").add(msg);
            return ok(record);
        }
        String company = str(user().get("company"));
        // the same PUT grabs an order and gives it up, and favours and unfavours
        if (method.equals("PUT") && name.equals("favor")) set = !Boolean.TRUE.equals(record.get("favored"));
        if (method.equals("PUT") && name.equals("bid")) set = !holdsEntry(record.get("bid"), "id", company);
        record.put(ACTIONS.get(name), set);
        if (name.equals("bid")) {
            // one bid a company: the signed-in user's company, with the fields that it sent
            List<Object> list = listIn(record, "bid");
            list.removeIf(b -> b instanceof Map && company.equals(str(((Map<?, ?>) b).get("id"))));
            if (set) {
                Map<String, Object> bid = new LinkedHashMap<>();
                bid.put("id", company);
                bid.put("name", user().get("name"));
                Map<String, Object> known = record("/api/v2/company/" + company);
                if (known != null) bid.putAll(known);
                bid.putAll(add);
                bid.put("id", company);
                list.add(bid);
            }
        }
        return ok(record);
    }

    // The list that a record keeps under the key, made when missing.
    @SuppressWarnings("unchecked")
    static List<Object> listIn(Map<String, Object> record, String key) {
        if (!(record.get(key) instanceof List)) record.put(key, new ArrayList<>());
        return (List<Object>) record.get(key);
    }

    // The signed-in user (one a data folder), empty when there is none.
    private Map<?, ?> user() {
        Object doc = docs.get("/api/v1/getuser");
        Object user = doc instanceof Map ? ((Map<?, ?>) doc).get("user") : null;
        return user instanceof Map ? (Map<?, ?>) user : new HashMap<>();
    }

    // The signed-in user as the sender of a message, or the owner of a record.
    private Map<String, Object> me() {
        Map<String, Object> from = new LinkedHashMap<>();
        from.put("name", str(user().get("name")));
        from.put("mobile", str(user().get("qcode")));
        return from;
    }

    // A list whose entries include one with the value under the key (ids compared as text).
    static boolean holdsEntry(Object list, String key, Object value) {
        for (Object entry : list instanceof List ? (List<?>) list : new ArrayList<>()) {
            if (!(entry instanceof Map)) continue;
            Object held = ((Map<?, ?>) entry).get(key);
            if (value instanceof String ? value.equals(str(held)) : value.equals(held)) return true;
        }
        return false;
    }

    // The list document at the path (an empty one, not kept, when there is none).
    @SuppressWarnings("unchecked")
    private List<Object> list(String path) {
        return docs.get(path) instanceof List ? (List<Object>) docs.get(path) : new ArrayList<>();
    }

    // The list document at the path, made when there is none, with a record added.
    private void addTo(String path, Object record) {
        docs.putIfAbsent(path, new ArrayList<>());
        list(path).add(record);
    }

    static String newId() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 12);
    }

    static String today(String format) {
        return new java.text.SimpleDateFormat(format).format(new Date());
    }

    // What the back end sets on a new record: its owner (the user's company, named by the contact
    // that contactId names, else by the user) and date; an order's state and the fields that the
    // app reads derived from the ones sent; a repair request's state and time, its owner's address
    // as it was sent (contact), and the task of the machine that it names.
    private void created(String path, Map<String, Object> add) {
        if (!OWNED.contains(path)) return;
        Map<String, Object> owner = me();
        owner.put("address", user().get("address"));
        Map<String, Object> contact = add.containsKey("contactId") ? record("/api/v2/contact/" + str(add.get("contactId"))) : null;
        if (contact != null) {
            for (String key : new String[] {"name", "mobile", "address"}) owner.put(key, contact.get(key));
            owner.put("contactId", contact.get("id"));
        }
        owner.put("id", str(user().get("company")));
        add.put("owner", owner);
        add.put("createAt", today("yyyy-MM-dd"));
        if (path.equals("/api/v2/fix")) {
            if (add.containsKey("contact")) owner.put("address", address(str(add.get("contact"))));
            add.put("status", 0L);
            add.put("time", today("yyyy-MM-dd HH:mm"));
            String cnc = add.get("cnc") instanceof Map ? str(((Map<?, ?>) add.get("cnc")).get("id")) : "";
            if (!cnc.isEmpty()) {
                Map<String, Object> live = record("/api/v2/diagnose/cnc/" + cnc);
                if (live == null) docs.put("/api/v2/diagnose/cnc/" + cnc, live = new LinkedHashMap<>(Collections.singletonMap("id", cnc)));
                live.put("fix", add.get("id"));
            }
        } else if (path.endsWith("/outsource") || path.endsWith("/needs")) {
            add.put("status", STATES[0]);
            add.put("bid", new ArrayList<>());
            add.put("isAttended", false);
            add.put("isBid", false);
            derive(add);
        }
    }

    // The fields of an order that the app reads derived from the ones sent: the price as a number,
    // the delivery as text, its progress and the end of the bidding day as milliseconds.
    static void derive(Map<String, Object> order) {
        if (order.containsKey("money")) order.put("moneyNum", str(order.get("money")));
        progress(order);
        if (order.containsKey("delivery")) order.put("deliveryString", str(order.get("delivery")) + " days");
        try {
            long day = new java.text.SimpleDateFormat("yyyy-MM-dd").parse(str(order.get("bidFinish"))).getTime();
            order.put("bidFinishTimestamp", day + 24 * 3600 * 1000L - 1);
        } catch (java.text.ParseException e) {
            // no bidding deadline sent
        }
    }

    // Ids sent for a dealer (a company), workers or a company's default contact become the records
    // that they name; false when one is unknown.
    private boolean records(Map<String, Object> add) {
        if (add.get("dealer") instanceof String) {
            Object company = record("/api/v2/company/" + add.get("dealer"));
            if (company == null) return false;
            add.put("dealer", company);
        }
        if (add.get("worker") instanceof List) {
            List<Object> workers = new ArrayList<>();
            for (Object id : (List<?>) add.get("worker")) {
                Object worker = id instanceof String ? record("/api/v2/worker/" + id) : id;
                if (worker == null) return false;
                workers.add(worker);
            }
            add.put("worker", workers);
        }
        if (!str(add.get("defaultContact")).isEmpty()) {
            Map<String, Object> contact = record("/api/v2/contact/" + add.get("defaultContact"));
            if (contact == null) return false;
            for (String key : new String[] {"name", "mobile", "address"}) add.put(key, contact.get(key));
            add.put("contactId", contact.get("id"));
        }
        return true;
    }

    // POST {alarm, cnc}: that alarm's details; PUT {cnc}: the repair form of that machine. Kept per
    // machine as /api/v2/diagnose/{cnc} and per alarm as /api/v2/diagnose/{cnc}/{alarm}.
    private Map<String, Object> diagnose(String method, Map<String, Object> add) {
        String path = "/api/v2/diagnose/" + str(add.get("cnc")) + (method.equals("POST") ? "/" + str(add.get("alarm")) : "");
        return docs.containsKey(path) ? ok(docs.get(path)) : error(404, "not found");
    }

    // Object (or missing): set each field. Array: append one object of the fields.
    @SuppressWarnings("unchecked")
    private Object merge(String path, Map<String, Object> add) {
        Object doc = docs.get(path);
        if (doc instanceof List) {
            ((List<Object>) doc).add(add);
            return doc;
        }
        if (!(doc instanceof Map)) docs.put(path, doc = new LinkedHashMap<String, Object>());
        ((Map<String, Object>) doc).putAll(add);
        return doc;
    }

    private Map<String, Object> sendCode(Map<String, Object> fields) {
        String phone = str(fields.get("phone")).trim();
        if (phone.isEmpty()) return error(1, "phone required");
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone, code);
        log("SMS CODE " + phone + " " + code);
        return ok(new LinkedHashMap<>());
    }

    private Map<String, Object> login(Map<String, Object> fields) {
        String code = str(fields.get("code")).trim();
        if (code.isEmpty() || !code.equals(codes.get(str(fields.get("phone")).trim()))) return error(1, "wrong code");
        String token = UUID.randomUUID().toString().replace("-", "");
        issuedTokens.add(token);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("userToken", token);
        return ok(data);
    }

    // Issued by this run, or listed in tokens.txt (read each time so it can be edited live).
    private boolean knownToken(String token) {
        if (issuedTokens.contains(token)) return true;
        Path list = dataFolder.resolve("tokens.txt");
        try {
            if (!Files.isRegularFile(list)) return false;
            for (String line : Files.readAllLines(list, UTF8)) {
                if (line.trim().equals(token)) return true;
            }
        } catch (IOException ignored) {
            // treat as absent
        }
        return false;
    }

    // ---- fields ----

    static void add(Map<String, Object> fields, String name, Object value) {
        Object old = fields.get(name);
        if (!fields.containsKey(name)) {
            fields.put(name, value);
        } else if (old instanceof Repeated) {
            ((Repeated) old).add(value);
        } else {
            Repeated list = new Repeated();
            list.add(old);
            list.add(value);
            fields.put(name, list);
        }
    }

    // Query string or x-www-form-urlencoded body; values stay strings.
    static void addForm(Map<String, Object> fields, String form) throws UnsupportedEncodingException {
        if (form == null) return;
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            add(fields, name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    // multipart/form-data: text parts become strings; file parts are saved and become their serving path.
    private void addMultipart(Map<String, Object> fields, byte[] body, String type, List<String> uploaded) throws IOException {
        String boundary = param(type, "boundary");
        if (boundary == null) throw new IllegalArgumentException("multipart without boundary");
        byte[] delim = ("--" + boundary).getBytes(UTF8);
        byte[] next = ("\r\n--" + boundary).getBytes(UTF8);
        byte[] blank = "\r\n\r\n".getBytes(UTF8);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break; // closing delimiter
            start += 2; // CRLF after the delimiter
            int end = indexOf(body, next, start);
            int headEnd = indexOf(body, blank, start);
            if (end < 0 || headEnd < 0 || headEnd > end) break;
            String disposition = "";
            for (String line : new String(body, start, headEnd - start, UTF8).split("\r\n")) {
                if (line.toLowerCase(Locale.ROOT).startsWith("content-disposition:")) disposition = line;
            }
            String name = param(disposition, "name");
            String filename = param(disposition, "filename");
            byte[] content = Arrays.copyOfRange(body, headEnd + 4, end);
            if (name != null && filename != null && !filename.isEmpty()) {
                String base = filename.substring(Math.max(filename.lastIndexOf('/'), filename.lastIndexOf('\\')) + 1);
                String unique = UUID.randomUUID().toString().replace("-", "").substring(0, 12)
                        + "_" + base.replaceAll("[^A-Za-z0-9._-]", "_");
                files.put(UPLOADS + unique, Files.write(uploadDir.resolve(unique), content));
                add(fields, name, UPLOADS + unique);
                uploaded.add(UPLOADS + unique);
            } else if (name != null) {
                add(fields, name, new String(content, UTF8));
            }
            pos = end + 2;
        }
    }

    // A parameter of a header value, e.g. boundary=... or name="...".
    static String param(String header, String key) {
        Matcher m = Pattern.compile("(?i)(?:^|[;\\s])" + key + "=(?:\"([^\"]*)\"|([^;\\s]*))").matcher(header);
        return m.find() ? (m.group(1) != null ? m.group(1) : m.group(2)) : null;
    }

    static int indexOf(byte[] data, byte[] target, int from) {
        outer:
        for (int i = from; i <= data.length - target.length; i++) {
            for (int j = 0; j < target.length; j++) {
                if (data[i + j] != target[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    // First value of a field as text ("" when absent).
    static String str(Object value) {
        if (value instanceof List) return ((List<?>) value).isEmpty() ? "" : str(((List<?>) value).get(0));
        return value == null ? "" : String.valueOf(value);
    }

    // ---- envelope and log ----

    static Map<String, Object> ok(Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", 0);
        m.put("msg", "ok");
        m.put("data", data);
        return m;
    }

    static Map<String, Object> error(int code, String msg) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code);
        m.put("msg", msg);
        return m;
    }

    static synchronized void log(String line) {
        System.out.println(line);
        System.out.flush();
    }

    /** Tiny JSON parser and writer: objects are LinkedHashMap, arrays ArrayList, numbers Long/Double. */
    static final class Json {
        private final String s;
        private int i;

        private Json(String s) {
            this.s = s;
        }

        static Object parse(String text) {
            Json p = new Json(text);
            Object v = p.value();
            p.ws();
            if (p.i < p.s.length()) throw p.fail("trailing text");
            return v;
        }

        private IllegalArgumentException fail(String what) {
            return new IllegalArgumentException("bad JSON at " + i + ": " + what);
        }

        private void ws() {
            while (i < s.length() && " \t\r\n\uFEFF".indexOf(s.charAt(i)) >= 0) i++;
        }

        private boolean eat(char c) {
            ws();
            if (i >= s.length() || s.charAt(i) != c) return false;
            i++;
            return true;
        }

        private void expect(char c) {
            if (!eat(c)) throw fail("expected '" + c + "'");
        }

        private Object value() {
            ws();
            if (i >= s.length()) throw fail("unexpected end");
            char c = s.charAt(i);
            if (c == '"') return string();
            if (c == '{') {
                i++;
                Map<String, Object> map = new LinkedHashMap<>();
                if (eat('}')) return map;
                do {
                    ws();
                    if (i >= s.length() || s.charAt(i) != '"') throw fail("expected a key");
                    String key = string();
                    expect(':');
                    map.put(key, value());
                } while (eat(','));
                expect('}');
                return map;
            }
            if (c == '[') {
                i++;
                List<Object> list = new ArrayList<>();
                if (eat(']')) return list;
                do {
                    list.add(value());
                } while (eat(','));
                expect(']');
                return list;
            }
            for (String word : new String[] {"true", "false", "null"}) {
                if (!s.startsWith(word, i)) continue;
                i += word.length();
                return word.equals("null") ? null : Boolean.valueOf(word);
            }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
            String num = s.substring(start, i);
            if (num.isEmpty()) throw fail("unexpected '" + c + "'");
            if (num.matches("-?\\d{1,18}")) return Long.parseLong(num);
            return Double.parseDouble(num);
        }

        private String string() {
            StringBuilder sb = new StringBuilder();
            i++; // opening quote
            while (true) {
                if (i >= s.length()) throw fail("unterminated string");
                char c = s.charAt(i++);
                if (c == '"') return sb.toString();
                if (c != '\\') {
                    sb.append(c);
                    continue;
                }
                if (i >= s.length()) throw fail("unterminated string");
                char e = s.charAt(i++);
                if (e == 'u') {
                    if (i + 4 > s.length()) throw fail("bad \\u escape");
                    sb.append((char) Integer.parseInt(s.substring(i, i + 4), 16));
                    i += 4;
                } else {
                    int k = "bfnrt".indexOf(e);
                    sb.append(k >= 0 ? "\b\f\n\r\t".charAt(k) : e); // else \" \\ \/
                }
            }
        }

        static String write(Object v) {
            StringBuilder sb = new StringBuilder();
            write(v, sb);
            return sb.toString();
        }

        static void write(Object v, StringBuilder sb) {
            if (v == null) {
                sb.append("null");
            } else if (v instanceof Map) {
                String sep = "{";
                for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                    sb.append(sep);
                    sep = ",";
                    quote(String.valueOf(e.getKey()), sb);
                    sb.append(':');
                    write(e.getValue(), sb);
                }
                sb.append(sep.equals("{") ? "{}" : "}");
            } else if (v instanceof Collection) {
                String sep = "[";
                for (Object item : (Collection<?>) v) {
                    sb.append(sep);
                    sep = ",";
                    write(item, sb);
                }
                sb.append(sep.equals("[") ? "[]" : "]");
            } else if (v instanceof Double || v instanceof Float) {
                double d = ((Number) v).doubleValue();
                sb.append(Double.isNaN(d) || Double.isInfinite(d) ? "null" : String.valueOf(d));
            } else if (v instanceof Number || v instanceof Boolean) {
                sb.append(v);
            } else {
                quote(v.toString(), sb);
            }
        }

        static void quote(String text, StringBuilder sb) {
            sb.append('"');
            for (char c : text.toCharArray()) {
                int k = "\"\\\n\r\t\b\f".indexOf(c);
                if (k >= 0) sb.append('\\').append("\"\\nrtbf".charAt(k));
                else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
                else sb.append(c);
            }
            sb.append('"');
        }
    }
}
