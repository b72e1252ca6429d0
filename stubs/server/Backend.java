// Stands in for the app's backend: the in-memory state and the handler of every endpoint the app
// calls. Answers use the property names of the app's beans (Jackson on RestTemplate calls fails on
// unknown ones; Gson on Retrofit calls reads field names); internal entity keys start with "_".
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import server.ReplacementServer.Raw;
import server.ReplacementServer.Req;

import static server.ReplacementServer.j;

/**
 * Holds every entity as a Gson JsonObject in the lists below, and the constructor registers one
 * handler per endpoint on the ReplacementServer. Handlers read the request through Req and answer
 * with a JsonObject, a bare Integer, a Raw body or, for missing files, null. Keys starting with
 * "_" hold server-only data (passwords, login links, push ids, favourites, read markers), and the
 * views pass entities through clean() to strip them.
 */
class Backend {
    /**
     * Header that me() reads the access token from when the body sends no accessId.
     */
    static final String TOKEN = "TalraRel-Access-Token";
    /**
     * Size of each page that page() cuts. For example, startLimit 20 gives items 20 to 39 of the
     * filtered list.
     */
    static final int PAGE = 20;
    /**
     * Allocation states that count as finished. setStatus books sales entries on entering one of
     * them. The complete endpoint refuses allocations already in one. The v3 list hides finished
     * allocations that have a photo unless evidenceYn is Y.
     */
    static final List<String> DONE = List.of("AL108", "AL113", "AL114", "AL115");
    final ReplacementServer s;
    /**
     * Read once from /server/catalog.json: the version text, the common code lists keyed by parent
     * code, and the address tree.
     */
    final JsonObject catalog;
    /**
     * In-memory tables. find() and where() hand out the stored objects themselves, so a handler
     * that edits a found entity changes the stored one with no save step.
     */
    final List<JsonObject> accs = new ArrayList<>(), cars = new ArrayList<>(), tables = new ArrayList<>(),
            members = new ArrayList<>(), posts = new ArrayList<>(), replies = new ArrayList<>(), rooms = new ArrayList<>(),
            chats = new ArrayList<>(), orders = new ArrayList<>(), allocs = new ArrayList<>(), empties = new ArrayList<>(),
            perfs = new ArrayList<>(), notices = new ArrayList<>(), reports = new ArrayList<>(), locs = new ArrayList<>(),
            checks = new ArrayList<>(), invites = new ArrayList<>();
    /**
     * Uploaded bytes keyed by the name store() gave them. Sign and allocation uploads are moved
     * under a "sign/" or "allocation/" prefix.
     */
    final Map<String, byte[]> files = new HashMap<>();
    /**
     * Last number handed out by id(). One counter serves every kind of entity, so numbers do not
     * repeat across lists and the first one is 1001.
     */
    long seq = 1000;
    String version;
    /** The address-search page the app's WebViewActivity shows: sido, sigungu, dong from api/v1/address; the pick goes to AddressBridge.setAddress. */
    static final String ADDRESS_PAGE = """
            <!DOCTYPE html><html><head><meta charset="utf-8"><meta name="viewport" content="width=device-width,initial-scale=1"><title>주소 검색</title></head>
            <body style="margin:0;font-family:sans-serif"><div style="padding:8px"><button id="up" onclick="path.pop();load()">위로</button> <b id="path"></b>
            <input id="q" placeholder="검색" oninput="draw()" style="width:100%;margin-top:8px"></div><ul id="list" style="padding:0 8px;list-style:none"></ul><script>
            var path = [], names = [];
            function load() {
              var x = new XMLHttpRequest();
              x.open('GET', '/api/v1/address/' + path.map(encodeURIComponent).join('/'));
              x.onload = function () { var key = ['sidoName', 'sidoguName', 'dongName'][path.length]; names = (JSON.parse(x.responseText).data || []).map(function (a) { return a[key]; }); draw(); };
              x.send();
              document.getElementById('path').textContent = path.join(' ');
              document.getElementById('up').disabled = path.length == 0;
              document.getElementById('q').value = '';
            }
            function draw() {
              var list = document.getElementById('list'), q = document.getElementById('q').value.trim();
              list.innerHTML = '';
              names.filter(function (n) { return n.indexOf(q) >= 0; }).forEach(function (n) {
                var li = document.createElement('li');
                li.textContent = n;
                li.style.padding = '12px 0';
                li.onclick = function () { path.push(n); if (path.length == 3) AddressBridge.setAddress(path.join(' ')); else load(); };
                list.appendChild(li);
              });
            }
            load();
            </script></body></html>
            """;

    /**
     * Tab 0's table list (the app's WebViewFragment loads it at "/#tableList"): on LoadingWebViewClient's onInit
     * event the page asks for itself again with the user's accId; each of that user's tables and their newest posts
     * hand their JSON to the app's TableJsBridge, registered as AndroidBridge.
     */
    static final String TABLE_LIST_PAGE = """
            <!DOCTYPE html><html><head><meta charset="utf-8"><meta name="viewport" content="width=device-width,initial-scale=1"><title>테이블</title></head>
            <body style="margin:0;font-family:sans-serif"><ul style="padding:0 8px;list-style:none">%s</ul><script>
            window.addEventListener('onInit', function (e) {
              if (e.detail.accId != %s) location.replace('/?accId=' + encodeURIComponent(e.detail.accId) + '#tableList');
            });
            </script></body></html>
            """;

    interface A { Object on(Req r, JsonObject me) throws Exception; }

    Backend(ReplacementServer s) {
        this.s = s;
        // A missing resource leaves the stream null, so building the reader fails; the catch turns
        // that into an IllegalStateException naming the file.
        try (InputStream in = Backend.class.getResourceAsStream("/server/catalog.json")) {
            catalog = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception e) { throw new IllegalStateException("server/catalog.json not on the class path", e); }
        version = catalog.get("version").getAsString();
        // Runs after the catalog is loaded, because the handlers these register read catalog and
        // version when they answer.
        common(); accounts(); tablesAndPosts(); chat(); ordersAndAllocations(); others();
    }

    // ---------------------------------------------------------------- JSON and state helpers

    static JsonObject o(Object... kv) {
        JsonObject o = new JsonObject();
        // Takes alternating key and value arguments and leaves out any pair whose value is null,
        // so optional fields are omitted rather than sent as JSON null. For example, o("a", 1,
        // "b", null) gives {"a":1}. A trailing key with no value is ignored.
        for (int i = 0; i + 1 < kv.length; i += 2) if (kv[i + 1] != null) o.add((String) kv[i], j(kv[i + 1]));
        return o;
    }

    /**
     * The code travels in the body; handlers use 204 for nothing found, 401 for a refused caller
     * and negative numbers for input errors.
     */
    static JsonObject err(int code, String message) { return o("code", code, "message", message); }

    /**
     * The extra pairs are copied after code and message, so a pair named "code" would overwrite
     * the 200.
     */
    static JsonObject ok(Object... kv) { JsonObject r = o("code", 200, "message", "success"); o(kv).entrySet().forEach(e -> r.add(e.getKey(), e.getValue())); return r; }

    /** A list answer: code 200, or 204 when it is empty. */
    static JsonObject list(String key, Collection<JsonObject> items) {
        // The key is added in both cases, so an empty answer still carries an empty array under
        // it.
        JsonObject r = items.isEmpty() ? err(204, "no content") : ok();
        r.add(key, j(items));
        return r;
    }

    static JsonObject clean(JsonObject e) {
        // Works on a deep copy so the stored entity keeps its "_" keys. The key set is copied into
        // a list first because removing keys while streaming the live set would fail.
        JsonObject c = e.deepCopy();
        new ArrayList<>(c.keySet()).stream().filter(k -> k.startsWith("_")).forEach(c::remove);
        return c;
    }

    /**
     * Any value as text. A missing key or JSON null gives null, a primitive its plain form, and an
     * object or array its JSON text. This lets eq() match a stored number 1001 against request
     * text "1001".
     */
    static String str(JsonObject o, String k) { return o == null || !o.has(k) || o.get(k).isJsonNull() ? null : o.get(k).isJsonPrimitive() ? o.get(k).getAsString() : o.get(k).toString(); }

    /**
     * Parses through double and truncates, so "12.9" gives 12. A missing or non-numeric value
     * gives 0 instead of throwing.
     */
    static long num(JsonObject o, String k) { try { return (long) Double.parseDouble(str(o, k)); } catch (Exception e) { return 0; } }

    /**
     * A null wanted value never matches, even against a missing key. Otherwise both sides compare
     * as text, so eq(o, "tableNo", 1001L) matches a stored 1001 or "1001".
     */
    static boolean eq(JsonObject o, String k, Object v) { return v != null && String.valueOf(v).equals(str(o, k)); }

    static JsonObject find(List<JsonObject> l, String k, Object v) { for (JsonObject o : l) if (eq(o, k, v)) return o; return null; }

    static List<JsonObject> where(List<JsonObject> l, Predicate<JsonObject> p) { return l.stream().filter(p).collect(Collectors.toList()); }

    /**
     * Copies a slice clamped to the list: start 40 with size 20 on 45 items gives items 40 to 44,
     * and a start past the end gives an empty list. The copy is needed because subList is only a
     * view of the source list.
     */
    static List<JsonObject> page(List<JsonObject> l, long start, int size) { return new ArrayList<>(l.subList((int) Math.min(start, l.size()), (int) Math.min(start + size, l.size()))); }

    static <T> List<JsonObject> map(List<T> l, java.util.function.Function<T, JsonObject> f) { return l.stream().map(f).collect(Collectors.toList()); }

    /** A list value: a JSON array, or text holding one ("[a, b]", "12, 34"). */
    static JsonArray arr(JsonElement e) {
        if (e == null || e.isJsonNull()) return new JsonArray();
        // An array is returned as it is, not copied, so adding to the result changes the stored
        // array. Callers still store the result back, because text or a missing value yields a new
        // array.
        if (e.isJsonArray()) return e.getAsJsonArray();
        String t = e.getAsString().trim();
        if (t.isEmpty()) return new JsonArray();
        // Text without brackets is wrapped, so "12, 34" parses as [12, 34]. Gson's parser is
        // lenient here, so unquoted words such as a, b come back as strings.
        return JsonParser.parseString(t.startsWith("[") ? t : "[" + t + "]").getAsJsonArray();
    }

    /**
     * Trims each element, so numbers and quoted keys compare the same way as request text.
     */
    static List<String> strings(JsonArray a) { List<String> l = new ArrayList<>(); a.forEach(e -> l.add(e.getAsString().trim())); return l; }

    static String now(String fmt) { return new SimpleDateFormat(fmt).format(new Date()); }

    /**
     * Epoch millis as yyyyMMdd in the JVM's time zone. Text in this form sorts in date order,
     * which the from/to filters compare with compareTo.
     */
    static String day(long millis) { return new SimpleDateFormat("yyyyMMdd").format(new Date(millis)); }

    long id() { return ++seq; }

    /**
     * Display name of a code under parent code pCode in the catalog. An unknown parent or code
     * gives null, which addProperty stores as JSON null.
     */
    String codeName(String pCode, String code) {
        JsonArray l = catalog.getAsJsonObject("codes").getAsJsonArray(pCode);
        if (l != null) for (JsonElement c : l)
            if (eq(c.getAsJsonObject(), "code", code)) return str(c.getAsJsonObject(), "codeName");
        return null;
    }

    /**
     * Runs the handler only when me() finds the caller; otherwise the answer is code 401 and the
     * handler never sees a null me.
     */
    void route(String spec, A a) { s.on(spec, r -> { JsonObject me = me(r); return me == null ? err(401, "로그인이 필요합니다.") : a.on(r, me); }); }

    /** Same for answers the app reads as a bare Integer (1 = success, -1 = failure). */
    void routeInt(String spec, A a) { s.on(spec, r -> { JsonObject me = me(r); return me == null ? -1 : a.on(r, me); }); }

    /** The caller: by the access token (body accessId or the header) when one is sent, else by the key the call names. */
    JsonObject me(Req r) {
        // The token branch returns whatever it finds. A token that matches no account therefore
        // gives null even when a userKey or accId is also sent.
        String t = r.s("accessId");
        if (t == null) t = r.header(TOKEN);
        if (t != null) return find(accs, "accessId", t);
        // Both spellings of the key are accepted, userKey first.
        String k = r.s("userKey") != null ? r.s("userKey") : r.s("userkey");
        if (k != null) return find(accs, "userKey", k);
        String id = r.s("sendAccId") != null ? r.s("sendAccId") : r.s("accId");
        return id == null ? null : find(accs, "accId", id);
    }

    JsonObject acc(String userKey) { return find(accs, "userKey", userKey); }

    JsonObject accById(String accId) { return find(accs, "accId", accId); }

    /** An account as others see it (no access token). */
    JsonObject pub(JsonObject a) { JsonObject v = clean(a); v.remove("accessId"); return v; }

