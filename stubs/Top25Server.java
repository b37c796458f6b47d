/*
 * Top25Server - a stand-in for the game's online "National Top 25" service
 * (https://mobile.gamestudio.example/services/), for local play and tests. It is not part of the game.
 *
 * Run:  java stubs/Top25Server.java [port [keystore]]   (default 8125 and top25.p12 in the temp
 *       folder; listens on 127.0.0.1 only). A missing key store is made by keytool: a self-signed
 *       certificate for the game's host, password changeit.
 * Game: start MicroEmulator with -Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort=<port>,
 *       -Djavax.net.ssl.trustStore=<keystore> and -Djavax.net.ssl.trustStorePassword=changeit, so
 *       the requests keep the game's host name: each CONNECT to the port is piped to the TLS
 *       server, and the game checks its certificate.
 *
 * Protocol: always POST, body form-like but not URL-encoded; the command is the last
 * path segment (createAccount, login, reportStats, getLeaderBoard). Replies are one compact JSON
 * object in the subset HighScoreManager's JsonNode reads: no whitespace outside strings, no
 * true/false/null, no floats, scalars first, always "retc".
 * State (accounts, tokens, scores) is kept in memory only; new PINs are printed to stdout.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyStore;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.*;

public class Top25Server {
  static final int TABLES = 6;     // T-0 all-time teams, T-1 weekly teams, T-2..T-5 user bests

  static final class User {
    String name, pin, tok;
    long games;
    User(String name, String pin) { this.name = name; this.pin = pin; }
  }

  private final Map<String, User> users = new LinkedHashMap<>();
  private final Map<String, User> tokens = new HashMap<>();
  // "T-0"/"T-1": team -> points; "T-0u"/"T-1u": user -> points given; "T-2".."T-5": user -> best;
  // "chips": user -> chips
  private final Map<String, Map<String, Long>> scores = new HashMap<>();
  private LocalDate week = LocalDate.now().with(DayOfWeek.MONDAY);
  private final SecureRandom random = new SecureRandom();

  public static void main(String[] args) throws Exception {
    int port = args.length > 0 ? Integer.parseInt(args[0]) : 8125;
    String keys = args.length > 1 ? args[1] : new File(System.getProperty("java.io.tmpdir"), "top25.p12").getPath();
    Top25Server top25 = new Top25Server();
    HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
    server.setHttpsConfigurator(new HttpsConfigurator(tls(keys)));
    server.createContext("/", top25::handle);
    server.start();
    front(port, server.getAddress().getPort());
    System.out.println("Top25Server: listening on 127.0.0.1:" + port + ", certificate in " + keys);
  }

  /** The proxy port the game connects to; each connection is tunnelled to the TLS server. */
  public static ServerSocket front(int port, int target) throws IOException {
    ServerSocket front = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
    new Thread(() -> {
      for (;;) {
        try {
          Socket in = front.accept();
          new Thread(() -> tunnel(in, target)).start();
        } catch (IOException e) {
          return;
        }
      }
    }).start();
    return front;
  }

  /** The TLS keys for the game's host, from the key store; keytool makes a missing one. */
  public static SSLContext tls(String keys) throws Exception {
    char[] pass = "changeit".toCharArray();
    if (!new File(keys).exists()) {
      new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keystore", keys,
          "-storepass", "changeit", "-alias", "top25", "-keyalg", "RSA", "-validity", "3650",
          "-dname", "CN=mobile.gamestudio.example", "-ext", "SAN=dns:mobile.gamestudio.example")
          .inheritIO().start().waitFor();
    }
    KeyStore store = KeyStore.getInstance("PKCS12");
    try (InputStream in = new FileInputStream(keys)) {
      store.load(in, pass);
    }
    KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
    kmf.init(store, pass);
    SSLContext tls = SSLContext.getInstance("TLS");
    tls.init(kmf.getKeyManagers(), null, null);
    return tls;
  }

  /** One proxy connection: its CONNECT request is answered, then the bytes are piped both ways. */
  static void tunnel(Socket in, int target) {
    try (in; Socket out = new Socket(InetAddress.getByName("127.0.0.1"), target)) {
      InputStream from = in.getInputStream();
      for (int blank = 0, c; blank < 4 && (c = from.read()) >= 0;) {   // up to the empty line
        blank = c == '\r' || c == '\n' ? blank + 1 : 0;
      }
      in.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
      Thread up = new Thread(() -> {
        try {
          from.transferTo(out.getOutputStream());
          out.shutdownOutput();
        } catch (IOException e) {
        }
      });
      up.start();
      out.getInputStream().transferTo(in.getOutputStream());
    } catch (IOException e) {
    }
  }

  private void handle(HttpExchange ex) throws IOException {
    String path = ex.getRequestURI().getPath();
    String cmd = path.substring(path.lastIndexOf('/') + 1);
    String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
    String data = null;
    int d = body.indexOf("&data=");
    if (d >= 0) {                  // the JSON is not escaped ("Texas A&M"), so it runs to the end
      data = body.substring(d + 6).replace("%20", " ");
      body = body.substring(0, d);
    }
    Map<String, String> p = new HashMap<>();
    for (String kv : body.split("&")) {
      int e = kv.indexOf('=');
      if (e > 0) {
        p.put(kv.substring(0, e), kv.substring(e + 1));
      }
    }
    String reply;
    synchronized (this) {
      reply = switch (cmd) {
        case "createAccount" -> createAccount(p);
        case "login" -> login(p);
        case "reportStats" -> reportStats(p, data);
        case "getLeaderBoard" -> leaderBoard(p);
        default -> error(1, "Unknown command " + cmd);
      };
    }
    System.out.println(cmd + " -> " + (reply.length() > 100 ? reply.substring(0, 100) + "..." : reply));
    byte[] out = reply.getBytes(StandardCharsets.ISO_8859_1);
    ex.getResponseHeaders().set("Content-Type", "application/json");
    ex.sendResponseHeaders(200, out.length);
    try (OutputStream os = ex.getResponseBody()) {
      os.write(out);
    }
  }

  private String createAccount(Map<String, String> p) {
    String name = clean(p.get("un"));
    if (name.isEmpty()) {
      return error(1, "Please enter a user name.");
    }
    if (users.containsKey(name)) {
      return error(2, "The name " + name + " is taken.");
    }
    String pin = String.format("%04d", random.nextInt(10000));
    users.put(name, new User(name, pin));
    System.out.println("New account " + name + " (phone " + p.get("ph") + "): PIN " + pin);
    return "{\"retc\":0}";
  }

  private String login(Map<String, String> p) {
    User u = users.get(clean(p.get("un")));
    if (u == null) {           // 100 makes the client forget its stored account
      return error(100, "Unknown user. Please create an account.");
    }
    if (!u.pin.equals(p.get("pin"))) {
      return error(3, "Wrong PIN.");
    }
    tokens.remove(u.tok);
    u.tok = Long.toHexString(random.nextLong() | Long.MIN_VALUE);
    tokens.put(u.tok, u);
    return "{\"retc\":0,\"tok\":" + q(u.tok) + "}";
  }

  private String reportStats(Map<String, String> p, String data) {
    User u = tokens.get(p.get("tok"));
    if (u == null) {
      return error(100, "Please log in again.");
    }
    Map<?, ?> root;
    try {
      root = data == null ? Map.of() : (Map<?, ?>) new Json(data).value();
    }
    catch (RuntimeException e) {
      return error(1, "Bad stats data.");
    }
    newWeek();
    for (int t = 0; t < TABLES; t++) {
      if (!(root.get("T-" + t) instanceof Map<?, ?> tab) || !(tab.get("table") instanceof List<?> rows)) {
        continue;
      }
      String key = tab.get("key") instanceof String k ? k : "T-" + t + "-C-0";
      String group = tab.get("group") instanceof String g ? g : "T-" + t + "-C-1";
      for (Object row : rows) {
        if (!(row instanceof Map<?, ?> r) || !(r.get(key) instanceof List<?> values)) {
          continue;
        }
        List<?> teams = r.get(group) instanceof List<?> n ? n : List.of();
        for (int k = 0; k < values.size(); k++) {
          long v = num(values.get(k));
          if (v <= 0) {
            continue;
          }
          if (t < 2) {             // team points add up; names pair with values by position
            String team = k < teams.size() ? clean(String.valueOf(teams.get(k))) : "";
            if (!team.isEmpty()) {
              table("T-" + t).merge(team, v, Long::sum);
              table("T-" + t + "u").merge(u.name, v, Long::sum);
            }
          }
          else {                   // Most Points, Best Record, Most Wins, Most Titles: the user's best
            table("T-" + t).merge(u.name, v, Math::max);
          }
        }
      }
    }
    u.games += Math.max(0, num(p.get("ngame")));
    table("chips").merge(u.name, Math.max(0, num(p.get("chips"))), Long::sum);
    return "{\"retc\":0}";
  }

  private String leaderBoard(Map<String, String> p) {
    User u = tokens.get(p.get("tok"));
    if (u == null) {
      return error(100, "Please log in again.");
    }
    newWeek();
    int max = (int) Math.max(1, num(p.getOrDefault("maxtop", "25")));
    long all = 0, games = 0;
    for (long c : table("chips").values()) {
      all += c;
    }
    for (User o : users.values()) {
      games += o.games;
    }
    List<Map.Entry<String, Long>> top = sorted(table("T-0"));
    String hot = (top.isEmpty() ? "Welcome to the National Top 25!"
        : "No. 1: " + top.get(0).getKey() + ", " + top.get(0).getValue() + " points")
        + " - " + users.size() + " players, " + games + " games";
    StringBuilder sb = new StringBuilder("{\"retc\":0,\"hotc\":").append(q(hot))
        .append(",\"gchips\":").append(toInt(all))
        .append(",\"chips\":").append(toInt(table("chips").getOrDefault(u.name, 0L)))
        .append(",\"cn\":").append(users.size()).append(",\"cd\":").append(toInt(games));
    String wanted = p.getOrDefault("table", "T-0,T-1,T-2,T-3,T-4,T-5");
    for (String t : wanted.split(",")) {
      if (t.matches("T-[0-" + (TABLES - 1) + "]")) {
        boolean teams = t.equals("T-0") || t.equals("T-1");
        sb.append(',').append(tableJson(t, t + "-C-0", table(t), teams ? table(t + "u") : table(t), u.name, max));
      }
    }
    sb.append(',').append(tableJson("chipsleaders", "chips", table("chips"), table("chips"), u.name, max));
    return sb.append('}').toString();
  }

  /**
   * One table, best first, at most max rows; equal values share a rank. users/userrank count the
   * players in ranked (for team tables: those who gave the teams points). With no rows the table
   * array is left out, as JsonNode cannot read an empty array; the client skips such a table.
   */
  private static String tableJson(String name, String col, Map<String, Long> rows, Map<String, Long> players,
      String me, int max) {
    List<Map.Entry<String, Long>> list = sorted(rows);
    List<Map.Entry<String, Long>> ranked = sorted(players);
    int[] rank = ranks(list);
    int[] playerRank = ranks(ranked);
    int userRank = 0;
    for (int i = 0; i < ranked.size(); i++) {
      if (ranked.get(i).getKey().equals(me)) {
        userRank = playerRank[i];
      }
    }
    int n = Math.min(max, list.size());
    StringBuilder sb = new StringBuilder(q(name)).append(":{\"cols\":3,\"rows\":").append(n)
        .append(",\"users\":").append(ranked.size()).append(",\"userrank\":").append(userRank);
    if (n > 0) {
      StringJoiner r = new StringJoiner(",", "[{\"rank\":[", "]},");
      StringJoiner u = new StringJoiner(",", "{\"user\":[", "]},");
      StringJoiner v = new StringJoiner(",", "{" + q(col) + ":[", "]}]");
      for (int i = 0; i < n; i++) {
        r.add("" + rank[i]);
        u.add(q(list.get(i).getKey()));
        v.add("" + toInt(list.get(i).getValue()));
      }
      sb.append(",\"table\":").append(r).append(u).append(v);
    }
    return sb.append('}').toString();
  }

  private static List<Map.Entry<String, Long>> sorted(Map<String, Long> m) {
    List<Map.Entry<String, Long>> list = new ArrayList<>(m.entrySet());
    list.removeIf(e -> e.getValue() <= 0);
    list.sort(Map.Entry.<String, Long>comparingByValue().reversed().thenComparing(Map.Entry.comparingByKey()));
    return list;
  }

  private static int[] ranks(List<Map.Entry<String, Long>> list) {
    int[] rank = new int[list.size()];
    for (int i = 0; i < rank.length; i++) {
      boolean tie = i > 0 && list.get(i).getValue().equals(list.get(i - 1).getValue());
      rank[i] = tie ? rank[i - 1] : i + 1;
    }
    return rank;
  }

  private Map<String, Long> table(String name) {
    return scores.computeIfAbsent(name, k -> new HashMap<>());
  }

  /** The weekly table (T-1) starts over each Monday. */
  private void newWeek() {
    LocalDate now = LocalDate.now().with(DayOfWeek.MONDAY);
    if (!now.equals(week)) {
      week = now;
      table("T-1").clear();
      table("T-1u").clear();
    }
  }

  private static String error(int retc, String msg) {
    return "{\"retc\":" + retc + ",\"msg\":" + q(msg) + "}";
  }

  /** Printable ASCII without quote and backslash: JsonNode processes no escapes. */
  private static String clean(String s) {
    StringBuilder sb = new StringBuilder();
    for (char c : String.valueOf(s == null ? "" : s).toCharArray()) {
      if (c >= 32 && c < 127 && c != '"' && c != '\\') {
        sb.append(c);
      }
    }
    return sb.toString().trim();
  }

  /** A JSON string; never empty, as JsonNode fails on "". */
  private static String q(String s) {
    String c = clean(s);
    return "\"" + (c.isEmpty() ? "-" : c) + "\"";
  }

  private static int toInt(long v) {
    return (int) Math.min(v, Integer.MAX_VALUE);
  }

  private static long num(Object o) {
    try {
      return o instanceof Long l ? l : Long.parseLong(String.valueOf(o).trim());
    }
    catch (NumberFormatException e) {
      return 0;
    }
  }

  /** Reads the client's stats JSON: objects, arrays, strings and integers. */
  static final class Json {
    private final String s;
    private int i;

    Json(String s) { this.s = s; }

    Object value() {
      char c = next();
      if (c == '{' || c == '[') {
        Map<String, Object> map = new LinkedHashMap<>();
        List<Object> list = new ArrayList<>();
        char end = c == '{' ? '}' : ']';
        i++;
        if (next() == end) {
          i++;
        }
        else {
          do {
            if (c == '{') {
              String key = (String) value();
              expect(':');
              map.put(key, value());
            }
            else {
              list.add(value());
            }
          } while (take() == ',');
          if (s.charAt(i - 1) != end) {
            throw new IllegalArgumentException("expected " + end + " at " + i);
          }
        }
        return c == '{' ? map : list;
      }
      if (c == '"') {
        StringBuilder sb = new StringBuilder();
        for (i++; (c = s.charAt(i++)) != '"';) {
          sb.append(c);
        }
        return sb.toString();
      }
      int start = i;
      while (i < s.length() && "-0123456789".indexOf(s.charAt(i)) >= 0) {
        i++;
      }
      return Long.parseLong(s.substring(start, i));
    }

    private char next() {
      while (Character.isWhitespace(s.charAt(i))) {
        i++;
      }
      return s.charAt(i);
    }

    private char take() {
      next();
      return s.charAt(i++);
    }

    private void expect(char c) {
      if (take() != c) {
        throw new IllegalArgumentException("expected " + c + " at " + (i - 1));
      }
    }
  }
}
