/*
 * Stand-in for the Pusher service, because the real service can't be reached here. It speaks the
 * Pusher websocket protocol (version 7, as com.pusher:pusher-java-client uses it) for what the app
 * uses: connection with a socket id, ping/pong, subscribe/unsubscribe to public, private- and
 * presence- channels (auth checked against the HMAC the backend signs), presence member lists and
 * member_added/member_removed, client events (client-*) passed to the other subscribers, and server
 * events raised through trigger(). The transport is the Java-WebSocket library.
 */
package stubs.pusher;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

public final class PusherServer {
  /** App key and secret: the backend stand-in's, which hands out the key and signs channel auth. */
  public static final String KEY = stubs.backend.Backend.PUSHER_KEY;
  public static final String SECRET = stubs.backend.Backend.PUSHER_SECRET;

  private final Server server;
  private final CountDownLatch started = new CountDownLatch(1);
  private final AtomicInteger nextSocket = new AtomicInteger(1);
  /** socket id of each open connection */
  private final Map<WebSocket, String> sockets = new LinkedHashMap<>();
  /** channel -> its subscribers, each with its presence member (null on other channels) */
  private final Map<String, Map<WebSocket, JsonObject>> channels = new LinkedHashMap<>();

  private PusherServer(int port) {
    server = new Server(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
    server.setReuseAddr(true);
  }

  /** Starts a server on the port (0: a free one) and returns once it listens. */
  public static PusherServer start(int port) {
    PusherServer p = new PusherServer(port);
    p.server.start();
    try {
      p.started.await();
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
    return p;
  }

  public int port() {
    return server.getPort();
  }

  public void stop() {
    try {
      server.stop(1000);
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
  }

  /** Sends a server event to every subscriber of the channel. */
  public synchronized void trigger(String channel, String event, String jsonData) {
    Map<WebSocket, JsonObject> subs = channels.get(channel);
    if (subs == null) return;
    String msg = message(event, channel, jsonData, null);
    for (WebSocket ws : subs.keySet()) ws.send(msg);
  }

  /** Channel auth as the backend gives it: KEY:hex(HMAC-SHA256(SECRET, socket:channel[:data])). */
  public static String auth(String socketId, String channel, String channelData) {
    String text = socketId + ":" + channel + (channelData == null ? "" : ":" + channelData);
    try {
      Mac mac = Mac.getInstance("HmacSHA256");
      mac.init(new SecretKeySpec(SECRET.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
      StringBuilder hex = new StringBuilder();
      for (byte b : mac.doFinal(text.getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02x", b));
      return KEY + ":" + hex;
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  public static void main(String[] args) {
    PusherServer p = start(args.length > 0 ? Integer.parseInt(args[0]) : 6001);
    System.out.println("Pusher stand-in on ws://127.0.0.1:" + p.port() + "/app/" + KEY);
  }

  private static String message(String event, String channel, String data, String userId) {
    JsonObject o = new JsonObject();
    o.addProperty("event", event);
    if (channel != null) o.addProperty("channel", channel);
    o.addProperty("data", data);
    if (userId != null) o.addProperty("user_id", userId);
    return o.toString();
  }

  private static String text(JsonObject o, String name) {
    JsonElement e = o.get(name);
    return e == null || e.isJsonNull() ? null : e.getAsString();
  }

  private synchronized void opened(WebSocket ws, String path) {
    // The client connects to /app/<key>?protocol=7&...; another key is refused as Pusher does.
    if (path == null || !path.startsWith("/app/" + KEY + "?") && !path.equals("/app/" + KEY)) {
      ws.send(message("pusher:error", null, "{\"message\":\"App key not in this app\",\"code\":4001}", null));
      ws.close(4001, "App key not in this app");
      return;
    }
    String socketId = nextSocket.getAndIncrement() + "." + (100000 + (int) (Math.random() * 900000));
    sockets.put(ws, socketId);
    ws.send(message("pusher:connection_established", null,
        "{\"socket_id\":\"" + socketId + "\",\"activity_timeout\":120}", null));
  }

  private synchronized void received(WebSocket ws, String raw) {
    JsonObject msg = JsonParser.parseString(raw).getAsJsonObject();
    String event = text(msg, "event");
    JsonElement d = msg.get("data");
    if (event == null) return;
    if (event.equals("pusher:ping")) {
      ws.send(message("pusher:pong", null, "{}", null));
    } else if (event.equals("pusher:subscribe")) {
      subscribe(ws, d.isJsonPrimitive() ? JsonParser.parseString(d.getAsString()).getAsJsonObject() : d.getAsJsonObject());
    } else if (event.equals("pusher:unsubscribe")) {
      JsonObject data = d.isJsonPrimitive() ? JsonParser.parseString(d.getAsString()).getAsJsonObject() : d.getAsJsonObject();
      leave(ws, text(data, "channel"));
    } else if (event.startsWith("client-")) {
      String channel = text(msg, "channel");
      Map<WebSocket, JsonObject> subs = channel == null ? null : channels.get(channel);
      // Client events: only on private/presence channels the sender has joined; not echoed back.
      if (subs == null || !subs.containsKey(ws) || !(channel.startsWith("private-") || channel.startsWith("presence-"))) {
        ws.send(message("pusher:error", null, "{\"message\":\"Client event rejected\",\"code\":null}", null));
        return;
      }
      JsonObject member = subs.get(ws);
      String out = message(event, channel, d == null || d.isJsonNull() ? "{}" : d.isJsonPrimitive() ? d.getAsString() : d.toString(),
          member == null ? null : member.get("user_id").getAsString());
      for (WebSocket other : subs.keySet()) if (other != ws) other.send(out);
    }
  }

  private void subscribe(WebSocket ws, JsonObject data) {
    String channel = text(data, "channel");
    boolean presence = channel.startsWith("presence-");
    String channelData = text(data, "channel_data");
    if (presence || channel.startsWith("private-")) {
      String expected = auth(sockets.get(ws), channel, presence ? channelData : null);
      String given = text(data, "auth");
      if (given == null || !MessageDigest.isEqual(expected.getBytes(StandardCharsets.UTF_8), given.getBytes(StandardCharsets.UTF_8))
          || presence && channelData == null) {
        ws.send(message("pusher:subscription_error", channel,
            "{\"type\":\"AuthError\",\"error\":\"Invalid signature\",\"status\":401}", null));
        return;
      }
    }
    Map<WebSocket, JsonObject> subs = channels.computeIfAbsent(channel, c -> new LinkedHashMap<>());
    if (subs.containsKey(ws)) return;
    JsonObject member = null;
    if (presence) {
      JsonObject cd = JsonParser.parseString(channelData).getAsJsonObject();
      member = new JsonObject();
      member.addProperty("user_id", cd.get("user_id").getAsString());
      member.add("user_info", cd.has("user_info") ? cd.get("user_info") : JsonNull.INSTANCE);
      if (!hasUser(subs, member.get("user_id").getAsString())) {
        String added = message("pusher_internal:member_added", channel, member.toString(), null);
        for (WebSocket other : subs.keySet()) other.send(added);
      }
    }
    subs.put(ws, member);
    String reply = "{}";
    if (presence) {
      JsonArray ids = new JsonArray();
      JsonObject hash = new JsonObject();
      for (JsonObject m : subs.values()) {
        String id = m.get("user_id").getAsString();
        if (!hash.has(id)) ids.add(id);
        hash.add(id, m.get("user_info"));
      }
      JsonObject p = new JsonObject();
      p.add("ids", ids);
      p.add("hash", hash);
      p.addProperty("count", ids.size());
      JsonObject o = new JsonObject();
      o.add("presence", p);
      reply = o.toString();
    }
    ws.send(message("pusher_internal:subscription_succeeded", channel, reply, null));
  }

  private static boolean hasUser(Map<WebSocket, JsonObject> subs, String userId) {
    for (JsonObject m : subs.values()) if (m != null && m.get("user_id").getAsString().equals(userId)) return true;
    return false;
  }

  private void leave(WebSocket ws, String channel) {
    Map<WebSocket, JsonObject> subs = channel == null ? null : channels.get(channel);
    if (subs == null || !subs.containsKey(ws)) return;
    JsonObject member = subs.remove(ws);
    if (subs.isEmpty()) channels.remove(channel);
    // A member leaves the presence list when its user's last connection has gone.
    if (member != null && !hasUser(subs, member.get("user_id").getAsString())) {
      String removed = message("pusher_internal:member_removed", channel,
          "{\"user_id\":" + member.get("user_id") + "}", null);
      for (WebSocket other : subs.keySet()) other.send(removed);
    }
  }

  private synchronized void closed(WebSocket ws) {
    for (String channel : channels.keySet().toArray(new String[0])) leave(ws, channel);
    sockets.remove(ws);
  }

  private final class Server extends WebSocketServer {
    Server(InetSocketAddress address) {
      super(address);
    }

    @Override public void onStart() {
      started.countDown();
    }

    @Override public void onOpen(WebSocket ws, ClientHandshake handshake) {
      opened(ws, handshake.getResourceDescriptor());
    }

    @Override public void onMessage(WebSocket ws, String message) {
      try {
        received(ws, message);
      } catch (RuntimeException e) {
        ws.send(message("pusher:error", null, "{\"message\":\"Bad message\",\"code\":null}", null));
      }
    }

    @Override public void onClose(WebSocket ws, int code, String reason, boolean remote) {
      closed(ws);
    }

    @Override public void onError(WebSocket ws, Exception e) {
      if (ws == null) started.countDown(); // failed to bind: start() returns, port() tells
      System.err.println("PusherServer: " + e);
    }
  }
}