    JsonArray carsOf(JsonObject a) { JsonArray l = new JsonArray(); for (JsonObject c : cars) if (eq(c, "accId", str(a, "accId"))) l.add(clean(c)); return l; }

    /**
     * The caller's own view: unlike pub() it keeps accessId, and it lists the cars as carInfos.
     */
    JsonObject session(JsonObject a) { JsonObject v = clean(a); v.add("carInfos", carsOf(a)); return v; }

    JsonObject login(JsonObject a, Req r) {
        // A new random token on every login replaces the previous one, so an older token stops
        // matching in me().
        a.addProperty("accessId", UUID.randomUUID().toString());
        // The push registration id is kept as _push.
        if (r.s("registrationId") != null) a.addProperty("_push", r.s("registrationId"));
        return ok("accessId", str(a, "accessId"), "userSessionInfo", session(a));
    }

    JsonObject newAcc(String accId, String accNm, String profile) {
        long n = id();
        // userKey is "U" plus the sequence number (U1001 for the first account), and _no keeps the
        // bare number that the driver lists send as driverId.
        JsonObject a = o("accId", accId, "accNm", accNm, "userKey", "U" + n, "profile", profile == null ? "" : profile, "mobileNo", "", "_no", n);
        accs.add(a);
        return a;
    }

    JsonObject car(String carMgmtId) { return find(cars, "carMgmtId", carMgmtId); }

    void setDefaultCar(JsonObject a, JsonObject c) {
        a.addProperty("defaultCarMgmtId", str(c, "carMgmtId"));
        a.addProperty("defaultCarNo", str(c, "carNo"));
        // A leading "CP" is cut from the car's type code, so "CP12" is stored as "12"; other codes
        // pass unchanged.
        a.addProperty("defaultCarTypeCode", String.valueOf(str(c, "carTypCode")).replaceFirst("^CP", ""));
    }

    JsonObject table(Object tableNo) { return find(tables, "tableNo", tableNo); }

    /**
     * Matches any grade, including a join still waiting for approval; null when the user has no
     * row in the table.
     */
    JsonObject member(Object tableNo, String userKey) { for (JsonObject m : members) if (eq(m, "tableNo", tableNo) && eq(m, "userKey", userKey)) return m; return null; }

    String grade(Object tableNo, JsonObject a) { JsonObject m = member(tableNo, str(a, "userKey")); return m == null ? null : str(m, "grade"); }

    /**
     * Only UG101, the grade a table's creator gets, and UG102 may manage members, the table and
     * other users' posts.
     */
    boolean manager(Object tableNo, JsonObject a) { String g = grade(tableNo, a); return "UG101".equals(g) || "UG102".equals(g); }

    /** Joined members of a table (not the ones waiting for approval). */
    List<JsonObject> joined(Object tableNo) { return where(members, m -> eq(m, "tableNo", tableNo) && !eq(m, "grade", "UG104")); }

    /**
     * A member's public account view plus the membership grade as cdusergrade.
     */
    JsonObject memberView(JsonObject m) { JsonObject v = pub(acc(str(m, "userKey"))); v.addProperty("cdusergrade", str(m, "grade")); return v; }

    /** A table in the property names that Tables, TableDetail and Tablesv2 share. */
    JsonObject tableView(JsonObject t, JsonObject me) {
        JsonObject v = clean(t);
        // The table number is also copied under the lower-case name tableno, the spelling some
        // beans read.
        v.add("tableno", t.get("tableNo"));
        // Counts joined members only, so users still waiting are not included.
        v.addProperty("memberCount", joined(str(t, "tableNo")).size());
        String g = me == null ? null : grade(str(t, "tableNo"), me);
        // The caller's grade goes under both names and is left out for non-members.
        if (g != null) { v.addProperty("userGrade", g); v.addProperty("cdusergrade", g); }
        return v;
    }

    JsonObject postView(JsonObject p, JsonObject me) {
        JsonObject v = clean(p);
        JsonObject t = table(str(p, "tableNo")), author = acc(str(p, "userKey"));
        // Counted anew on each call from the replies list.
        v.addProperty("replyCount", where(replies, x -> eq(x, "tablePostNo", str(p, "tablePostNo"))).size());
        v.addProperty("isOwner", me != null && eq(p, "userKey", str(me, "userKey")));
        if (t != null) { v.addProperty("tableName", str(t, "tableName")); v.addProperty("memberCount", joined(str(t, "tableNo")).size()); }
        // The reader's grade in the post's table: the feed opens the table and the post with it.
        if (me != null && t != null) v.addProperty("tableUserGrade", grade(str(t, "tableNo"), me));
        return v;
    }

    void push(String userKey, Object... kv) { s.push(userKey, o(kv)); }

    /** Stores an uploaded file and returns the name the app puts after its image prefix. */
    String store(Object[] file, String kind) {
        String orig = String.valueOf(file[1]);
        // The name is kind, "_", a new number and the original extension, or ".jpg" when the
        // original name has no dot. For example, "photo.png" of kind "user" becomes something like
        // "user_1005.png". The file array holds the original name at index 1 and the bytes at
        // index 2.
        String name = kind + "_" + id() + (orig.contains(".") ? orig.substring(orig.lastIndexOf('.')) : ".jpg");
        files.put(name, (byte[]) file[2]);
        return name;
    }

    // ---------------------------------------------------------------- version, genuine-copy check, codes, addresses

    void common() {
        s.on("GET /app/v2/getVersion", r -> ok("versionNo", version));
        // The genuine-copy check: this server knows no genuine release hash, so every APK is a replica.
        s.on("GET /app/v2/check/replica", r -> ok("isReplica", true));
        s.on("POST /api/v1/common/code", r -> {
            // The parent code comes from pCode; an unknown or missing one gives an empty list.
            JsonArray all = catalog.getAsJsonObject("codes").getAsJsonArray(String.valueOf(r.s("pCode"))), codes = new JsonArray();
            // Codes marked useYn N are left out unless allData is Y.
            if (all != null) for (JsonElement c : all) if ("Y".equals(r.s("allData")) || !eq(c.getAsJsonObject(), "useYn", "N")) codes.add(c);
            // This answer sends its code as text, "204" when no code is left and "200" otherwise.
            return o("code", codes.size() == 0 ? "204" : "200", "message", "success", "pCode", r.s("pCode"), "codes", codes);
        });
        s.on("GET /api/v1/address/", r -> addresses(new String[0]));
        s.on("GET /api/v1/address/*", r -> addresses(r.p.toArray(new String[0])));
        s.on("GET /api/v1/address/*/*", r -> addresses(r.p.toArray(new String[0])));
        s.on("GET /address/search.html", r -> new Raw(ADDRESS_PAGE.getBytes(StandardCharsets.UTF_8), "text/html;charset=UTF-8"));
        // The same stored files are served under three path prefixes. An unknown name answers
        // null, and the type is PNG for ".png" names and JPEG for all others.
        for (String prefix : new String[]{"ExpressoUpload", "upload", "PostUpload"})
            s.on("GET /" + prefix + "/**", r -> files.containsKey(r.p.get(0)) ? new Raw(files.get(r.p.get(0)), r.p.get(0).endsWith(".png") ? "image/png" : "image/jpeg") : null);
    }

    /**
     * Walks the catalog's address tree one path segment per level: objects map a name to the next
     * level, and the last level is an array of names. For example, path ["A", "B"] yields
     * {sidoName: A, sidoguName: B, dongName: x} for each x under A then B.
     */
    JsonObject addresses(String[] path) {
        JsonElement level = catalog.get("addresses");
        for (String p : path) level = level.isJsonObject() ? level.getAsJsonObject().get(p) : null;
        // A single unknown name, or a name below the last level, ends at null and answers 204 with
        // an empty data list.
        if (level == null) return list("data", new ArrayList<>());
        String[] names = {"sidoName", "sidoguName", "dongName"};
        List<JsonObject> data = new ArrayList<>();
        // At an object level the names are its keys; at the last level they are the array's
        // elements.
        for (JsonElement e : level.isJsonObject() ? j(level.getAsJsonObject().keySet()).getAsJsonArray() : level.getAsJsonArray()) {
            JsonObject a = new JsonObject();
            for (int i = 0; i < path.length; i++) a.addProperty(names[i], path[i]);
            a.addProperty(names[path.length], e.getAsString());
            data.add(a);
        }
        return list("data", data);
    }

    // ---------------------------------------------------------------- accounts, login, cars, user info

    void accounts() {
        // isExist is true when the accId is already taken.
        s.on("GET /app/v2/account/join/check/*", r -> ok("isExist", accById(r.p.get(0)) != null));
        s.on("POST /app/v2/account/join", r -> {
            // A blank accId or a missing pwd is refused with -100, and a taken accId with 203.
            if (r.s("accId") == null || r.s("accId").trim().isEmpty() || r.s("pwd") == null) return err(-100, "아이디와 비밀번호를 입력해주세요.");
            if (accById(r.s("accId")) != null) return err(203, "이미 사용중인 아이디입니다.");
            JsonObject a = newAcc(r.s("accId"), r.s("accNm"), null);
            a.addProperty("_pwd", r.s("pwd"));
            return ok("sendAccId", str(a, "accId"), "userKey", str(a, "userKey"));
        });
        // The Kakao id arrives as accId and is kept as _kakao. A second signup with the same id
        // answers 203 with the existing account instead of making another.
        s.on("POST /app/regist/kakako", r -> {
            if (r.s("accNm") == null || r.s("accNm").trim().isEmpty()) return err(-6, "사용할 수 없는 이름입니다.");
            JsonObject a = find(accs, "_kakao", r.s("accId"));
            if (a != null) return o("code", 203, "message", "이미 가입된 계정입니다.", "accId", str(a, "accId"), "userKey", str(a, "userKey"));
            a = newAcc(r.s("accId"), r.s("accNm"), r.s("profile"));
            a.addProperty("_kakao", r.s("accId"));
            return o("code", 200, "message", "success", "accId", str(a, "accId"), "accNm", str(a, "accNm"), "userKey", str(a, "userKey"));
        });
        s.on("POST /app/v2/login/userKey", r -> {
            JsonObject a = acc(r.s("userKey"));
            return a == null ? err(401, "등록되지 않은 사용자입니다.") : login(a, r);
        });
        s.on("POST /app/v2/login/a", r -> {
            JsonObject a;
            String idToken = r.s("idTokenString");
            // loginType 2 looks the Kakao id up in _kakao. loginType 3 treats idTokenString as a
            // Google ID token. Any other type is a password login.
            if (r.l("loginType") == 2) a = find(accs, "_kakao", idToken);
            else if (r.l("loginType") == 3 && idToken != null) {
                JsonObject claims = jwtClaims(idToken);
                // A token that yields no sub claim (including one jwtClaims cannot read) is itself
                // used as the account key.
                String sub = claims.has("sub") ? str(claims, "sub") : idToken;
                a = find(accs, "_google", sub);
                if (a == null) {
                    // A first Google login creates the account, with accId taken from the email
                    // claim or "google_" plus sub.
                    a = newAcc(claims.has("email") ? str(claims, "email") : "google_" + sub, claims.has("name") ? str(claims, "name") : "", str(claims, "picture"));
                    a.addProperty("_google", sub);
                }
            } else {
                a = accById(r.s("accId"));
                String pwd = String.valueOf(r.s("pwd"));
                // The password matches when _pwd equals it as sent or in Base64. For example, a
                // sent "abc" also matches a stored "YWJj".
                if (a != null && !eq(a, "_pwd", pwd) && !eq(a, "_pwd", Base64.getEncoder().encodeToString(pwd.getBytes(StandardCharsets.UTF_8)))) a = null;
            }
            return a == null ? err(401, "로그인 정보가 올바르지 않습니다.") : login(a, r);
        });
        // Removing the token signs the caller out of me(); the app reads the bare 1.
        routeInt("POST /app/logout", (r, me) -> { me.remove("accessId"); return 1; });
        route("POST /app/account/updateSmartPhoneKey", (r, me) -> { me.addProperty("_push", r.s("smartPhoneKey")); return ok(); });
        route("POST /app/getUserInfo", (r, me) -> {
            // Without searchUserKey the caller's own profile is returned.
            JsonObject a = acc(r.s("searchUserKey") != null ? r.s("searchUserKey") : str(me, "userKey"));
            if (a == null) return err(204, "사용자가 없습니다.");
            JsonObject v = pub(a);
            String accId = str(a, "accId");
            // favorite tells whether the caller's _fav list holds this user's key.
            v.addProperty("favorite", arr(me.get("_fav")).contains(j(str(a, "userKey"))));
            // sendCount counts the allocations the user ordered, recvCount those given to him as
            // driver, and moveCount those he passed on to another driver.
            v.addProperty("sendCount", where(allocs, x -> eq(x, "accId", accId)).size());
            v.addProperty("recvCount", where(allocs, x -> eq(x, "driverId", accId)).size());
            v.addProperty("moveCount", where(allocs, x -> eq(x, "_from", accId)).size());
            return ok("userInfo", v, "carInfos", carsOf(a));
        });
        routeInt("POST /app/favoriteUserAdd", (r, me) -> {
            JsonArray fav = arr(me.get("_fav"));
            // -3 when the key names no account. A key already in the list is not added twice.
            if (acc(r.s("favoriteUserKey")) == null) return -3;
            if (!fav.contains(j(r.s("favoriteUserKey")))) fav.add(r.s("favoriteUserKey"));
            // Stored back because arr() gives a new array when _fav was missing.
            me.add("_fav", fav);
            return 1;
        });
        routeInt("POST /app/favoriteUserDelete", (r, me) -> { JsonArray fav = arr(me.get("_fav")); fav.remove(j(r.s("favoriteUserKey"))); me.add("_fav", fav); return 1; });

        route("POST /app/v2/account/extra/carrier", (r, me) -> {
            String carNo = r.s("carNo");
            if (carNo == null || carNo.trim().isEmpty()) return err(-100, "차량번호를 입력해주세요.");
            // The same car number twice for one account is refused; other accounts may hold the
            // same number.
            for (JsonObject c : cars) if (eq(c, "accId", str(me, "accId")) && eq(c, "carNo", carNo)) return err(-100, "이미 등록된 차량입니다.");
            if (r.s("phoneNo") != null) me.addProperty("mobileNo", r.s("phoneNo"));
            // isDefaultCar also makes the new car the account's default.
            JsonObject c = addCar(me, o("carNo", carNo, "carTypCode", r.s("carTypeCode"), "carTnng", r.s("carTnng"), "ownrNm", r.s("carOwnrNm")), r.yes("isDefaultCar"));
            return ok("data", clean(c));
        });
        route("POST /app/v2/account/extra/car", (r, me) -> {
            JsonObject c = car(r.s("carMgmtId"));
            if (c == null || !eq(c, "accId", str(me, "accId"))) return err(-100, "등록되지 않은 차량입니다.");
            // Pairs of request name and stored name; only the fields sent are changed. For
            // example, carMaker is stored as carMnfctrnFCMpny.
            String[][] fields = {{"carYearModel", "carModel"}, {"carMaker", "carMnfctrnFCMpny"}, {"carCondition", "carStatus"}, {"carTestDay", "carExamDay"},
                    {"insuranceType", "insrncTyp"}, {"insuranceValidDay", "insrncEffctvDay"}, {"insurancePayDay", "insrncPayDay"}, {"memo", "extra"}};
            for (String[] f : fields) if (r.s(f[0]) != null) c.addProperty(f[1], r.s(f[0]));
            return ok("data", clean(c));
        });
        route("POST /app/basicInfo/saveCar", (r, me) -> {
            if (r.s("carNo") == null) return err(-100, "차량번호를 입력해주세요.");
            JsonObject c = new JsonObject();
            for (String k : "carTypCode carKind carStatus extra ownrNm carNo carModel carMnfctrnFCMpny carRegistNo carTnng carExamDay insrncAmt insrncTyp insrncEffctvDay insrncPayDay idCardNo".split(" "))
                if (r.s(k) != null) c.add(k, k.equals("insrncAmt") ? j(r.l(k)) : j(r.s(k)));
            return ok("data", clean(addCar(me, c, false)));
        });
        route("POST /app/v2/account/car/*", (r, me) -> { JsonObject c = car(r.p.get(0)); return c == null ? err(204, "등록되지 않은 차량입니다.") : ok("data", clean(c)); });
    }

