/*
 * Stand-in for the host program: the desktop design program that the app remote-controls, which is
 * not rebuilt here. It answers the app's protocol over TCP from a small document of its own (read
 * from stubs/host/document.json), which the app's commands change, and serves the few web documents
 * and pages the app fetches or links to over HTTP. Settings: -Dport (8090), -Dhttp.port (8091),
 * -Ddocument (stubs/host/document.json).
 */
package hoststandin;

import com.sun.net.httpserver.HttpServer;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class HostStandIn {

    /** The lists whose changes are tracked, by the key the app's requests give them. */
    private static final Map<String, String> LISTS = new LinkedHashMap<>();
    static {
        LISTS.put("LayersList0", "design_layers");
        LISTS.put("LayersList1", "sheet_layers");
        LISTS.put("LayersList2", "saved_views");
        LISTS.put("ViewportsList", "viewports");
        LISTS.put("LightsList", "lights");
        LISTS.put("ClassesList", "classes");
    }

    private final JSONObject fDoc;
    private final ServerSocket fServer;
    private final HttpServer fHttp;
    private final List<Socket> fSockets = new ArrayList<>();
    /** Per list, the names and revisions as last sent to the app. */
    private final Map<String, LinkedHashMap<String, Integer>> fBase = new HashMap<>();
    /** Per list and item, a revision that grows with every change of the item's attributes. */
    private final Map<String, Integer> fRevisions = new HashMap<>();
    private final Map<String, Double> fGesture = new HashMap<>();
    private final Map<String, Integer> fRequestCounts = new HashMap<>();
    private volatile boolean fBusy;

    public HostStandIn(int port, int httpPort, String documentPath) throws IOException, ParseException {
        try (Reader reader = Files.newBufferedReader(Paths.get(documentPath), StandardCharsets.UTF_8)) {
            fDoc = (JSONObject) new JSONParser().parse(reader);
        }
        InetAddress loopback = InetAddress.getLoopbackAddress();
        fServer = new ServerSocket(port, 50, loopback);
        fHttp = HttpServer.create(new InetSocketAddress(loopback, httpPort), 0);
        fHttp.createContext("/", exchange -> {
            byte[] body = webDocument(exchange.getRequestURI().getPath(), exchange.getRequestURI().getQuery())
                    .getBytes(StandardCharsets.UTF_8);
            boolean json = exchange.getRequestURI().getPath().endsWith(".json") || exchange.getRequestURI().getPath().startsWith("/api/");
            exchange.getResponseHeaders().set("Content-Type", json ? "application/json" : "text/html; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        fHttp.start();
        Thread acceptor = new Thread(this::acceptLoop, "host-accept");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public static void main(String[] args) throws Exception {
        HostStandIn host = new HostStandIn(Integer.getInteger("port", 8090), Integer.getInteger("http.port", 8091),
                System.getProperty("document", "stubs/host/document.json"));
        System.out.println("Host stand-in listening on 127.0.0.1:" + host.getPort() + ", web side on port "
                + Integer.getInteger("http.port", 8091));
        Thread.currentThread().join();
    }

    public int getPort() {
        return fServer.getLocalPort();
    }

    /** The live document; lock on it while reading. */
    public JSONObject document() {
        return fDoc;
    }

    /** While busy, pings are answered "busy", as when a modal dialog is open on the host. */
    public void setBusy(boolean busy) {
        fBusy = busy;
    }

    public void stop() throws IOException {
        fHttp.stop(0);
        fServer.close();
        synchronized (fSockets) {
            for (Socket socket : fSockets) {
                socket.close();
            }
        }
    }

    private void acceptLoop() {
        while (!fServer.isClosed()) {
            try {
                Socket socket = fServer.accept();
                synchronized (fSockets) {
                    fSockets.add(socket);
                }
                Thread reader = new Thread(() -> serve(socket), "host-connection");
                reader.setDaemon(true);
                reader.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
             Writer out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8)) {
            String line;
            while ((line = in.readLine()) != null) {
                if (line.trim().isEmpty()) {
                    continue;
                }
                JSONObject request = (JSONObject) new JSONParser().parse(line);
                if ("Generic".equals(request.get("execute")) && "ping".equals(request.get("cmd")) && fBusy) {
                    Thread.sleep(500);
                }
                JSONObject reply;
                synchronized (fDoc) {
                    reply = answer(request);
                }
                if (request.get("requestID") != null) {
                    reply.put("requestID", request.get("requestID"));
                }
                out.write(reply.toJSONString() + "\r\n\r\n");
                out.flush();
            }
        } catch (IOException | ParseException | InterruptedException | ClassCastException e) {
            // The app closed the connection, or sent something that is not a request.
        }
    }

    /** How many requests of this kind the host has read. */
    public int requestCount(String execute) {
        synchronized (fDoc) {
            return fRequestCounts.getOrDefault(execute, 0);
        }
    }

    JSONObject answer(JSONObject request) {
        String execute = String.valueOf(request.get("execute"));
        fRequestCounts.merge(execute, 1, Integer::sum);
        String cmd = String.valueOf(request.get("cmd"));
        JSONObject reply = new JSONObject();
        JSONObject view = obj(fDoc, "view");
        switch (execute) {
            case "Generic":
                if ("ping".equals(cmd)) {
                    reply.put("res", fBusy ? "busy" : "ok");
                    return reply;
                }
                if ("fitp".equals(cmd) || "fito".equals(cmd)) {
                    view.put("fit", "fitp".equals(cmd) ? "page" : "objects");
                    resetZoomAndPan(view);
                }
                break;
            case "VersionCheck":
                return versionCheck(request);
            case "ListAllowedRemotes":
                reply.put("allowed_remotes", fDoc.get("allowed_remotes"));
                if (Boolean.TRUE.equals(fDoc.get("dev_environment"))) {
                    reply.put("errorCode", "-1");
                }
                return reply;
            case "LayersList":
            case "ViewportsList":
            case "LightsList":
            case "ClassesList":
                return listRequest(execute, cmd, request);
            case "CamerasList":
                if ("lst".equals(cmd)) {
                    reply.put("lst", fDoc.get("cameras"));
                    return reply;
                }
                if ("act".equals(cmd)) {
                    JSONObject camera = find("cameras", String.valueOf(request.get("name")));
                    if (camera == null) {
                        reply.put("res", "error");
                        return reply;
                    }
                    active().put("camera", camera.get("camera_name"));
                    view.put("camera", camera.get("camera_name"));
                    resetZoomAndPan(view);
                }
                break;
            case "SetView":
                view.put("standard_view", Long.parseLong(String.valueOf(request.get("mode"))));
                view.remove("camera");
                resetZoomAndPan(view);
                break;
            case "ZoomView":
                view.put("zoom", number(view.get("zoom")) * Double.parseDouble(String.valueOf(request.get("factor"))));
                break;
            case "PanView":
                panView(view, request);
                break;
            case "PressKey":
                view.put("last_key", cmd);
                if ("escape".equals(cmd)) {
                    view.put("tool", 0L);
                    fGesture.clear();
                }
                break;
            case "ChangeToolMode":
                String mode = String.valueOf(request.get("mode"));
                Object needed = obj(fDoc, "tool_versions").get(mode);
                if (needed != null && Long.parseLong(String.valueOf(fDoc.get("vw_version"))) < Long.parseLong(String.valueOf(needed))) {
                    reply.put("errorCode", "0");
                    reply.put("errorValue", String.valueOf(needed));
                    return reply;
                }
                view.put("tool", Long.parseLong(mode));
                break;
            case "ViewModeCheck":
                reply.put("the_mode", String.valueOf(theMode()));
                return reply;
            case "OpenUrl":
                fDoc.put("opened_url", request.get("url"));
                break;
            default:
                reply.put("res", "error");
                return reply;
        }
        reply.put("res", "ok");
        return reply;
    }

    private JSONObject versionCheck(JSONObject request) {
        JSONObject reply = new JSONObject();
        String[] own = String.valueOf(fDoc.get("version")).split("\\.");
        String[] keys = {"client_major_version", "client_minor_version", "client_micro_version"};
        boolean accepted = true;
        for (int i = 0; i < keys.length; i++) {
            accepted &= String.valueOf(request.get(keys[i])).equals(i < own.length ? own[i] : "0");
        }
        reply.put("server_accept_client", accepted);
        if (accepted) {
            reply.put("vw_version", String.valueOf(fDoc.get("vw_version")));
        } else {
            String[] parts = {"server_major_version", "server_minor_version", "server_micro_version"};
            for (int i = 0; i < parts.length; i++) {
                reply.put(parts[i], i < own.length ? own[i] : "0");
            }
        }
        return reply;
    }

    private JSONObject listRequest(String execute, String cmd, JSONObject request) {
        String listKey = "LayersList".equals(execute) ? execute + request.get("type") : execute;
        String list = LISTS.get(listKey);
        JSONObject reply = new JSONObject();
        if (list == null) {
            reply.put("res", "error");
            return reply;
        }
        JSONArray names = (JSONArray) request.get("names");
        switch (cmd) {
            case "lst":
            case "list":
            case "rlst":
                return listReply(listKey, list, !"rlst".equals(cmd));
            case "getAttr":
                return attributes(list, names);
            case "act":
            case "sel":
                activate(list, itemName(list, names.get(0)));
                break;
            case "setVis":
                String vis = String.valueOf(request.get("vis"));
                if (vis.matches("[012]")) {
                    for (Object name : names) {
                        JSONObject item = find(list, String.valueOf(name));
                        if (item != null && !vis.equals(item.get("vis"))) {
                            item.put("vis", vis);
                            touch(list, String.valueOf(name));
                        }
                    }
                }
                break;
            case "toggle":
                for (Object name : names) {
                    String hash = itemName(list, name);
                    JSONObject light = find(list, hash);
                    if (light != null) {
                        light.put("ison", "1".equals(light.get("ison")) ? "0" : "1");
                        touch(list, hash);
                    }
                }
                break;
            case "update":
                String viewport = itemName(list, names.get(0));
                JSONObject item = find(list, viewport);
                if (item != null) {
                    item.put("updates", number(item.get("updates")) + 1);
                    touch(list, viewport);
                }
                break;
            default:
                reply.put("res", "error");
                return reply;
        }
        reply.put("res", "ok");
        return reply;
    }

    private JSONObject listReply(String listKey, String list, boolean full) {
        LinkedHashMap<String, Integer> current = new LinkedHashMap<>();
        for (Object o : arr(list)) {
            String name = key(list, (JSONObject) o);
            current.put(name, fRevisions.getOrDefault(list + "/" + name, 0));
        }
        LinkedHashMap<String, Integer> base = fBase.getOrDefault(listKey, new LinkedHashMap<>());
        fBase.put(listKey, current);
        boolean classes = "classes".equals(list);
        JSONArray all = new JSONArray(), changed = new JSONArray(), deleted = new JSONArray();
        boolean membershipChanged = !new ArrayList<>(base.keySet()).equals(new ArrayList<>(current.keySet()));
        for (String name : current.keySet()) {
            if (full || (classes ? !base.containsKey(name) : membershipChanged)) {
                all.add(listEntry(list, name));
            }
            if (!full && base.containsKey(name) && current.get(name) > base.get(name)) {
                changed.add("lights".equals(list) ? hashEntry(name) : name);
            }
        }
        if (!full) {
            for (String name : base.keySet()) {
                if (!current.containsKey(name)) {
                    deleted.add(name);
                }
            }
        }
        JSONObject reply = new JSONObject();
        reply.put(classes ? "clsNms" : "allNms", all);
        reply.put("chgNms", changed);
        reply.put("delNms", deleted);
        reply.put("empty", current.isEmpty() && (full || membershipChanged));
        reply.put("act", activeName(list));
        return reply;
    }

    private Object listEntry(String list, String name) {
        if (!"lights".equals(list)) {
            return name;
        }
        JSONObject entry = hashEntry(name);
        entry.put("name", find(list, name).get("name"));
        return entry;
    }

    private static JSONObject hashEntry(String hash) {
        JSONObject entry = new JSONObject();
        entry.put("hash", hash);
        return entry;
    }

    private JSONObject attributes(String list, JSONArray names) {
        JSONObject reply = new JSONObject();
        for (Object name : names) {
            String key = itemName(list, name);
            JSONObject item = find(list, key);
            if (item == null) {
                JSONObject error = new JSONObject();
                error.put("errorCode", "-1");
                return error;
            }
            JSONObject attrs = new JSONObject(item);
            attrs.remove("name");
            attrs.remove("hash");
            if ("classes".equals(list)) {
                attrs.put("act", key.equals(active().get("class")) ? "1" : "0");
            }
            reply.put(key, attrs);
        }
        return reply;
    }

    private void activate(String list, String name) {
        JSONObject item = find(list, name);
        if (item == null) {
            return;
        }
        JSONObject active = active();
        switch (list) {
            case "design_layers":
            case "sheet_layers":
                active.put("layer", name);
                break;
            case "saved_views":
                active.put("saved_view", name);
                String layer = String.valueOf(item.get("activeLayer"));
                if (find("design_layers", layer) != null || find("sheet_layers", layer) != null) {
                    active.put("layer", layer);
                }
                if (item.get("activeClass") != null && find("classes", (String) item.get("activeClass")) != null) {
                    activateClass((String) item.get("activeClass"));
                }
                if (item.get("standard_view") != null) {
                    obj(fDoc, "view").put("standard_view", item.get("standard_view"));
                }
                break;
            case "viewports":
                active.put("viewport", name);
                break;
            case "lights":
                active.put("light", name);
                break;
            case "classes":
                activateClass(name);
                break;
        }
    }

    private void activateClass(String name) {
        Object previous = active().put("class", name);
        if (previous != null && !previous.equals(name)) {
            touch("classes", (String) previous);
            touch("classes", name);
        }
    }

    private void panView(JSONObject view, JSONObject request) {
        String mode = String.valueOf(request.get("mode"));
        double x = Double.parseDouble(String.valueOf(request.get("x")));
        double y = Double.parseDouble(String.valueOf(request.get("y")));
        String target = "0".equals(mode) ? "pan" : "3".equals(mode) ? "orbit" : "walk";
        if ("true".equals(request.get("begin"))) {
            fGesture.put("x", x);
            fGesture.put("y", y);
            fGesture.put("startX", number(view.get(target + "_x")));
            fGesture.put("startY", number(view.get(target + "_y")));
            view.put("navigation", target);
        } else if ("true".equals(request.get("end"))) {
            view.put("navigation", "none");
        } else if ("true".equals(request.get("offset")) && fGesture.containsKey("x")) {
            // Pan offsets count from the gesture's start; orbit and walk positions are absolute,
            // so their movement is the distance from where the gesture began.
            double dx = "0".equals(mode) ? x : x - fGesture.get("x");
            double dy = "0".equals(mode) ? y : y - fGesture.get("y");
            view.put(target + "_x", fGesture.get("startX") + dx);
            view.put(target + "_y", fGesture.get("startY") + dy);
        }
    }

    private static void resetZoomAndPan(JSONObject view) {
        view.put("zoom", 1.0);
        view.put("pan_x", 0.0);
        view.put("pan_y", 0.0);
    }

    /** 1 on a design layer, 3 on a guest design layer, 2 on a sheet layer. */
    private int theMode() {
        JSONObject layer = find("design_layers", String.valueOf(active().get("layer")));
        if (layer != null) {
            return "true".equals(layer.get("guest")) ? 3 : 1;
        }
        return 2;
    }

    private String activeName(String list) {
        Object name = active().get(Map.of("design_layers", "layer", "sheet_layers", "layer", "saved_views", "saved_view",
                "viewports", "viewport", "lights", "light", "classes", "class").get(list));
        return name == null ? "" : name.toString();
    }

    private void touch(String list, String name) {
        fRevisions.merge(list + "/" + name, 1, Integer::sum);
    }

    private JSONObject active() {
        return obj(fDoc, "active");
    }

    private JSONArray arr(String list) {
        return (JSONArray) fDoc.get(list);
    }

    /** The key an item is known by: the hash for lights, the camera name for cameras, else the name. */
    private static String key(String list, JSONObject item) {
        return String.valueOf(item.get("lights".equals(list) ? "hash" : "cameras".equals(list) ? "camera_name" : "name"));
    }

    /** A request names a light by an object with its hash, every other item by its name. */
    private static String itemName(String list, Object name) {
        return name instanceof JSONObject ? String.valueOf(((JSONObject) name).get("hash")) : String.valueOf(name);
    }

    public JSONObject find(String list, String name) {
        for (Object o : arr(list)) {
            if (key(list, (JSONObject) o).equals(name)) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    /** Marks an item as changed on the host side, so the app's next refresh reports it. */
    public void changed(String list, String name) {
        synchronized (fDoc) {
            touch(list, name);
        }
    }

    private static JSONObject obj(JSONObject parent, String key) {
        JSONObject child = (JSONObject) parent.get(key);
        if (child == null) {
            child = new JSONObject();
            parent.put(key, child);
        }
        return child;
    }

    private static double number(Object value) {
        return value == null ? 0 : Double.parseDouble(value.toString());
    }

    private String webDocument(String path, String query) {
        String base = "http://127.0.0.1:" + fHttp.getAddress().getPort();
        synchronized (fDoc) {
            if (path.equals("/api/latest")) {
                JSONObject latest = new JSONObject();
                latest.put("latest", fDoc.get("latest_app_version"));
                return latest.toJSONString();
            }
            if (path.equals("/help/versions.json")) {
                JSONObject versions = new JSONObject();
                for (Object version : (JSONArray) fDoc.get("help_versions")) {
                    versions.put(version, base + "/help/" + version + "/");
                }
                return versions.toJSONString();
            }
        }
        return "<html><body><h1>" + path + "</h1><p>" + (query == null ? "" : query.replace("<", "&lt;"))
                + "</p></body></html>";
    }
}
