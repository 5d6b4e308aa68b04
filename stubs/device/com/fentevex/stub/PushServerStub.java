// Stand-in for the app's push server (the BlueCam push service that com.camera.http.PushManager
// posts to): a small HTTP server on loopback that keeps the push registrations and sends a pushed
// alarm to the registered phones through the XG push stand-in.
package com.fentevex.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.tencent.android.tpush.XGPushManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PushServerStub {
    private static final String BASE = "/BlueCam/";

    /** One phone's registration: its push token and the cameras it wants alarms from. */
    private static class Registration {
        String token;
        final Set<String> cams = new LinkedHashSet<>();
    }

    /** Registrations by app name and phone deviceid. */
    private final Map<String, Registration> registrations = new LinkedHashMap<>();
    private HttpServer server;

    /** Starts answering on 127.0.0.1 at the port (0 takes a free one). */
    public synchronized void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(BASE + "push/appRegisterToken.do", new Handler() {
            @Override
            String answer(JSONObject req) throws JSONException {
                return register(req);
            }
        });
        server.createContext(BASE + "push/deleteCamera.do", new Handler() {
            @Override
            String answer(JSONObject req) throws JSONException {
                return deleteCamera(req);
            }
        });
        server.createContext(BASE + "push/pushMessage.do", new Handler() {
            @Override
            String answer(JSONObject req) throws JSONException {
                return pushMessage(req);
            }
        });
        server.start();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** Base address to give PushManager, e.g. http://127.0.0.1:8080/BlueCam/ */
    public synchronized String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + BASE;
    }

    /** Tokens of the phones registered for the camera. */
    public synchronized List<String> getTokens(String camid) {
        List<String> tokens = new ArrayList<>();
        for (Registration r : registrations.values()) {
            if (r.cams.contains(camid) && r.token != null) {
                tokens.add(r.token);
            }
        }
        return tokens;
    }

    /** camid is one ID or a list of them (comma separated or a JSON array). */
    private synchronized String register(JSONObject req) throws JSONException {
        String key = req.optString("appname") + "/" + req.getString("deviceid");
        Registration r = registrations.get(key);
        if (r == null) {
            r = new Registration();
            registrations.put(key, r);
        }
        r.token = req.getString("token");
        for (String cam : req.getString("camid").split("[\\[\\]\",\\s]+")) {
            if (!cam.isEmpty()) {
                r.cams.add(cam);
            }
        }
        return new JSONObject().put("code", 0).put("cams", r.cams.size()).toString();
    }

    private synchronized String deleteCamera(JSONObject req) throws JSONException {
        Registration r = registrations.get(req.optString("appname") + "/" + req.getString("deviceid"));
        boolean removed = r != null && r.cams.remove(req.getString("camid"));
        return new JSONObject().put("code", removed ? 0 : 1).toString();
    }

    /** Sends {"alarmtype","deviceid"} (deviceid being the camera) to every phone registered for camid. */
    private String pushMessage(JSONObject req) throws JSONException {
        String camid = req.getString("camid");
        String content = new JSONObject().put("alarmtype", req.getInt("alarmtype")).put("deviceid", camid).toString();
        int sent = 0;
        for (String token : getTokens(camid)) {
            if (XGPushManager.pushTextMessage(token, req.optString("devname"), content)) {
                sent++;
            }
        }
        return new JSONObject().put("code", 0).put("sent", sent).toString();
    }

    /** Reads the posted JSON and writes the answer; a body that is no usable JSON gets 400. */
    private abstract static class Handler implements HttpHandler {
        abstract String answer(JSONObject req) throws JSONException;

        @Override
        public void handle(HttpExchange exchange) throws IOException {
            int status = 200;
            String body;
            try {
                body = answer(new JSONObject(read(exchange.getRequestBody())));
            } catch (JSONException e) {
                status = 400;
                body = "{\"code\":1,\"msg\":" + JSONObject.quote(String.valueOf(e.getMessage())) + "}";
            }
            byte[] out = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
            exchange.sendResponseHeaders(status, out.length);
            OutputStream os = exchange.getResponseBody();
            os.write(out);
            os.close();
        }

        private static String read(InputStream in) throws IOException {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            int n;
            while ((n = in.read(b)) > 0) {
                buf.write(b, 0, n);
            }
            return buf.toString("UTF-8");
        }
    }
}