    /**
     * carMgmtId and carId get the same new number as text. The two empty arrays are what car
     * uploads later append file names and indexes to.
     */
    JsonObject addCar(JsonObject a, JsonObject c, boolean makeDefault) {
        long n = id();
        c.addProperty("carMgmtId", String.valueOf(n));
        c.addProperty("carId", String.valueOf(n));
        c.addProperty("accId", str(a, "accId"));
        c.addProperty("userKey", str(a, "userKey"));
        c.addProperty("rgstrDt", now("yyyy-MM-dd"));
        c.add("carProfilesString", new JsonArray());
        c.add("carProfileIndexs", new JsonArray());
        cars.add(c);
        if (makeDefault) setDefaultCar(a, c);
        return c;
    }

    static JsonObject jwtClaims(String token) {
        // Decodes the second dot-separated part of a JWT as base64url JSON. Any token that cannot
        // be split, decoded or parsed gives an empty object.
        try { return JsonParser.parseString(new String(Base64.getUrlDecoder().decode(token.split("\\.")[1]), StandardCharsets.UTF_8)).getAsJsonObject(); }
        catch (RuntimeException e) { return new JsonObject(); }
    }

    // ---------------------------------------------------------------- tables, members, posts, replies

    void tablesAndPosts() {
        route("POST /app/join/table/createTable", (r, me) -> {
            if (r.s("tableName") == null || r.s("tableName").trim().isEmpty()) return err(-100, "테이블 이름을 입력해주세요.");
            // isOpen defaults to "N" when not sent.
            JsonObject t = o("tableNo", id(), "tableName", r.s("tableName"), "isOpen", r.s("isOpen") == null ? "N" : r.s("isOpen"),
                    "profile", r.s("profile") == null ? "" : r.s("profile"), "interduce", r.s("interduce") == null ? "" : r.s("interduce"),
                    "createDate", now("yyyy-MM-dd HH:mm:ss"), "_owner", str(me, "accId"));
            tables.add(t);
            // The creator becomes the table's UG101 member.
            members.add(o("tableNo", t.get("tableNo"), "userKey", str(me, "userKey"), "grade", "UG101", "createDate", now("yyyy-MM-dd HH:mm:ss")));
            return ok("tabledetail", tableView(t, me));
        });
        route("POST /app/join/table/getDetailTableInfo", (r, me) -> {
            JsonObject t = table(r.s("tableNo"));
            if (t == null) return err(204, "테이블이 없습니다.");
            JsonObject v = tableView(t, me);
            List<JsonObject> ps = tablePosts(str(t, "tableNo"));
            // The table's notices come first, then the first page of its other posts, each group
            // newest first because tablePosts sorts them.
            List<JsonObject> boards = where(ps, p -> p.get("isNotice").getAsBoolean());
            boards.addAll(page(where(ps, p -> !p.get("isNotice").getAsBoolean()), 0, PAGE));
            v.add("boards", j(map(boards, p -> postView(p, me))));
            return ok("tabledetail", v);
        });
        route("POST /join/table/getTableInfo", (r, me) -> {
            List<JsonObject> l = new ArrayList<>();
            // Every membership row counts, so tables the user is still waiting to join are listed
            // too.
            for (JsonObject m : where(members, m -> eq(m, "userKey", str(me, "userKey")))) {
                JsonObject v = tableView(table(str(m, "tableNo")), me);
                v.add("tablename", v.get("tableName"));
                l.add(v);
            }
            return ok("tableList", l);
        });
        // The table list page for the accId in the query. A missing or unknown accId gives the
        // empty page, whose script reloads with the accId the app reports.
        s.on("GET /", r -> new Raw(tableListPage(accById(r.s("accId"))).getBytes(StandardCharsets.UTF_8), "text/html;charset=UTF-8"));
        route("POST /app/basicInfo/saveDriver", (r, me) -> {
            JsonObject t = table(r.s("tableNo"));
            if (t == null) return err(204, "테이블이 없습니다.");
            // A second request to the same table is refused whether the first was accepted or is
            // still waiting.
            if (member(str(t, "tableNo"), str(me, "userKey")) != null) return err(401, "이미 가입했거나 가입 승인 대기중인 테이블입니다.");
            if (str(me, "defaultCarMgmtId") == null) return err(401, "기본 차량을 먼저 등록해주세요.");
            // An open table joins the user at once as UG105 and tells the other members. A closed
            // table leaves him in UG104 until a manager accepts.
            boolean open = eq(t, "isOpen", "Y");
            JsonObject m = o("tableNo", t.get("tableNo"), "userKey", str(me, "userKey"), "grade", open ? "UG105" : "UG104", "memberType", r.s("memberType"),
                    "partnersType", r.s("partnersType"), "customerTableNo", r.s("customerTableNo"), "carMgmtId", str(me, "defaultCarMgmtId"), "createDate", now("yyyy-MM-dd HH:mm:ss"));
            members.add(m);
            if (open) joinedPush(t, me);
            return ok("tabledetail", tableView(t, me));
        });
        route("POST /app/table/leaveTable", (r, me) -> {
            JsonObject m = member(r.s("tableNo"), str(me, "userKey"));
            if (m == null) return err(204, "가입하지 않은 테이블입니다.");
            // The UG101 member cannot leave.
            if (eq(m, "grade", "UG101")) return err(401, "테이블 마스터는 탈퇴할 수 없습니다.");
            members.remove(m);
            return ok();
        });
        route("POST /app/table/forcedWithdrawal", (r, me) -> {
            JsonObject m = member(r.s("tableNo"), r.s("userKey"));
            // The caller's right is checked before the target, and the UG101 member cannot be
            // removed.
            if (!manager(r.s("tableNo"), me)) return err(401, "권한이 없습니다.");
            if (m == null || eq(m, "grade", "UG101")) return err(204, "탈퇴시킬 멤버가 없습니다.");
            members.remove(m);
            return ok();
        });
        route("POST /app/table/getTableStandbyUserList", (r, me) -> list("data", map(where(members, m -> eq(m, "tableNo", r.s("tableNo")) && eq(m, "grade", "UG104")), this::memberView)));
        route("POST /app/table/acceptTableMember", (r, me) -> {
            if (!manager(r.s("tableNo"), me)) return err(401, "권한이 없습니다.");
            JsonObject t = table(r.s("tableNo"));
            for (String k : strings(r.list("userKeys"))) {
                JsonObject m = member(r.s("tableNo"), k);
                // Only rows still waiting change. memberType DRIVER gives UG105, anything else
                // UG103, and each accepted user's joining is pushed to the other members.
                if (m == null || !eq(m, "grade", "UG104")) continue;
                m.addProperty("grade", "DRIVER".equals(r.s("memberType")) ? "UG105" : "UG103");
                if (r.s("partnersType") != null) m.addProperty("partnersType", r.s("partnersType"));
                joinedPush(t, acc(k));
            }
            return ok();
        });
        route("POST /app/table/rejectTableMember", (r, me) -> {
            if (!manager(r.s("tableNo"), me)) return err(401, "권한이 없습니다.");
            JsonObject t = table(r.s("tableNo"));
            for (String k : strings(r.list("userKeys"))) {
                JsonObject m = member(r.s("tableNo"), k);
                if (m == null || !eq(m, "grade", "UG104")) continue;
                // A rejected row is deleted, and that user is told by push 13 with the table name.
                members.remove(m);
                push(k, "contentType", 13, "msg", str(t, "tableName"), "tableName", str(t, "tableName"));
            }
            return ok();
        });
        route("POST /app/table/getTableMemberList", (r, me) -> {
            // An empty word matches every member. The field searched defaults to accNm.
            String word = r.s("keyWord") == null ? "" : r.s("keyWord"), field = r.s("keyCode") == null ? "accNm" : r.s("keyCode");
            List<JsonObject> l = map(joined(r.s("tableNo")), this::memberView);
            l = where(l, a -> String.valueOf(str(a, field)).contains(word));
            JsonArray sort = r.list("sort");
            // Descending order is used only when the first sort entry is an object with direction
            // DESC. The order is by name whichever field was searched.
            boolean desc = sort.size() > 0 && sort.get(0).isJsonObject() && eq(sort.get(0).getAsJsonObject(), "direction", "DESC");
            l.sort((a, b) -> (desc ? -1 : 1) * String.valueOf(str(a, "accNm")).compareTo(String.valueOf(str(b, "accNm"))));
            return list("data", l);
        });
        route("POST /app/table/updateTable", (r, me) -> {
            JsonObject t = table(r.s("tableNo"));
            if (t == null || !manager(r.s("tableNo"), me)) return err(401, "권한이 없습니다.");
            // Only name, introduction and isOpen can change, each only when sent.
            for (String k : new String[]{"tableName", "interduce", "isOpen"}) if (r.s(k) != null) t.addProperty(k, r.s(k));
            return ok();
        });
        s.on("GET /extension/invite.html", r -> {
            // The invitation page: code = Base64 of "userKey$accNm$tableNo$tableName$carType$carNo".
            String[] f = new String(Base64.getDecoder().decode(String.valueOf(r.s("code")).trim().replace(' ', '+')), StandardCharsets.UTF_8).split("\\$");
            // A code with fewer than six fields records nothing. The invite waits until the owner
            // of that car number asks for it.
            if (f.length >= 6) invites.add(o("tableNo", f[2], "carType", f[4], "carNo", f[5].trim(), "inviteUserKey", f[0]));
            return new Raw("<html><body>invited</body></html>".getBytes(StandardCharsets.UTF_8), "text/html;charset=UTF-8");
        });
        route("GET /app/invitation", (r, me) -> {
            JsonArray mine = carsOf(me);
            for (JsonObject inv : invites)
                for (JsonElement c : mine)
                    if (eq(inv, "carNo", str(c.getAsJsonObject(), "carNo")) && table(str(inv, "tableNo")) != null) {
                        // The invite is removed so it is handed out once. Returning right after
                        // the removal keeps the loop from going on over the changed list.
                        invites.remove(inv);
                        JsonObject v = tableView(table(str(inv, "tableNo")), me);
                        v.addProperty("carNo", str(inv, "carNo"));
                        v.addProperty("carType", str(inv, "carType"));
                        v.addProperty("inviteUserKey", str(inv, "inviteUserKey"));
                        return ok("data", v);
                    }
            return err(204, "초대가 없습니다.");
        });
        route("GET /app/table/assign/check", (r, me) -> {
            List<JsonObject> l = new ArrayList<>();
            // Driver memberships whose stored carMgmtId no longer names a car are listed with the
            // table, the caller's _no as driverId and the old car id.
            for (JsonObject m : where(members, m -> eq(m, "userKey", str(me, "userKey")) && eq(m, "grade", "UG105")))
                if (car(str(m, "carMgmtId")) == null) {
                    JsonObject t = table(str(m, "tableNo"));
                    l.add(o("tableno", num(t, "tableNo"), "tablename", str(t, "tableName"), "driverId", num(me, "_no"), "carId", num(m, "carMgmtId"), "driverAccId", str(me, "accId")));
                }
            return ok("data", l);
        });
        route("GET /app/table/drivers", (r, me) -> list("data", drivers(r.s("tableNo"), null)));
        // Leaves out the accId given and the caller himself.
        route("GET /app/table/drivers/delivery", (r, me) -> list("data", where(drivers(r.s("tableNo"), r.s("accId")), d -> !eq(d, "driverAccId", str(me, "accId")))));

        route("POST /app/table/saveTablePost", (r, me) -> {
            JsonObject t = table(r.s("tableNo"));
            String g = t == null ? null : grade(str(t, "tableNo"), me);
            // Non-members and the grades UG104 and UG106 may not post.
            if (g == null || g.equals("UG104") || g.equals("UG106")) return err(401, "글을 쓸 권한이 없습니다.");
            // createDate is epoch millis as text, and carTypCode comes from the author's default
            // car when he has one.
            JsonObject p = o("tablePostNo", id(), "tableNo", t.get("tableNo"), "userKey", str(me, "userKey"), "userName", str(me, "accNm"), "userProfile", str(me, "profile"),
                    "accId", str(me, "accId"), "carNo", str(me, "defaultCarNo"), "carTypCode", car(str(me, "defaultCarMgmtId")) == null ? null : str(car(str(me, "defaultCarMgmtId")), "carTypCode"),
                    "isNotice", false, "createDate", String.valueOf(System.currentTimeMillis()), "viewCount", 0, "likeCount", 0, "postMessages", messages(r.list("postMessagesString"), new JsonArray()));
            posts.add(p);
            return ok("data", postView(p, me));
        });
        route("POST /app/table/updateTablePost", (r, me) -> {
            JsonObject p = find(posts, "tablePostNo", r.s("tablePostNo"));
            if (p == null) return err(204, "게시글이 없습니다.");
            // Only the author or a manager of the post's table may edit.
            if (!eq(p, "userKey", str(me, "userKey")) && !manager(str(p, "tableNo"), me)) return err(401, "권한이 없습니다.");
            if (r.s("isNotice") != null) p.addProperty("isNotice", r.yes("isNotice"));
            JsonArray msgs = r.list("postMessagesString");
            // An empty block list leaves the post's blocks as they were.
            if (msgs.size() > 0) p.add("postMessages", messages(msgs, p.getAsJsonArray("postMessages")));
            return ok("data", postView(p, me));
        });
        route("POST /app/table/deleteTablePost", (r, me) -> {
            JsonObject p = find(posts, "tablePostNo", r.s("tablePostNo"));
            if (p == null) return err(204, "게시글이 없습니다.");
            if (!eq(p, "userKey", str(me, "userKey")) && !manager(str(p, "tableNo"), me)) return err(401, "권한이 없습니다.");
            posts.remove(p);
            // The post's replies are deleted with it.
            replies.removeIf(x -> eq(x, "tablePostNo", str(p, "tablePostNo")));
            return ok();
        });
        route("POST /app/table/getPostDetail", (r, me) -> {
            JsonObject p = find(posts, "tablePostNo", r.s("postNo"));
            if (p == null) return err(204, "게시글이 없습니다.");
            // Each detail read adds one view.
            p.addProperty("viewCount", num(p, "viewCount") + 1);
            return ok("data", postView(p, me));
        });
        route("POST /app/table/getTableDetailList", (r, me) -> list("data", map(page(where(tablePosts(r.s("tableNo")), p -> !p.get("isNotice").getAsBoolean()), r.l("startLimit"), PAGE), p -> postView(p, me))));
        route("POST /app/table/getTableNoticeList", (r, me) -> list("data", map(page(where(tablePosts(r.s("tableNo")), p -> p.get("isNotice").getAsBoolean()), r.l("startLimit"), PAGE), p -> postView(p, me))));
        route("POST /app/table/getTablePostList", (r, me) -> {
            String word = r.s("searchWord");
            // A feed over every table where the caller has a grade other than UG104.
            List<JsonObject> l = where(posts, p -> { String g = grade(str(p, "tableNo"), me); return g != null && !g.equals("UG104"); });
            // "AllPosts" means no filter. The word is searched in the blocks' JSON text, so it can
            // also match key names such as "content".
            if (word != null && !word.equals("AllPosts")) l = where(l, p -> p.get("postMessages").toString().contains(word));
            l.sort((a, b) -> Long.compare(num(b, "tablePostNo"), num(a, "tablePostNo")));
            return list("data", map(page(l, r.l("startLimit"), PAGE), p -> postView(p, me)));
        });
        route("POST /app/table/savePostReply", (r, me) -> {
            if (find(posts, "tablePostNo", r.s("tablePostNo")) == null) return err(204, "게시글이 없습니다.");
            // tablePostNo is stored as a number, so replies match posts through eq's text
            // comparison.
            JsonObject x = o("postReplyNo", id(), "tablePostNo", r.l("tablePostNo"), "contents", r.s("contents"), "createDate", String.valueOf(System.currentTimeMillis()),
                    "userKey", str(me, "userKey"), "nickName", str(me, "accNm"), "accNm", str(me, "accNm"), "profile", str(me, "profile"));
            replies.add(x);
            return ok("data", x);
        });
        route("POST /app/table/updatePostReply", (r, me) -> {
            JsonObject x = find(replies, "postReplyNo", r.s("postReplyNo"));
            if (x == null || !eq(x, "userKey", str(me, "userKey"))) return err(401, "권한이 없습니다.");
            x.addProperty("contents", r.s("contents"));
            return ok();
        });
        route("POST /app/table/deletePostReply", (r, me) -> {
            JsonObject x = find(replies, "postReplyNo", r.s("postReplyNo"));
            JsonObject p = x == null ? null : find(posts, "tablePostNo", str(x, "tablePostNo"));
            // Refused when the reply is missing, or when the caller is neither its author nor a
            // manager of the post's table.
            if (x == null || !eq(x, "userKey", str(me, "userKey")) && !(p != null && manager(str(p, "tableNo"), me))) return err(401, "권한이 없습니다.");
            replies.remove(x);
            return ok();
        });
        // Replies keep their insertion order, so the oldest come first.
        route("POST /app/table/getPostReplyList", (r, me) -> list("data", page(where(replies, x -> eq(x, "tablePostNo", r.s("postNo"))), r.l("startLimit"), PAGE)));
        route("POST /api/v1/report/violation", (r, me) -> {
            reports.add(o("platform", r.s("platform"), "type", r.s("type"), "tableNo", r.s("tableNo"), "key", r.s("key"), "contents", r.s("contents"), "accId", str(me, "accId")));
            return ok();
        });
        // Operator side: the reports received so far.
        s.on("GET|POST /admin/reports", r -> list("data", reports));
    }

    /** The table list page for a user (none: an empty list): each table, and its three newest posts with their replies link. */
    String tableListPage(JsonObject me) {
        StringBuilder l = new StringBuilder();
        // No user gives an empty list and so an empty page.
        for (JsonObject m : me == null ? new ArrayList<JsonObject>() : where(members, m -> eq(m, "userKey", str(me, "userKey")))) {
            JsonObject t = tableView(table(str(m, "tableNo")), me);
            // The table's JSON is escaped into a data attribute, and a click hands it to
            // AndroidBridge.moveTableInfo.
            l.append("<li style=\"padding:12px 0\"><b data-table=\"").append(html(t.toString())).append("\" onclick=\"AndroidBridge.moveTableInfo(this.dataset.table)\">")
                    .append(html(str(t, "tableName"))).append("</b> (").append(str(t, "memberCount")).append(")");
            // The three newest posts, each with its first block's text and a link showing the
            // reply count.
            for (JsonObject p : page(tablePosts(str(t, "tableNo")), 0, 3)) {
                JsonObject v = postView(p, me);
                JsonArray msgs = arr(v.get("postMessages"));
                String post = html(v.toString()), text = msgs.size() == 0 ? null : str(msgs.get(0).getAsJsonObject(), "content");
                l.append("<div style=\"padding:4px 16px\"><span data-post=\"").append(post).append("\" onclick=\"AndroidBridge.tablePostDetail(this.dataset.post)\">")
                        .append(text == null ? "" : html(text)).append("</span> <a data-post=\"").append(post).append("\" onclick=\"AndroidBridge.tablePostreply(this.dataset.post)\">댓글 ")
                        .append(str(v, "replyCount")).append("</a></div>");
            }
            l.append("</li>");
        }
        // The accId goes in as a JSON string for the script's comparison, or "null" when there is
        // no user, so that page reloads once the app reports an id.
        return String.format(TABLE_LIST_PAGE, l, me == null ? "null" : ReplacementServer.GSON.toJson(str(me, "accId")));
    }

    /**
     * "&" is replaced first so the entities added next are not escaped again. For example, a<b
     * becomes a&lt;b, not a&amp;lt;b.
     */
    static String html(String s) { return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;"); }

    /** A table's posts, newest first. */
    List<JsonObject> tablePosts(String tableNo) {
        List<JsonObject> l = where(posts, p -> eq(p, "tableNo", tableNo));
        // Post numbers grow with each post, so sorting by descending number puts the newest first.
        l.sort((a, b) -> Long.compare(num(b, "tablePostNo"), num(a, "tablePostNo")));
        return l;
    }

    /**
     * Post blocks with their numbers (kept when the edit sends them back, new ones numbered). The edit screen sends an
     * image it keeps as its place among the post's images ("0", "1", ...): that block keeps the image stored there before.
     */
    JsonArray messages(JsonArray in, JsonArray before) {
        List<String> images = new ArrayList<>();
        // Image blocks are type 2. Their stored names, in order, are what an index sent back
        // refers to.
        for (JsonElement e : before) if (num(e.getAsJsonObject(), "type") == 2) images.add(str(e.getAsJsonObject(), "content"));
        JsonArray out = new JsonArray();
        for (JsonElement e : in) {
            JsonObject m = e.isJsonObject() ? e.getAsJsonObject() : JsonParser.parseString(e.getAsString()).getAsJsonObject();
            String content = str(m, "content");
            // Content of up to four digits below the image count is an index into the old images.
            // For example, "1" with old images [p1, p2] becomes p2. Any other content, such as a
            // new name or a too-large number, is kept as sent.
            if (num(m, "type") == 2 && content != null && content.matches("\\d{1,4}") && Integer.parseInt(content) < images.size()) content = images.get(Integer.parseInt(content));
            // A positive postMessageNo is kept, and any other gets a new number.
            out.add(o("postMessageNo", num(m, "postMessageNo") > 0 ? num(m, "postMessageNo") : id(), "type", num(m, "type"), "subject", str(m, "subject"), "content", content));
        }
        return out;
    }

    void joinedPush(JsonObject t, JsonObject who) {
        // Push 12 goes to every joined member except the one who joined.
        for (JsonObject m : where(joined(str(t, "tableNo")), m -> !eq(m, "userKey", str(who, "userKey"))))
            push(str(m, "userKey"), "contentType", 12, "msg", str(who, "accNm"), "userName", str(who, "accNm"), "tableName", str(t, "tableName"), "tableNo", num(t, "tableNo"));
    }

    /** Drivers of a table (members who joined as drivers), in the Driver bean's names. */
    List<JsonObject> drivers(String tableNo, String exceptAccId) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject m : where(members, m -> eq(m, "tableNo", tableNo) && eq(m, "grade", "UG105"))) {
            JsonObject a = acc(str(m, "userKey")), c = car(str(a, "defaultCarMgmtId"));
            // eq with a null exceptAccId is false, so the plain drivers list skips no one.
            if (eq(a, "accId", exceptAccId)) continue;
            l.add(o("driverId", num(a, "_no"), "driverAccId", str(a, "accId"), "driverName", str(a, "accNm"), "driverPhoneNo", str(a, "mobileNo"), "profile", str(a, "profile"),
                    "carId", c == null ? null : num(c, "carMgmtId"), "carNo", str(c, "carNo"), "carType", str(c, "carTypCode"), "carTypeCode", str(c, "carTypCode"),
                    "weight", str(c, "carTnng"), "tableNo", tableNo, "createDate", str(m, "createDate")));
        }
        return l;
    }

    // ---------------------------------------------------------------- chat rooms and messages

    JsonObject room(Object no) { return find(rooms, "chatRoomNo", no); }

    List<String> roomUsers(JsonObject rm) { return strings(rm.getAsJsonArray("userKeys")); }

    /**
     * The view keeps userKeys and adds their count.
     */
    JsonObject roomView(JsonObject rm) { JsonObject v = clean(rm); v.addProperty("userCount", rm.getAsJsonArray("userKeys").size()); return v; }

    /** Stores a message and pushes it to the room's other members. */
    JsonObject say(JsonObject me, JsonObject rm, int type, String contents, String orderId) {
        // readableUsers starts at the room size minus the sender, and _readBy starts with the
        // sender. readChat lowers the count once per other reader, so in a room of three it goes
        // 2, 1, 0.
        JsonObject c = o("chatNo", id(), "chatRoomNo", num(rm, "chatRoomNo"), "userKey", str(me, "userKey"), "userName", str(me, "accNm"), "userProfile", String.valueOf(str(me, "profile")),
                "contents", contents == null ? "" : contents, "contentType", type, "readableUsers", roomUsers(rm).size() - 1, "createDate", now("yyyy-MM-dd HH:mm:ss"),
                "orderId", orderId == null ? "" : orderId, "title", String.valueOf(str(rm, "title")), "result", 1, "_readBy", j(List.of(str(me, "userKey"))));
        chats.add(c);
        // A cleaned copy is pushed to each member but the sender.
        for (String k : roomUsers(rm)) if (!k.equals(str(me, "userKey"))) s.push(k, clean(c));
        return c;
    }

    void chat() {
        route("POST /app/table/addChatRoom", (r, me) -> {
            JsonObject t = table(r.s("tableNo"));
            List<String> users = new ArrayList<>(List.of(str(me, "userKey")));
            // The caller comes first. Duplicates and keys that name no account are skipped.
            for (String k : strings(r.list("userKeysString"))) if (!users.contains(k) && acc(k) != null) users.add(k);
            if (t == null || grade(str(t, "tableNo"), me) == null) return err(401, "테이블 멤버가 아닙니다.");
            // A room in the same table with exactly these members, in any order, is returned
            // instead of making a new one: the sizes are equal and one holds all of the other.
            for (JsonObject rm : rooms)
                if (eq(rm, "tableNo", str(t, "tableNo")) && roomUsers(rm).size() == users.size() && roomUsers(rm).containsAll(users)) return ok("data", roomView(rm));
            JsonObject rm = o("chatRoomNo", id(), "tableNo", num(t, "tableNo"), "tableName", str(t, "tableName"), "profile", str(t, "profile"), "userKey", str(me, "userKey"),
                    "title", users.stream().map(k -> str(acc(k), "accNm")).collect(Collectors.joining(", ")), "createDate", now("yyyy-MM-dd HH:mm:ss"), "openChatRoom", false, "userKeys", j(users));
            rooms.add(rm);
            return ok("data", roomView(rm));
        });
        route("POST /app/table/getChatRoomList", (r, me) -> list("data", map(where(rooms, rm -> roomUsers(rm).contains(str(me, "userKey"))), this::roomView)));
        route("POST /app/table/getChatRoomInfo", (r, me) -> { JsonObject rm = room(r.s("chatRoomNo")); return rm == null ? err(204, "채팅방이 없습니다.") : ok("data", roomView(rm)); });
        route("POST /app/table/getChatUserList", (r, me) -> { JsonObject rm = room(r.s("chatRoomNo")); return list("data", rm == null ? new ArrayList<>() : map(roomUsers(rm), k -> pub(acc(k)))); });
        route("POST /app/table/getChatUserListForAdd", (r, me) -> list("data", page(map(where(joined(r.s("tableNo")), m -> !eq(m, "userKey", str(me, "userKey"))), this::memberView), r.l("startLimit"), PAGE)));
        route("POST /app/table/getChatInvitableList", (r, me) -> {
            JsonObject rm = room(r.s("chatRoomNo"));
            List<String> in = rm == null ? new ArrayList<>() : roomUsers(rm);
            // Joined members of the room's table who are not in the room yet; without a room the
            // table comes from tableNo.
            return list("data", page(map(where(joined(rm == null ? r.s("tableNo") : str(rm, "tableNo")), m -> !in.contains(str(m, "userKey"))), this::memberView), r.l("startLimit"), PAGE));
        });
        route("POST /app/table/inviteChatRoom", (r, me) -> {
            JsonObject rm = room(r.s("chatRoomNo"));
            if (rm == null || !roomUsers(rm).contains(str(me, "userKey"))) return err(401, "채팅방 멤버가 아닙니다.");
            for (String k : strings(r.list("userKeysString")))
                if (acc(k) != null && !roomUsers(rm).contains(k)) { rm.getAsJsonArray("userKeys").add(k); say(acc(k), rm, 1, str(acc(k), "accNm"), null); }
            return ok("data", roomView(rm));
        });
        route("POST /app/table/leaveChatRoom", (r, me) -> {
            JsonObject rm = room(r.s("chatRoomNo"));
            if (rm == null || !roomUsers(rm).contains(str(me, "userKey"))) return err(204, "채팅방 멤버가 아닙니다.");
            rm.getAsJsonArray("userKeys").remove(j(str(me, "userKey")));
            // The last one out deletes the room and its messages; otherwise a type 2 message in
            // the leaver's name is posted.
            if (rm.getAsJsonArray("userKeys").size() == 0) { rooms.remove(rm); chats.removeIf(c -> eq(c, "chatRoomNo", str(rm, "chatRoomNo"))); }
            else say(me, rm, 2, str(me, "accNm"), null);
            return ok();
        });
        route("POST /app/table/addChat", (r, me) -> {
            JsonObject rm = room(r.s("chatRoomNo"));
            if (rm == null || !roomUsers(rm).contains(str(me, "userKey"))) return err(401, "채팅방 멤버가 아닙니다.");
            // A contentType of 0 (or none sent) becomes 3.
            JsonObject c = clean(say(me, rm, (int) (r.l("contentType") == 0 ? 3 : r.l("contentType")), r.s("contents"), r.s("orderId")));
            // The app's temporary number is echoed so it can match the answer to the message it is
            // showing.
            if (r.s("tempChatNo") != null) c.addProperty("tempChatNo", r.l("tempChatNo"));
            return ok("data", c);
        });
        route("POST /app/table/readChat", (r, me) -> {
            JsonObject rm = room(r.s("chatRoomNo"));
            List<Long> read = new ArrayList<>();
            for (String no : strings(r.list("chatNosString"))) {
                // Parsed through double, so "1005.0" finds chat 1005.
                JsonObject c = find(chats, "chatNo", (long) Double.parseDouble(no));
                // Skips messages of another room and ones this reader has already marked.
                if (c == null || !eq(c, "chatRoomNo", r.s("chatRoomNo")) || c.getAsJsonArray("_readBy").contains(j(str(me, "userKey")))) continue;
                c.getAsJsonArray("_readBy").add(str(me, "userKey"));
                c.addProperty("readableUsers", Math.max(0, num(c, "readableUsers") - 1));
                read.add(num(c, "chatNo"));
            }
            // Code 2 when nothing new was read or the room is unknown; no push is sent then.
            if (read.isEmpty() || rm == null) return err(2, "ignored");
            // Push 6 tells the other members which messages this reader has now read.
            for (String k : roomUsers(rm)) if (!k.equals(str(me, "userKey"))) push(k, "contentType", 6, "chatNos", j(read).toString(), "chatRoomNo", num(rm, "chatRoomNo"), "userKey", str(me, "userKey"));
            return ok("data", o("chatRoomNo", num(rm, "chatRoomNo"), "chatNos", read));
        });
        s.on("POST /app/common/uploadChat/image", r -> {
            JsonObject me = me(r), rm = room(r.s("serialNos"));
            // The room number comes in serialNos; a missing caller, room or file, or a caller
            // outside the room, gives result -4.
            if (me == null || rm == null || r.files.isEmpty() || !roomUsers(rm).contains(str(me, "userKey"))) return o("code", 401, "message", "업로드할 수 없습니다.", "result", -4);
            // The stored file name becomes the contents of a type 4 message.
            JsonObject c = clean(say(me, rm, 4, store(r.files.get(0), "chat"), null));
            c.addProperty("code", 200);
            c.addProperty("message", "success");
            return c;
        });
        s.on("GET /expresso/ChatRoomList/*/*", r -> {
            List<JsonObject> l = map(where(rooms, rm -> roomUsers(rm).contains(r.p.get(0))), this::roomView);
            return j(page(l, Long.parseLong(r.p.get(1)), PAGE));
        });
        s.on("POST /expresso/ChatAdd", r -> {
            JsonObject me = me(r), rm = room(r.s("chatRoomNo"));
            if (me == null || rm == null || !roomUsers(rm).contains(str(me, "userKey"))) return o("result", -1);
            // This path keeps the contentType as sent, with no default of 3.
            return clean(say(me, rm, (int) r.l("contentType"), r.s("contents"), r.s("orderId")));
        });
    }

    // ---------------------------------------------------------------- orders and allocations

    JsonObject alloc(Object id) { return find(allocs, "allocationId", id); }

    JsonObject order(Object id) { return find(orders, "orderId", id); }

    /** The order as the Order bean shows it, with the state of its latest allocation. */
    JsonObject orderView(JsonObject od) {
        JsonObject v = clean(od);
        List<JsonObject> l = where(allocs, a -> eq(a, "orderId", str(od, "orderId")));
        if (!l.isEmpty()) {
            // The last allocation added for the order is taken as its latest.
            JsonObject a = l.get(l.size() - 1);
            v.addProperty("allocationStatusType", str(a, "allocationStatusType"));
            if (str(a, "driverId") != null) {
                // driverId in an allocation holds the driver's accId, not his _no.
                v.addProperty("driverAccId", str(a, "driverId"));
                v.addProperty("driverProfile", str(a, "driverProfile"));
                v.addProperty("carNo", str(a, "carNo"));
                v.addProperty("carTypeCode", str(a, "carType"));
            }
        }
        return v;
    }

    JsonObject newAlloc(JsonObject od, String type, String status, String constraintObserveYn) {
        JsonObject t = table(str(od, "tableno")), owner = accById(str(od, "accId"));
        // createDate here is epoch millis as a number, while orders keep formatted text.
        // constraintObserveYn becomes "Y" only when "Y" is sent.
        JsonObject a = o("allocationId", id(), "orderId", str(od, "orderId"), "allocationType", type, "allocationStatusType", status, "createDate", System.currentTimeMillis(),
                "tableno", num(od, "tableno"), "orderTableName", str(t, "tableName"), "transportCompanyName", str(t, "tableName"), "orderTableProfile", str(t, "profile"), "accId", str(od, "accId"), "orderAccId", str(od, "accId"),
                "orderCompanyName", str(od, "orderCompanyName"), "orderCompanyPhoneNo", str(owner, "mobileNo"), "shipperName", str(od, "orderCompanyName"),
                "constraintObserveYn", "Y".equals(constraintObserveYn) ? "Y" : "N", "gettingOnAddress", str(od, "gettingOnPlaceAddress"), "gettingOffAddress", str(od, "gettingOffPlaceAddress"));
        // Listed order fields are copied only when the order has them.
        for (String k : "gettingOnArrivalRequestDay gettingOnArrivalRequestTime gettingOffArrivalRequestDay gettingOffArrivalRequestTime gettingOnPlaceName gettingOffPlaceName gettingOnLat gettingOnLon gettingOffLat gettingOffLon gettingOnWay gettingOffWay requestCarType requestFreightTons transportationFareType commission givingMoney item mixedLoadingYn".split(" "))
            if (od.has(k)) a.add(k, od.get(k));
        allocs.add(a);
        return a;
    }

    void giveTo(JsonObject a, JsonObject driver, String carNo, String carType, Object carId) {
        a.addProperty("driverId", str(driver, "accId"));
        a.addProperty("driverName", str(driver, "accNm"));
        a.addProperty("driverPhoneNo", str(driver, "mobileNo"));
        a.addProperty("driverProfile", str(driver, "profile"));
        if (carNo != null) a.addProperty("carNo", carNo);
        if (carType != null) a.addProperty("carType", carType);
        // Parsed through double, so "1003.0" gives 1003; empty text leaves carId unchanged.
        if (carId != null && !String.valueOf(carId).isEmpty()) a.addProperty("carId", (long) Double.parseDouble(String.valueOf(carId)));
        // carTons comes from the last car in the list with the same number, whichever account
        // holds it.
        if (str(a, "carNo") != null) for (JsonObject c : cars) if (eq(c, "carNo", str(a, "carNo"))) a.addProperty("carTons", str(c, "carTnng"));
    }

    /** Gives a new allocation to a driver, who is told by push 14 (new order). */
    void request(JsonObject a, JsonObject driver, Req r) {
        giveTo(a, driver, r.s("carNo"), r.s("carType"), r.s("carId"));
        push(str(driver, "userKey"), "contentType", 14, "msg", "새 배차 요청이 있습니다.");
    }

    /** Pushes an allocation event (7-11 order events, 21 state update) to the one who ordered it. */
    void tellOwner(JsonObject a, int type, String msg) {
        JsonObject owner = accById(str(a, "accId"));
        // No push is sent when the orderer's account is gone.
        if (owner != null) push(str(owner, "userKey"), "contentType", type, "msg", msg, "allocationId", num(a, "allocationId"));
    }

    JsonObject driverOf(JsonObject a) { return accById(str(a, "driverId")); }

    void setStatus(JsonObject a, String st) {
        a.addProperty("allocationStatusType", st);
        JsonObject d = driverOf(a);
        boolean observed = eq(a, "constraintObserveYn", "Y");
        // Entering AL106 on an observed allocation sends push 22 to the driver.
        if (observed && st.equals("AL106") && d != null)
            push(str(d, "userKey"), "contentType", 22, "msg", "중요화물 관제가 시작되었습니다.", "allocationIdList", "[" + num(a, "allocationId") + "]", "status", "AL106");
        // States outside DONE only send push 21 to the orderer.
        if (!DONE.contains(st)) { tellOwner(a, 21, "배차 상태가 변경되었습니다."); return; }
        tellOwner(a, 9, "운송이 완료되었습니다.");
        // On a finished state the orderer gets push 9 and the driver push 21. An observed
        // allocation also has its flag cleared and push 16 sent to the driver.
        if (d != null) push(str(d, "userKey"), "contentType", 21, "msg", "운송이 종료되었습니다.", "allocationId", num(a, "allocationId"));
        if (observed && d != null) {
            a.addProperty("constraintObserveYn", "N");
            push(str(d, "userKey"), "contentType", 16, "msg", "중요화물 관제가 종료되었습니다.", "constraintObserveYn", "N", "allocationStatusType", st, "allocationId", num(a, "allocationId"));
        }
        // The finished transport becomes a sales entry of the driver and a purchase entry of the orderer.
        long amount = num(a, "givingMoney");
        String d8 = now("yyyyMMdd");
        // For example, givingMoney 150000 books an IN entry with getAmount 150000 for the driver
        // and an OUT entry with giveAmount 150000 for the orderer. A side with no id is skipped.
        for (String[] side : new String[][]{{str(a, "driverId"), "IN"}, {str(a, "accId"), "OUT"}})
            if (side[0] != null) perfs.add(o("seq", id(), "pType", "allocation", "purchaseSalesType", side[1], "datetime", d8, "orderCompanyName", str(a, "orderCompanyName"),
                    "orderCompanyPhoneNo", str(a, "orderCompanyPhoneNo"), "gettingOnPlaceName", str(a, "gettingOnPlaceName"), "gettingOffPlaceName", str(a, "gettingOffPlaceName"),
                    "gettingOnPlaceAddress", str(a, "gettingOnAddress"), "gettingOffPlaceAddress", str(a, "gettingOffAddress"), "transportOrderNo", str(a, "orderId"),
                    "getAmount", side[1].equals("IN") ? amount : 0, "giveAmount", side[1].equals("OUT") ? amount : 0, "_accId", side[0], "_carNo", str(a, "carNo")));
    }

    /** Arrival at the loading (AL103) or unloading (AL106) place: asks the driver to confirm (push 15). */
    void arrive(JsonObject a) {
        // AL103 moves to AL105 and AL106 to AL107; any other state is left alone.
        String next = eq(a, "allocationStatusType", "AL103") ? "AL105" : eq(a, "allocationStatusType", "AL106") ? "AL107" : null;
        if (next == null) return;
        setStatus(a, next);
        // Push 15 asks the driver to confirm. changeAllocationStatus then moves AL105 to AL106 and
        // AL107 to AL108.
        push(str(driverOf(a), "userKey"), "contentType", 15, "msg", next.equals("AL105") ? "상차지에 도착했습니다. 확인해주세요." : "하차지에 도착했습니다. 확인해주세요.",
                "allocationIdList", "[" + num(a, "allocationId") + "]", "status", next);
    }

    /** Arrival of the driver's running allocations whose next place (loading at AL103, unloading at AL106) is within 300 m of a location he posted. */
    void arriveNear(JsonObject me, JsonObject loc) {
        if (loc.has("lat") && loc.has("lon"))
            for (JsonObject a : driving(me)) {
                boolean on = eq(a, "allocationStatusType", "AL103");
                String p = on ? "gettingOn" : "gettingOff";
                // The next place is the loading place at AL103 and the unloading place at AL106.
                // For example, 0.002 degrees of latitude is about 222 m and counts as arrived,
                // while 0.003 (about 334 m) does not.
                if ((on || eq(a, "allocationStatusType", "AL106")) && a.has(p + "Lat") && meters(num2(loc, "lat"), num2(loc, "lon"), num2(a, p + "Lat"), num2(a, p + "Lon")) < 300) arrive(a);
            }
    }

    List<JsonObject> driving(JsonObject me) { return where(allocs, a -> eq(a, "driverId", str(me, "accId"))); }

    /**
     * totalCount is the size of the list passed in.
     */
    JsonObject allocList(List<JsonObject> l) { JsonObject r = list("data", map(l, Backend::clean)); r.addProperty("totalCount", l.size()); return r; }

    void ordersAndAllocations() {
        route("POST /app/order", (r, me) -> {
            JsonObject t = table(r.s("tableNo"));
            // Only the table's UG101 member may place orders.
            if (t == null || !"UG101".equals(grade(str(t, "tableNo"), me))) return err(401, "주문을 등록할 권한이 없습니다.");
            // "T" plus seq reads the counter right after id() advanced it, so an order gets
            // matching numbers such as OD1042 and T1042.
            JsonObject od = o("orderId", "OD" + id(), "tableno", num(t, "tableNo"), "accId", str(me, "accId"), "profile", str(me, "profile"), "createDate", now("yyyy-MM-dd HH:mm"),
                    "transportOrderNo", "T" + seq);
            for (String k : "orderCompanyName orderCompanyNote gettingOnPlaceAddress gettingOnArrivalRequestDay gettingOnArrivalRequestTime gettingOffPlaceAddress gettingOffArrivalRequestDay gettingOffArrivalRequestTime gettingOnPlaceName gettingOffPlaceName requestCarType requestFreightTons transportationFareType item mixedLoadingYn gettingOnWay gettingOffWay weight".split(" "))
                if (r.s(k) != null) od.addProperty(k, r.s(k));
            // Money fields are stored as whole numbers and coordinates as doubles.
            for (String k : new String[]{"commission", "givingMoney", "gettingMoney"}) if (r.s(k) != null) od.addProperty(k, r.l(k));
            for (String k : new String[]{"gettingOnLat", "gettingOnLon", "gettingOffLat", "gettingOffLon"}) if (r.s(k) != null) od.addProperty(k, Double.parseDouble(r.s(k)));
            if (!od.has("orderCompanyName")) od.addProperty("orderCompanyName", str(t, "tableName"));
            if (!od.has("mixedLoadingYn")) od.addProperty("mixedLoadingYn", "N");
            orders.add(od);
            return ok("data", orderView(od));
        });
        route("GET /app/order", (r, me) -> {
            if (grade(r.s("tableNo"), me) == null) return err(401, "테이블 멤버가 아닙니다.");
            String from = r.s("startDate") == null ? "00000000" : r.s("startDate"), to = r.s("endDate") == null ? "99999999" : r.s("endDate");
            List<JsonObject> l = where(orders, od -> {
                // The first eight digits of the createDate text give yyyyMMdd, which compares in
                // date order against the limits.
                String d = str(od, "createDate").replaceAll("[^0-9]", "").substring(0, 8);
                return eq(od, "tableno", r.s("tableNo")) && d.compareTo(from) >= 0 && d.compareTo(to) <= 0;
            });
            l.sort((a, b) -> str(b, "orderId").compareTo(str(a, "orderId")));
            // Paged from start; scale sets the page size and defaults to PAGE.
            return list("data", map(page(l, r.l("start"), r.s("scale") == null ? PAGE : (int) r.l("scale")), this::orderView));
        });
        route("GET /app/order/*", (r, me) -> { JsonObject od = order(r.p.get(0)); return od == null ? err(204, "주문이 없습니다.") : ok("data", orderView(od)); });
        route("DELETE /app/order/*", (r, me) -> {
            JsonObject od = order(r.p.get(0));
            if (od == null || !eq(od, "accId", str(me, "accId"))) return err(401, "주문을 삭제할 수 없습니다.");
            orders.remove(od);
            for (JsonObject a : where(allocs, a -> eq(a, "orderId", str(od, "orderId")))) {
                allocs.remove(a);
                // Each deleted allocation's driver is told by push 11.
                if (driverOf(a) != null) push(str(driverOf(a), "userKey"), "contentType", 11, "msg", "배차가 삭제되었습니다.");
            }
            return ok();
        });
        route("POST /app/allocation", (r, me) -> {
            JsonObject od = order(r.s("orderId"));
            if (od == null || !"UG101".equals(grade(str(od, "tableno"), me))) return err(401, "배차할 수 없는 주문입니다.");
            // OPEN creates an AT101 allocation in AL101 for the open board with no driver.
            // Otherwise the named driver gets an AT102 allocation in AL102.
            if ("OPEN".equals(r.s("allocationType"))) { newAlloc(od, "AT101", "AL101", r.s("constraintObserveYn")); return ok(); }
            JsonObject d = accById(r.s("driverAccId"));
            if (d == null) return err(-100, "기사를 찾을 수 없습니다.");
            request(newAlloc(od, "AT102", "AL102", r.s("constraintObserveYn")), d, r);
            return ok();
        });
        route("POST /app/allocation/delivery", (r, me) -> {
            JsonObject d = accById(r.s("driverId")), from = alloc(r.s("allocationId")), od = order(r.s("orderId"));
            if (d == null) return err(-100, "기사를 찾을 수 없습니다.");
            if (od == null && from == null) return err(204, "배차할 주문이 없습니다.");
            JsonObject a;
            // With an order a new allocation is made. Otherwise the caller passes on one he holds:
            // the copy drops the driver, car and proof fields, gets a new number and AL102, and
            // records the caller in _from.
            if (od != null) a = newAlloc(od, "AT102", "AL102", r.s("constraintObserveYn"));
            else {
                if (!eq(from, "driverId", str(me, "accId"))) return err(401, "전달할 수 없는 배차입니다.");
                a = clean(from);
                for (String k : "driverId driverName driverPhoneNo driverProfile carId carNo carType carTons filePath signImageFlpth qyCnfirmAt sttusCnfirmAt".split(" ")) a.remove(k);
                a.addProperty("allocationId", id());
                a.addProperty("allocationStatusType", "AL102");
                a.addProperty("createDate", System.currentTimeMillis());
                a.addProperty("_from", str(me, "accId"));
                allocs.add(a);
                // The original keeps the name of the driver it went to and when.
                from.addProperty("dlivAccNm", str(d, "accNm"));
                from.addProperty("dlivUpdtAt", now("yyyy-MM-dd HH:mm"));
            }
            if (r.s("givingMoney") != null) a.addProperty("givingMoney", r.l("givingMoney"));
            request(a, d, r);
            return ok();
        });
        route("GET /app/v3/allocation", this::myAllocations);
        route("POST /app/v2/allocation/accept", (r, me) -> {
            List<JsonObject> l = new ArrayList<>();
            for (JsonElement e : r.list("allocationIds")) if (alloc(e.getAsString()) != null) l.add(alloc(e.getAsString()));
            // For open allocations only AL101 ones count. The caller's default car is assigned,
            // and each goes to AL103 with push 8 to the orderer.
            if ("AT101".equals(r.s("allocationType"))) {
                JsonObject mine = car(str(me, "defaultCarMgmtId"));
                l = where(l, a -> eq(a, "allocationStatusType", "AL101"));
                if (l.isEmpty()) return err(204, "수락할 수 있는 배차가 없습니다.");
                if (mine == null) return err(-100, "차량을 먼저 등록해주세요.");
                for (JsonObject a : l) {
                    a.addProperty("_customerTableNo", r.s("customerTableNo"));
                    giveTo(a, me, str(mine, "carNo"), str(mine, "carTypCode"), str(mine, "carMgmtId"));
                    a.addProperty("allocationStatusType", "AL103");
                    tellOwner(a, 8, "공개 배차가 수락되었습니다.");
                }
                return ok();
            }
            // Other acceptances count only the caller's own allocations in AL102.
            l = where(l, a -> eq(a, "driverId", str(me, "accId")) && eq(a, "allocationStatusType", "AL102"));
            if (l.isEmpty()) return err(204, "수락할 수 있는 배차가 없습니다.");
            JsonObject changed = null;
            for (JsonObject a : l)
                if (str(a, "carNo") != null && !eq(me, "defaultCarNo", str(a, "carNo"))) {
                    changed = where(cars, c -> eq(c, "accId", str(me, "accId")) && eq(c, "carNo", str(a, "carNo"))).stream().findFirst().orElse(null);
                    if (changed == null) return err(-100, "탑승 변경 요청된 차량이 등록되어있지 않습니다.");
                }
            if (changed != null) setDefaultCar(me, changed);
            for (JsonObject a : l) { a.addProperty("allocationStatusType", "AL103"); tellOwner(a, 8, "배차가 수락되었습니다."); }
            return ok("data", o("carMgmtId", str(me, "defaultCarMgmtId"), "updateCarNo", str(me, "defaultCarNo"), "defaultCarStatus", changed != null));
        });
        route("POST /app/v2/allocation/reject", (r, me) -> {
            JsonObject a = alloc(r.s("allocationId"));
            if (a == null || !eq(a, "driverId", str(me, "accId")) || !eq(a, "allocationStatusType", "AL102")) return err(204, "거절할 수 있는 배차가 없습니다.");
            // The allocation moves to AL104 and the orderer gets push 10.
            a.addProperty("allocationStatusType", "AL104");
            tellOwner(a, 10, "배차가 거절되었습니다.");
            return ok();
        });
        route("POST /app/allocation/acceptBundleAllocationForApp", (r, me) -> {
            // Accepts every AL102 allocation of the caller in that table at once.
            List<JsonObject> l = where(driving(me), a -> eq(a, "tableno", r.s("tableNo")) && eq(a, "allocationStatusType", "AL102"));
            for (JsonObject a : l) { a.addProperty("allocationStatusType", "AL103"); tellOwner(a, 8, "배차가 수락되었습니다."); }
            return allocList(l);
        });
        route("POST /app/allocation/status/complete", (r, me) -> {
            JsonObject a = alloc(r.s("allocationId"));
            if (a == null || !eq(a, "driverId", str(me, "accId"))) return err(204, "배차가 없습니다.");
            // Finished, requested and rejected allocations cannot be completed; any other state
            // moves to AL114.
            if (DONE.contains(str(a, "allocationStatusType")) || eq(a, "allocationStatusType", "AL102") || eq(a, "allocationStatusType", "AL104")) return err(-100, "운송중인 배차가 아닙니다.");
            setStatus(a, "AL114");
            return ok();
        });
        route("POST /app/allocation/getAllocation", (r, me) -> { JsonObject a = alloc(r.s("allocationId")); return a == null ? err(204, "배차가 없습니다.") : ok("data", clean(a)); });
        route("POST /app/allocation/getNoneImageAllocationList", (r, me) ->
                allocList(where(driving(me), a -> str(a, "filePath") == null && !eq(a, "allocationStatusType", "AL102") && !eq(a, "allocationStatusType", "AL104"))));
        route("POST /app/allocation/getConstraintObserveAllocationList", (r, me) -> {
            JsonObject res = allocList(where(driving(me), a -> eq(a, "constraintObserveYn", "Y") && List.of("AL103", "AL105", "AL106", "AL107").contains(str(a, "allocationStatusType"))));
            res.addProperty("code", 200);
            return res;
        });
        route("POST /app/allocation/getGettingOnOffList", (r, me) -> {
            List<JsonObject> l = new ArrayList<>();
            for (String id : strings(r.list("allocationIdList"))) if (alloc(id) != null && eq(alloc(id), "driverId", str(me, "accId"))) l.add(alloc(id));
            return allocList(l);
        });
        route("POST /app/allocation/changeAllocationStatus", (r, me) -> {
            List<Long> done = new ArrayList<>();
            for (JsonElement e : r.list("allocationInfo")) {
                JsonObject item = e.getAsJsonObject(), a = alloc(str(item, "allocationId"));
                // The sent state must equal the stored one, so a step made from an out-of-date
                // screen is ignored.
                if (a == null || !eq(a, "driverId", str(me, "accId")) || !eq(a, "allocationStatusType", str(item, "allocationStatusType"))) continue;
                if (eq(a, "allocationStatusType", "AL105")) setStatus(a, "AL106");
                else if (eq(a, "allocationStatusType", "AL107")) setStatus(a, "AL108");
                else continue;
                done.add(num(a, "allocationId"));
            }
            return ok("successallocationidlist", done);
        });
        route("POST /app/allocation/updateObserveParkingYn", (r, me) -> {
            // One flag per car number, kept on the caller. Sending the value already stored
            // answers 304.
            String key = "_parking_" + r.s("carNo");
            if (eq(me, key, r.s("parkingYn"))) return o("code", 304, "message", "not modified", "carResult", r.s("parkingYn"));
            me.addProperty(key, r.s("parkingYn"));
            return ok("carResult", r.s("parkingYn"));
        });
        route("POST /app/allocation/checker", (r, me) -> {
            // A beacon at a loading or unloading place was seen: the driver's running allocations whose place is near his last location post arrive there.
            checks.add(o("accId", str(me, "accId"), "createDate", now("yyyy-MM-dd HH:mm:ss")));
            List<JsonObject> posted = where(locs, l -> eq(l, "_accId", str(me, "accId")));
            // Only the caller's last location post is used.
            if (!posted.isEmpty()) arriveNear(me, posted.get(posted.size() - 1));
            return ok();
        });
        route("GET /app/v2/allocation/open", (r, me) -> {
            // allocationType defaults to AT101.
            List<JsonObject> l = where(allocs, a -> eq(a, "allocationStatusType", "AL101") && eq(a, "allocationType", r.s("allocationType") == null ? "AT101" : r.s("allocationType")));
            // Each filter passes when its search value is empty or missing. The places test is by
            // text containment, and the others by same().
            l = where(l, a -> places(r.s("searchGettingOnPlaceText"), str(a, "gettingOnAddress")) && places(r.s("searchGettingOffPlaceText"), str(a, "gettingOffAddress"))
                    && same(r.s("searchRequestTons"), str(a, "requestFreightTons")) && same(r.s("searchRequestCarType"), str(a, "requestCarType"))
                    && same(r.s("searchRequestMixedLoadingYn"), str(a, "mixedLoadingYn")) && same(r.s("searchGettingOnDate"), str(a, "gettingOnArrivalRequestDay"))
                    && same(r.s("searchGettingOffDate"), str(a, "gettingOffArrivalRequestDay")) && num(a, "givingMoney") >= r.l("cost"));
            // The board's one caller takes only 200 as a list (an empty board too), any other code as an error.
            JsonObject res = allocList(l);
            res.addProperty("code", 200);
            return res;
        });
        // Every upload path is served by upload(), which tells the kinds apart by uploadType.
        for (String path : new String[]{"POST /app/common/upload/image", "POST /app/common/upload/transactionImage", "POST /app/common/upload/transactionSignImage", "POST /expresso/uploadForApp", "POST /expresso/uploadForAppCar"})
            s.on(path, this::upload);
    }

    /**
     * Both sides keep only letters, digits, Hangul and dots before comparing, so "2.5 t" matches
     * "2.5t". An empty want matches everything.
     */
    static boolean same(String want, String have) { return want == null || want.isEmpty() || want.replaceAll("[^0-9A-Za-z가-힣.]", "").equals(String.valueOf(have).replaceAll("[^0-9A-Za-z가-힣.]", "")); }

    static boolean places(String want, String address) {
        if (want == null || want.isEmpty()) return true;
        // Alternatives are separated by commas, and the address is compared with its spaces
        // removed. For example, "A, B" matches any address containing A or B.
        for (String p : want.split(",")) if (String.valueOf(address).replace(" ", "").contains(p.trim())) return true;
        return false;
    }

    /** The caller's allocations as a driver (v3 list) with the per-table pending counts. */
    Object myAllocations(Req r, JsonObject me) {
        // carNo and allocationType can be repeated, and an empty list means no filter.
        List<String> cars = r.all("carNo"), types = r.all("allocationType");
        String from = r.s("startDate") == null ? "00000000" : r.s("startDate").replace("-", ""), to = r.s("endDate") == null ? "99999999" : r.s("endDate").replace("-", "");
        String text = r.s("searchText") == null ? "" : r.s("searchText");
        List<JsonObject> mine = driving(me);
        List<JsonObject> l = where(mine, a -> (types.isEmpty() || types.contains(str(a, "allocationStatusType"))) && (cars.isEmpty() || cars.contains(str(a, "carNo")))
                && day(num(a, "createDate")).compareTo(from) >= 0 && day(num(a, "createDate")).compareTo(to) <= 0
                && ("Y".equals(r.s("evidenceYn")) || !(DONE.contains(str(a, "allocationStatusType")) && str(a, "filePath") != null))
                && (clean(a).toString().contains(text)));
        // Newest first unless sortOrder is ASC.
        l.sort((a, b) -> ("ASC".equals(r.s("sortOrder")) ? 1 : -1) * Long.compare(num(a, "createDate"), num(b, "createDate")));
        JsonObject res = allocList(l), info = new JsonObject(), observe = new JsonObject();
        // Counts pending AL102 allocations per table. A table's observe flag stays "Y" once any of
        // them has it.
        for (JsonObject a : where(mine, a -> eq(a, "allocationStatusType", "AL102"))) {
            String t = str(a, "tableno");
            info.addProperty(t, (info.has(t) ? info.get(t).getAsInt() : 0) + 1);
            if (!eq(observe, t, "Y")) observe.addProperty(t, str(a, "constraintObserveYn"));
        }
        res.add("allocationInfo", info);
        res.add("constraintObserveYn", observe);
        res.addProperty("code", 200); // the app reads an empty list under 200; it has no 204 branch here
        return res;
    }

    /** Multipart uploads: stores the files and links them where the app later builds image URLs from. */
    Object upload(Req r) {
        String type = String.valueOf(r.s("uploadType"));
        // A table made without a picked image sends the default image's resource number in "files": the table keeps its default image.
        if (r.files.isEmpty()) return "table".equals(type) && r.s("files") != null && table(r.s("serialNos")) != null ? 1 : -4;
        // The serial numbers come under serialNo or serialNos, whichever the query holds.
        List<String> serials = r.all(r.q.containsKey("serialNo") ? "serialNo" : "serialNos"), indexes = r.all("indexs");
        List<JsonObject> targets = new ArrayList<>();
        // allocationId may be one id or a list as text. For example, "12, 34" targets both
        // allocations, and unknown ids are skipped.
        for (String id : strings(arr(j(r.s("allocationId"))))) if (alloc(id) != null) targets.add(alloc(id));
        for (int i = 0; i < r.files.size(); i++) {
            Object[] f = r.files.get(i);
            // File i takes serial i, and the last serial serves any further files.
            String serial = serials.isEmpty() ? null : serials.get(Math.min(i, serials.size() - 1));
            String name = store(f, type);
            switch (type) {
                case "sign":
                    // Sign images are moved under "sign/" and, with both confirm flags, set on
                    // each target allocation.
                    files.put("sign/" + name, files.remove(name));
                    for (JsonObject a : targets) {
                        a.addProperty("signImageFlpth", name);
                        a.addProperty("qyCnfirmAt", r.s("qyCnfirmAt"));
                        a.addProperty("sttusCnfirmAt", r.s("sttusCnfirmAt"));
                    }
                    break;
                case "allocation":
                    files.put("allocation/" + name, files.remove(name)); // Allocation.getFilePath() puts "allocation/" before the stored name
                    for (JsonObject a : targets) a.addProperty("filePath", name);
                    break;
                case "table": if (table(serial) != null) table(serial).addProperty("profile", name); break;
                case "user": if (acc(serial) != null) acc(serial).addProperty("profile", name); break;
                case "post":
                    // The block whose postMessageNo equals the serial gets the stored name as its
                    // content.
                    for (JsonObject p : posts) for (JsonElement m : p.getAsJsonArray("postMessages")) if (eq(m.getAsJsonObject(), "postMessageNo", serial)) m.getAsJsonObject().addProperty("content", name);
                    break;
                case "car":
                    JsonObject c = car(serial);
                    // An unknown car stops with -3; files stored before that stay stored.
                    if (c == null) return -3;
                    c.getAsJsonArray("carProfilesString").add(name);
                    // The profile index comes from indexs, with the last one repeating, or else
                    // from the file's position plus one.
                    c.getAsJsonArray("carProfileIndexs").add(indexes.isEmpty() ? i + 1 : Integer.parseInt(indexes.get(Math.min(i, indexes.size() - 1)).trim()));
                    break;
                case "receipt": for (JsonObject od : orders) if (eq(od, "orderId", serial)) od.addProperty("_receipt", name); break;
                default: break;
            }
        }
        return 1;
    }

    // ---------------------------------------------------------------- empty cars, performance, notices, location

    void others() {
        route("GET /app/v2/allocation/public-cars", (r, me) -> { JsonObject res = list("list", map(where(empties, e -> eq(e, "accId", str(me, "accId"))), Backend::clean)); return res; });
        route("POST /app/v2/allocation/public-cars", (r, me) -> {
            // At most five empty-car entries per account.
            if (where(empties, e -> eq(e, "accId", str(me, "accId"))).size() >= 5) return err(-100, "공차는 최대 5건까지 등록할 수 있습니다.");
            JsonObject c = car(str(me, "defaultCarMgmtId"));
            if (c == null) return err(-100, "차량을 먼저 등록해주세요.");
            JsonObject e = emptyCar(me, c);
            for (String k : "publicType memo reqGettingOnAddress reqGettingOffAddress requestStartDate requestEndDate transportCode".split(" ")) if (r.s(k) != null) e.addProperty(k, r.s(k));
            for (String k : "reqGettingOnLat reqGettingOnLon reqGettingOffLat reqGettingOffLon".split(" ")) if (r.s(k) != null) e.addProperty(k, Double.parseDouble(r.s(k)));
            // Display names come from the catalog; an unknown code gives JSON null.
            e.addProperty("publicTypeName", codeName("EMPT_CAR_APP_TYPE", str(e, "publicType")));
            e.addProperty("transportCodeName", codeName("TRANSPORT_CODE", str(e, "transportCode")));
            return ok();
        });
        route("DELETE /app/v2/allocation/public-cars/*", (r, me) -> {
            JsonObject e = find(empties, "publicCarId", r.p.get(0));
            if (e == null || !eq(e, "accId", str(me, "accId"))) return err(204, "공차가 없습니다.");
            empties.remove(e);
            return ok();
        });
        s.on("POST /expresso/EmptyCarAdd", r -> {
            JsonObject me = me(r);
            if (me == null) return o("result", -1);
            // This path does not require a default car; without one the car fields are left out.
            JsonObject e = emptyCar(me, car(str(me, "defaultCarMgmtId")));
            for (String k : "emptyPlace emptyDate packageStatus cargoType".split(" ")) if (r.s(k) != null) e.addProperty(k, r.s(k));
            JsonObject v = clean(e);
            v.addProperty("result", 1);
            return v;
        });

        route("POST /app/v2/purchaseSales/performance", (r, me) -> {
            // A manual entry always books a sale (IN); datetime defaults to today.
            perfs.add(o("seq", id(), "pType", "user", "purchaseSalesType", "IN", "datetime", r.s("purchaseSalesRegDate") == null ? now("yyyyMMdd") : r.s("purchaseSalesRegDate"),
                    "orderCompanyName", r.s("orderCompanyName"), "orderCompanyPerson", r.s("orderCompanyPerson"), "orderCompanyPhoneNo", r.s("orderCompanyPhoneNo"),
                    "gettingOnPlaceName", r.s("gettingOnPlaceName"), "gettingOffPlaceName", r.s("gettingOffPlaceName"), "getAmount", r.l("amount"), "giveAmount", 0, "_accId", str(me, "accId")));
            return ok();
        });
        route("GET /app/v2/purchaseSales/performance", (r, me) -> {
            String carNo = r.s("searchType"), start = String.valueOf(r.s("startDate")).replace("-", "");
            // searchType filters by car only when it is one of the caller's car numbers; otherwise
            // all entries are counted.
            boolean byCar = carNo != null && where(cars, c -> eq(c, "accId", str(me, "accId")) && eq(c, "carNo", carNo)).size() > 0;
            List<JsonObject> mine = where(perfs, p -> eq(p, "_accId", str(me, "accId")) && (!byCar || eq(p, "_carNo", carNo)));
            List<JsonObject> low = new ArrayList<>(), in;
            String period = String.valueOf(r.s("periodType"));
            if (period.equals("M")) {
                in = where(mine, p -> str(p, "datetime").startsWith(start));
                for (JsonObject p : in) row(low, "day", str(p, "datetime").substring(6, 8), p);
            } else if (period.equals("W")) {
                Calendar c = Calendar.getInstance();
                c.setTime(new SimpleDateFormat("yyyyMMdd").parse(start));
                List<String> week = new ArrayList<>();
                // Week view: the seven days from start, with rows numbered 1 to 7 by position in
                // that week.
                for (int i = 0; i < 7; i++, c.add(Calendar.DATE, 1)) week.add(new SimpleDateFormat("yyyyMMdd").format(c.getTime()));
                in = where(mine, p -> week.contains(str(p, "datetime")));
                for (JsonObject p : in) row(low, "week", String.valueOf(week.indexOf(str(p, "datetime")) + 1), p);
            } else {
                in = where(mine, p -> eq(p, "datetime", start));
                // Any other period is one day's entries, paged with a default of 10.
                for (JsonObject p : page(in, r.l("start"), r.s("scale") == null ? 10 : (int) r.l("scale"))) low.add(perfView(p));
            }
            JsonObject data = o("totGetOrder", 0, "totGetCancelOrder", 0, "totGiveOrder", 0, "totGiveCancelOrder", 0, "totGetOrderAmount", 0, "totGiveOrderAmount", 0, "lowData", low);
            for (JsonObject p : in) {
                boolean get = eq(p, "purchaseSalesType", "IN"), cancel = eq(p, "orderCancel", "Y");
                add(data, get ? (cancel ? "totGetCancelOrder" : "totGetOrder") : (cancel ? "totGiveCancelOrder" : "totGiveOrder"), 1);
                // Cancelled entries are counted separately and add nothing to the amounts.
                if (!cancel) add(data, get ? "totGetOrderAmount" : "totGiveOrderAmount", num(p, get ? "getAmount" : "giveAmount"));
            }
            return ok("data", data);
        });
        route("GET /app/v2/purchaseSales/performance/*", (r, me) -> { JsonObject p = perf(r, me); return p == null ? err(204, "실적이 없습니다.") : ok("data", perfView(p)); });
        route("PUT /app/v2/purchaseSales/performance/*", (r, me) -> {
            JsonObject p = perf(r, me);
            if (p == null) return err(204, "실적이 없습니다.");
            String proc = String.valueOf(r.s("proc"));
            if (proc.equals("dpp")) p.addProperty("driverRemittance", "Y");
            else if (proc.equals("opp")) p.addProperty("orderRemittance", "Y");
            else if (proc.equals("oc")) p.addProperty("orderCancel", "Y");
            else return err(-100, "알 수 없는 처리입니다.");
            boolean in = eq(p, "purchaseSalesType", "IN");
            // The remittance field follows the entry's own side: driverRemittance for IN,
            // orderRemittance for OUT.
            p.addProperty("remittance", eq(p, in ? "driverRemittance" : "orderRemittance", "Y") ? "Y" : "N");
            return ok();
        });

        s.on("GET /app/noticeListForApp/*/*", r -> {
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject n : page(notices, Long.parseLong(r.p.get(1)), PAGE)) {
                JsonObject v = clean(n);
                // The first view reports readed false and marks the notice read, so later views
                // report true.
                v.addProperty("readed", arr(n.get("_readBy")).contains(j(r.p.get(0))));
                v.addProperty("userKey", r.p.get(0));
                if (!v.get("readed").getAsBoolean()) { JsonArray by = arr(n.get("_readBy")); by.add(r.p.get(0)); n.add("_readBy", by); }
                l.add(v);
            }
            return j(l);
        });
        s.on("GET /api/ver1/notice/popup", r -> {
            // Notices are kept newest first, so the newest pop-up notice is returned.
            for (JsonObject n : notices) if (n.get("_popup").getAsBoolean()) return ok("data", clean(n));
            return err(204, "공지가 없습니다.");
        });
        s.on("POST /admin/notice", r -> {
            JsonObject n = find(notices, "noticeNo", r.s("noticeNo")); // a given noticeNo sets that notice's pop-up flag (withdraws it)
            if (r.s("noticeNo") != null && n == null) return err(204, "공지가 없습니다.");
            if (n != null) n.addProperty("_popup", r.yes("popup"));
            return ok("data", clean(n != null ? n : addNotice(r.s("title"), r.s("content"), r.yes("popup"))));
        });

        // The location JSON is stored with the poster's accId, then his running allocations may
        // arrive at a nearby place.
        s.on("POST /observe/car", r -> {
            JsonObject me = me(r);
            if (me == null) return new Raw("unauthorized".getBytes(StandardCharsets.UTF_8), "text/plain;charset=UTF-8");
            JsonObject loc = r.s("serializedJson") == null ? new JsonObject() : JsonParser.parseString(r.s("serializedJson")).getAsJsonObject();
            loc.addProperty("_accId", str(me, "accId"));
            locs.add(loc);
            arriveNear(me, loc);
            return new Raw("success".getBytes(StandardCharsets.UTF_8), "text/plain;charset=UTF-8");
        });
    }

    JsonObject emptyCar(JsonObject me, JsonObject c) {
        JsonObject e = o("publicCarId", id(), "accId", str(me, "accId"), "userKey", str(me, "userKey"), "driverName", str(me, "accNm"), "driverPhoneNo", str(me, "mobileNo"),
                "carNo", str(c, "carNo"), "carTypCode", str(c, "carTypCode"), "carTnng", str(c, "carTnng"), "createDate", now("yyyy-MM-dd HH:mm"));
        empties.add(e);
        return e;
    }

    JsonObject perf(Req r, JsonObject me) {
        // A match needs the seq from the path and the caller's ownership; pType narrows it only
        // when sent.
        for (JsonObject p : perfs) if (eq(p, "seq", r.p.get(0)) && eq(p, "_accId", str(me, "accId")) && (r.s("pType") == null || eq(p, "pType", r.s("pType")))) return p;
        return null;
    }

    /**
     * day is characters 7 and 8 of the yyyyMMdd datetime.
     */
    JsonObject perfView(JsonObject p) { JsonObject v = clean(p); v.addProperty("day", str(p, "datetime").substring(6, 8)); return v; }

    /** Adds one entry to the per-day (or per-weekday) row of a month or week view. */
    static void row(List<JsonObject> rows, String key, String value, JsonObject p) {
        JsonObject row = find(rows, key, value);
        // For example, two uncancelled IN entries of 100 and 50 on day "05" give one row with
        // getOrderCnt 2 and getAmount 150.
        if (row == null) rows.add(row = o(key, value, "getOrderCnt", 0, "giveOrderCnt", 0, "getAmount", 0, "giveAmount", 0, "getCancelOrderCnt", 0, "giveCancelOrderCnt", 0));
        boolean get = eq(p, "purchaseSalesType", "IN");
        if (eq(p, "orderCancel", "Y")) { add(row, get ? "getCancelOrderCnt" : "giveCancelOrderCnt", 1); return; }
        add(row, get ? "getOrderCnt" : "giveOrderCnt", 1);
        add(row, get ? "getAmount" : "giveAmount", num(p, get ? "getAmount" : "giveAmount"));
    }

    /**
     * A missing key starts from 0.
     */
    static void add(JsonObject o, String k, long n) { o.addProperty(k, num(o, k) + n); }

    static double num2(JsonObject o, String k) { try { return Double.parseDouble(str(o, k)); } catch (Exception e) { return 0; } }

    static double meters(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        // Great-circle distance in metres on a sphere of radius 6371 km (haversine formula).
        return 6371000 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
    }

    /** Operator side: publishes an app notice (optionally as the start-up pop-up). */
    JsonObject addNotice(String title, String content, boolean popup) {
        JsonObject n = o("noticeNo", id(), "title", title, "content", content, "noticeDate", now("yyyy-MM-dd"), "createDate", now("yyyy-MM-dd HH:mm:ss"), "_popup", popup, "_readBy", new JsonArray());
        // Added at the front so the list stays newest first.
        notices.add(0, n);
        return n;
    }
}
