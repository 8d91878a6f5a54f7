/*
 * Stand-in for the app's server: its data. Not the real server. It holds the seed (stubs/seed.json)
 * and what the app changes while it runs, in memory only, and computes every answer from the
 * request and that state. StubServer carries the requests here.
 */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.Reader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.ResolverStyle;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Store {

    /** One answer: the envelope's result and message, and its items (null: none). */
    static final class Reply {
        final String result;
        final String message;
        final JsonElement items;

        Reply(String result, String message, JsonElement items) {
            this.result = result;
            this.message = message;
            this.items = items;
        }
    }

    // ---- seed, as read from seed.json ----
    static final class Seed {
        App app;
        String beaconPersistTime;
        Notice notice;
        String repGuide;
        List<String> reasons;
        Map<String, String> wasteKinds;
        Map<String, String> gntp;
        List<Company> companies;
        List<User> users;
        List<Device> devices;
        List<Vehicle> vehicles;
        List<Emitter> emitters;
        List<Entry> temporary;
        List<Entry> substitutes;
        List<Tag> tags;
        List<Sensed> sensed;
    }

    static final class App { String version; String versionSeq; String downloadUrl; String file; }
    static final class Notice { String title; String body; List<String> users; }
    static final class Company { String ubNo; String name; }
    static final class User { String userId; String password; String name; String ubNo; String recycler; String readerType; String giveYn; }
    static final class Device { String cdmaNo; String serialNo; String ubNo; }
    static final class Vehicle { String ubNo; String vehcNums; }
    static final class Emitter { String entn; String name; String serial; String biconTag; String trtmEntn; List<String> carriers; }
    static final class Entry { String tranEntn; String entn; String biconTag; }
    static final class Tag { String tagUid; String entn; String epc; }
    static final class Sensed { String tagUid; String tranEntn; String vehcNums; String weight; }

    // ---- state ----
    static final class Sensing {
        String tagUid, emisEntn, tranEntn, vehcNums, biconTag, cdmaNo, weight, taebanCnt, fSensingDt, sensingDate, manfNums;
        String receivedBy, receivedAt, shippedAt;
    }

    static final class Duplicate {
        String tagUid, tranEntn, vehcNums, weight, sensingDate;
    }

    static final class Manifest {
        String manfNums, tranEntn, emisEntn, recvVehcNums, giveVehcNums = "", dpstYsno = "0", recvDate, kind, liquid;
        List<String> tags = new ArrayList<>();
    }

    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("uuuuMMdd").withResolverStyle(ResolverStyle.STRICT);
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    final Path base;
    private final Seed seed;
    private final Map<String, String> passwords = new LinkedHashMap<>();
    private final Map<String, Sensing> sensings = new LinkedHashMap<>();
    private final List<Duplicate> duplicates = new ArrayList<>();
    private final Map<String, Manifest> manifests = new LinkedHashMap<>();
    private final List<JsonObject> gpsReports = new ArrayList<>();
    private final List<JsonObject> transits = new ArrayList<>();
    private final List<JsonObject> vehicleChanges = new ArrayList<>();
    private final List<JsonObject> passwordChanges = new ArrayList<>();
    private final List<JsonObject> repSends = new ArrayList<>();
    private int manifestSeq;

    Store(Path seedFile) throws IOException {
        base = seedFile.toAbsolutePath().getParent();
        try (Reader r = Files.newBufferedReader(seedFile, StandardCharsets.UTF_8)) {
            seed = new Gson().fromJson(r, Seed.class);
        }
        for (User u : seed.users) passwords.put(u.userId, u.password);
        for (Sensed s : seed.sensed) {
            Tag t = tag(s.tagUid);
            Reply r = sense("", "", t.entn, s.tagUid, s.weight, s.tranEntn, s.vehcNums, "0", "");
            if (!r.result.equals("SUC")) throw new IllegalStateException("seed sensed " + s.tagUid + ": " + r.message);
        }
    }

    // ---- lookups ----
    private User user(String userId) {
        for (User u : seed.users) if (u.userId.equals(userId)) return u;
        return null;
    }

    private String companyName(String ubNo) {
        for (Company c : seed.companies) if (c.ubNo.equals(ubNo)) return c.name;
        return null;
    }

    private Device device(String cdmaNo) {
        for (Device d : seed.devices) if (d.cdmaNo.equalsIgnoreCase(cdmaNo)) return d;
        return null;
    }

    private List<String> vehicles(String ubNo) {
        List<String> list = new ArrayList<>();
        for (Vehicle v : seed.vehicles) if (v.ubNo.equals(ubNo)) list.add(v.vehcNums);
        return list;
    }

    private Emitter emitter(String entn) {
        for (Emitter e : seed.emitters) if (e.entn.equals(entn)) return e;
        return null;
    }

    private Tag tag(String tagUid) {
        for (Tag t : seed.tags) if (t.tagUid.equalsIgnoreCase(tagUid.trim())) return t;
        return null;
    }

    /** A carrier is a business that has a user who is not a recycler. */
    private boolean isCarrier(String ubNo) {
        for (User u : seed.users) if (u.ubNo.equals(ubNo) && !"Y".equals(u.recycler)) return true;
        return false;
    }

    private Entry substitute(String tranEntn, String entn) {
        for (Entry e : seed.substitutes) if (e.tranEntn.equals(tranEntn) && e.entn.equals(entn)) return e;
        return null;
    }

    private String kindName(String tagUid) {
        String name = seed.wasteKinds.get(tagUid.substring(7, 8));
        return name == null ? "종류없음" : name;
    }

    private String gntpName(String tagUid) {
        String name = seed.gntp.get(tagUid.substring(8, 9));
        return name == null ? "X" : name;
    }

    private static String s(JsonObject req, String key) {
        JsonElement e = req.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static JsonObject obj(String... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.addProperty(kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
        return o;
    }

    private static String kg(double grams) {
        return BigDecimal.valueOf(grams).movePointLeft(3).setScale(3, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }

    private static double grams(String weight) {
        return weight == null || weight.isBlank() ? 0 : Double.parseDouble(weight);
    }

    private static Reply suc(String message, JsonElement items) {
        return new Reply("SUC", message, items);
    }

    private static Reply fail(String message) {
        return new Reply("FAIL", message, null);
    }

    private static String now() {
        return LocalDateTime.now().format(TIME);
    }

    private static String day(String time) {
        return time.substring(0, 10).replace("-", "");
    }

    // ---- REST: /mobile<path> ----
    synchronized Reply rest(String path, JsonObject req) {
        switch (path) {
            case "/login": return login(req);
            case "/tran/vehicle/number": return vehicleNumbers(req);
            case "/emis/bicon": return emitterBeacons(req);
            case "/tran/gps": return gps(req);
            case "/tran/vehicle": return changeVehicle(req);
            case "/waste/sensing/tag":
                return sense(s(req, "cdmaNo"), s(req, "biconTag"), s(req, "emisEntn"), s(req, "tagUid"), s(req, "weight"),
                        s(req, "tranEntn"), s(req, "vehcNums"), s(req, "taebanCnt"), s(req, "fSensingDt"));
            case "/waste/send/tag/result": return sentSummary(req);
            case "/waste/send/tag/result/all": return sentTags(req);
            case "/waste/tag": return wasteTag(req);
            case "/pbx/transit/tag": return transitList(req);
            case "/pbx/transit": return transit(req);
            case "/user/personal": return changePassword(req);
            case "/user/tag/rep/reason": return suc(seed.repGuide, null);
            case "/tag/rep/reason": return repReason(req);
            case "/tag/rep/reason/send": return repSend(req);
            case "/trtm/recycle/receive/tag": return recycleList(req, false);
            case "/trtm/recycle/receive": return receive(req);
            case "/trtm/recycle/ship/tag": return recycleList(req, true);
            case "/trtm/recycle/ship": return ship(req);
            default: return null;
        }
    }

    private Reply login(JsonObject req) {
        String userId = s(req, "userId");
        User u = user(userId);
        if (u == null || !passwords.get(userId).equals(s(req, "userPwd"))) {
            // Fewer than 13 values: the app shows the message.
            return new Reply("FAIL", "아이디 또는 비밀번호가 일치하지 않습니다.", obj("result", "FAIL"));
        }
        Device d = device(s(req, "cdmaNo"));
        String notice = seed.notice.users.contains(userId) ? seed.notice.title + "@@@" + seed.notice.body : "";
        // The app reads these values by position, not by key.
        JsonObject items = obj(
                "result", "SUC",
                "ubNo", u.ubNo,
                "userId", u.userId,
                "userName", u.name,
                "customerName", companyName(u.ubNo),
                "recyclerYn", u.recycler,
                "cdmaNo", d == null ? s(req, "cdmaNo") : d.cdmaNo,
                "serialNo", d == null ? "" : d.serialNo,
                "readerType", u.readerType,
                "giveYn", u.giveYn,
                "mobileVersionSeq", seed.app.versionSeq,
                "mobileVersion", seed.app.version,
                "mobileVersionDownUrl", seed.app.downloadUrl,
                "regDevice", d == null ? "N" : "Y",
                "notice", notice,
                "beaconPersistTime", seed.beaconPersistTime);
        return suc("로그인 되었습니다.", items);
    }

    private Reply vehicleNumbers(JsonObject req) {
        String tranEntn = s(req, "tranEntn");
        if (companyName(tranEntn) == null) return fail("사업자 정보가 없습니다.");
        JsonArray list = new JsonArray();
        for (String v : vehicles(tranEntn)) list.add(obj("vehcNums", v));
        // No vehicles: no items (the login takes a missing list as "no vehicle information").
        return suc(list.size() + " 건", list.size() == 0 ? null : list);
    }

    private Reply emitterBeacons(JsonObject req) {
        String tranEntn = s(req, "tranEntn");
        if (!isCarrier(tranEntn)) return fail("운반업체 정보가 없습니다.");
        JsonArray list = new JsonArray();
        switch (s(req, "scrSel")) {
            case "A":
                for (Emitter e : seed.emitters) {
                    if (e.carriers.contains(tranEntn) && !e.biconTag.isEmpty()) list.add(obj("entnName", e.name, "entn", e.entn, "biconTag", e.biconTag));
                }
                break;
            case "B":
                for (Entry t : seed.temporary) {
                    if (t.tranEntn.equals(tranEntn)) list.add(obj("entnName", emitter(t.entn).name, "entn", t.entn, "biconTag", t.biconTag));
                }
                break;
            case "R":
                for (Entry t : seed.substitutes) {
                    if (t.tranEntn.equals(tranEntn)) list.add(obj("entnName", emitter(t.entn).name, "entn", t.entn, "biconTag", t.biconTag));
                }
                break;
            default:
                return fail("scrSel 값이 올바르지 않습니다.");
        }
        return suc(list.size() + " 건", list);
    }

    private Reply gps(JsonObject req) {
        String tranEntn = s(req, "tranEntn");
        if (!isCarrier(tranEntn)) return fail("운반업체 정보가 없습니다.");
        try {
            Double.parseDouble(s(req, "latPos"));
            Double.parseDouble(s(req, "lonPos"));
        } catch (NumberFormatException e) {
            return fail("위치정보가 올바르지 않습니다.");
        }
        JsonObject report = req.deepCopy();
        report.addProperty("receivedAt", now());
        gpsReports.add(report);
        String message = "위치정보가 저장되었습니다.";
        return suc(message, obj("result", "SUC", "message", message));
    }

    /** A tag sensed at an emitter: by REST /waste/sensing/tag, by SOAP send_waste_info, or from the seed. */
    synchronized Reply sense(String cdmaNo, String biconTag, String emisEntn, String tagUid, String weight,
                             String tranEntn, String vehcNums, String taebanCnt, String fSensingDt) {
        Tag t = tag(tagUid);
        if (t == null) return fail("발행되지 않은 태그입니다.");
        if (!isCarrier(tranEntn)) return fail("운반업체 정보가 없습니다.");
        if (!t.entn.equals(emisEntn)) return fail("배출업체에서 발행한 태그가 아닙니다.");
        Sensing first = sensings.get(t.tagUid);
        if (first != null) {
            Duplicate d = new Duplicate();
            d.tagUid = t.tagUid; d.tranEntn = tranEntn; d.vehcNums = vehcNums; d.weight = weight; d.sensingDate = now();
            duplicates.add(d);
            return new Reply("FAIL2", "이미 전송된 태그입니다. 최초전송:" + first.sensingDate, null);
        }
        try {
            grams(weight);
        } catch (NumberFormatException e) {
            return fail("중량이 올바르지 않습니다.");
        }
        Sensing x = new Sensing();
        x.tagUid = t.tagUid; x.emisEntn = emisEntn; x.tranEntn = tranEntn; x.vehcNums = vehcNums; x.biconTag = biconTag;
        x.cdmaNo = cdmaNo; x.weight = weight; x.taebanCnt = taebanCnt; x.fSensingDt = fSensingDt; x.sensingDate = now();
        // One manifest per carrier, emitter, vehicle, day and kind of waste.
        Manifest m = null;
        for (Manifest c : manifests.values()) {
            if (c.tranEntn.equals(tranEntn) && c.emisEntn.equals(emisEntn) && c.recvVehcNums.equals(vehcNums)
                    && c.recvDate.equals(day(x.sensingDate)) && c.kind.equals(t.tagUid.substring(7, 8))
                    && c.liquid.equals(t.tagUid.substring(8, 9))) m = c;
        }
        if (m == null) {
            m = new Manifest();
            m.recvDate = day(x.sensingDate);
            m.manfNums = m.recvDate + String.format("%06d", ++manifestSeq);
            m.tranEntn = tranEntn; m.emisEntn = emisEntn; m.recvVehcNums = vehcNums;
            m.kind = t.tagUid.substring(7, 8); m.liquid = t.tagUid.substring(8, 9);
            manifests.put(m.manfNums, m);
        }
        m.tags.add(t.tagUid);
        x.manfNums = m.manfNums;
        sensings.put(t.tagUid, x);
        return suc("전송되었습니다. 인계번호:" + m.manfNums, null);
    }

    private Reply sentSummary(JsonObject req) {
        String tranEntn = s(req, "tranEntn"), giveDate = s(req, "giveDate"), vehcNums = s(req, "vehcNums");
        Map<String, double[]> sums = new LinkedHashMap<>();
        for (Sensing x : sensings.values()) {
            if (!x.tranEntn.equals(tranEntn) || !x.vehcNums.equals(vehcNums) || !day(x.sensingDate).equals(giveDate)) continue;
            String key = emitter(x.emisEntn).name + "\n" + kindName(x.tagUid) + "\n" + gntpName(x.tagUid);
            double[] sum = sums.computeIfAbsent(key, k -> new double[2]);
            sum[0] += grams(x.weight);
            sum[1]++;
        }
        JsonArray list = new JsonArray();
        for (Map.Entry<String, double[]> e : sums.entrySet()) {
            String[] k = e.getKey().split("\n");
            list.add(obj("emisChrg", k[0], "wste", k[1], "gntp", k[2], "weight", kg(e.getValue()[0]),
                    "tagCnt", String.valueOf((int) e.getValue()[1])));
        }
        return suc(list.size() + " 건", list);
    }

    private Reply sentTags(JsonObject req) {
        String tranEntn = s(req, "tranEntn"), giveDate = s(req, "giveDate"), vehcNums = s(req, "vehcNums");
        JsonArray list = new JsonArray();
        for (Sensing x : sensings.values()) {
            if (!x.tranEntn.equals(tranEntn) || !x.vehcNums.equals(vehcNums) || !day(x.sensingDate).equals(giveDate)) continue;
            list.add(obj("dupYn", "정상", "tagUid", x.tagUid, "sensingDate", x.sensingDate, "weight", kg(grams(x.weight)),
                    "vehcNums", x.vehcNums, "fManfNums", x.manfNums, "fSensingDate", "", "emisName", emitter(x.emisEntn).name,
                    "wsteName", kindName(x.tagUid), "gntp", gntpName(x.tagUid)));
        }
        for (Duplicate d : duplicates) {
            if (!d.tranEntn.equals(tranEntn) || !d.vehcNums.equals(vehcNums) || !day(d.sensingDate).equals(giveDate)) continue;
            Sensing first = sensings.get(d.tagUid);
            list.add(obj("dupYn", "중복", "tagUid", d.tagUid, "sensingDate", d.sensingDate, "weight", kg(grams(d.weight)),
                    "vehcNums", d.vehcNums, "fManfNums", first.manfNums, "fSensingDate", first.sensingDate,
                    "emisName", emitter(first.emisEntn).name, "wsteName", kindName(d.tagUid), "gntp", gntpName(d.tagUid)));
        }
        return suc(list.size() + " 건", list);
    }

    private Reply wasteTag(JsonObject req) {
        Tag t = tag(s(req, "tagUid"));
        if (t == null) return fail("발행되지 않은 태그입니다.");
        Sensing x = sensings.get(t.tagUid);
        Emitter e = emitter(t.entn);
        // The app fills its fields by entry count, in this order.
        JsonObject items = obj(
                "itemId", t.tagUid,
                "weight", x == null ? "" : x.weight,
                "manfNums", x == null ? "" : x.manfNums,
                "emisDate", x == null ? "" : x.fSensingDt,
                "transDate", x == null ? "" : x.sensingDate,
                "trtmDate", x == null || x.receivedAt == null ? "" : x.receivedAt,
                "emisName", e.name,
                "tranName", x == null ? "" : companyName(x.tranEntn),
                "trtmName", companyName(e.trtmEntn),
                "trtmInDate", x == null || x.receivedAt == null ? "" : x.receivedAt,
                "trtmOutDate", x == null || x.shippedAt == null ? "" : x.shippedAt,
                "vehcNums", x == null ? "" : x.vehcNums);
        if (x == null) items.remove("weight"); // a tag not yet sent has no weight entry
        return suc("조회되었습니다.", items);
    }

    private Reply transitList(JsonObject req) {
        String tranEntn = s(req, "tranEntn"), recvDate = s(req, "recvDate"), from = s(req, "fromVehcNums");
        JsonArray list = new JsonArray();
        for (Manifest m : manifests.values()) {
            if (!m.tranEntn.equals(tranEntn) || !m.recvDate.equals(recvDate) || !m.recvVehcNums.equalsIgnoreCase(from)) continue;
            double sum = 0;
            for (String tagUid : m.tags) sum += grams(sensings.get(tagUid).weight);
            list.add(obj("manfNums", m.manfNums, "dpstYsno", m.dpstYsno, "recvVehcNums", m.recvVehcNums,
                    "giveVehcNums", m.giveVehcNums, "emisName", emitter(m.emisEntn).name,
                    "wsteName", kindName(m.tags.get(0)), "gntp", gntpName(m.tags.get(0)), "recvQunt", kg(sum)));
        }
        return suc(list.size() + " 건", list);
    }

    /** The manifest named in the request, if it is the carrier's and was collected by the from-vehicle. */
    private Object carrierManifest(JsonObject req) {
        Manifest m = manifests.get(s(req, "manfNums"));
        if (m == null || !m.tranEntn.equals(s(req, "tranEntn"))) return "인계번호 정보가 없습니다.";
        if (!m.recvVehcNums.equalsIgnoreCase(s(req, "fromVehcNums"))) return "운반차량번호가 일치하지 않습니다.";
        return m;
    }

    private Reply transit(JsonObject req) {
        Object found = carrierManifest(req);
        if (found instanceof String) return fail((String) found);
        Manifest m = (Manifest) found;
        if (m.dpstYsno.equals("1")) return fail("이미 경유처리되었습니다.");
        m.dpstYsno = "1";
        JsonObject record = req.deepCopy();
        record.addProperty("receivedAt", now());
        transits.add(record);
        return suc("경유처리 되었습니다.", null);
    }

    private Reply changeVehicle(JsonObject req) {
        Object found = carrierManifest(req);
        if (found instanceof String) return fail((String) found);
        Manifest m = (Manifest) found;
        String to = s(req, "toVehcNums");
        if (s(req, "cancelYn").equals("Y")) {
            if (m.giveVehcNums.isEmpty()) return fail("차량변경이 되지 않은 항목입니다.");
            if (!m.giveVehcNums.equalsIgnoreCase(to)) return fail("인계차량번호가 일치하지 않습니다.");
            m.giveVehcNums = "";
        } else {
            if (!m.dpstYsno.equals("1")) return fail("경유처리되지 않은 항목입니다.");
            if (!m.giveVehcNums.isEmpty()) return fail("이미 변경되었습니다.");
            if (!vehicles(m.tranEntn).contains(to) || to.equalsIgnoreCase(m.recvVehcNums)) return fail("인계차량번호가 올바르지 않습니다.");
            m.giveVehcNums = to;
        }
        JsonObject record = req.deepCopy();
        record.addProperty("receivedAt", now());
        vehicleChanges.add(record);
        return suc(s(req, "cancelYn").equals("Y") ? "차량변경이 취소되었습니다." : "차량이 변경되었습니다.", null);
    }

    private Reply changePassword(JsonObject req) {
        String userId = s(req, "userId");
        User u = user(userId);
        if (u == null || !u.ubNo.equals(s(req, "tranEntn"))) return fail("사용자 정보가 없습니다.");
        if (!passwords.get(userId).equals(s(req, "userPwd"))) return fail("기존 비밀번호가 일치하지 않습니다.");
        if (s(req, "chgUserPwd").isEmpty()) return fail("변경할 비밀번호가 없습니다.");
        passwords.put(userId, s(req, "chgUserPwd"));
        JsonObject record = obj("userId", userId, "changedAt", now());
        passwordChanges.add(record);
        return suc("비밀번호가 변경되었습니다.", null);
    }

    private Reply repReason(JsonObject req) {
        String tranEntn = s(req, "tranEntn"), entn = s(req, "emisEntn");
        if (substitute(tranEntn, entn) == null) return fail("대체입력 대상 배출업체가 아닙니다.");
        // The last send for this emitter, else no dates yet: the app then shows today.
        String start = "", end = "", memo = "";
        for (JsonObject r : repSends) {
            if (s(r, "tranEntn").equals(tranEntn) && s(r, "emisEntn").equals(entn)) {
                start = s(r, "fixStrtDate"); end = s(r, "fixEndDate"); memo = s(r, "fixMemo");
            }
        }
        return suc("조회되었습니다.", obj("fixStrtDate", start, "fixEndDate", end, "fixMemo", memo,
                "repReasonCd", String.join("$$$", seed.reasons)));
    }

    private Reply repSend(JsonObject req) {
        if (substitute(s(req, "tranEntn"), s(req, "emisEntn")) == null) return fail("대체입력 대상 배출업체가 아닙니다.");
        try {
            if (LocalDate.parse(s(req, "fixStrtDate"), DAY).isAfter(LocalDate.parse(s(req, "fixEndDate"), DAY))) {
                return fail("대체입력 기간이 올바르지 않습니다.");
            }
        } catch (DateTimeParseException e) {
            return fail("대체입력 기간이 올바르지 않습니다.");
        }
        if (s(req, "fixMemo").isBlank()) return fail("대체입력 사유를 선택 하십시오.");
        JsonObject record = req.deepCopy();
        record.addProperty("receivedAt", now());
        repSends.add(record);
        return suc("대체입력 사유가 등록되었습니다.", null);
    }

    private Reply recycleList(JsonObject req, boolean ship) {
        String trtmEntn = s(req, "trtmEntn");
        JsonArray list = new JsonArray();
        for (Sensing x : sensings.values()) {
            boolean due = ship ? trtmEntn.equals(x.receivedBy) && x.shippedAt == null
                    : x.receivedBy == null && trtmEntn.equals(emitter(x.emisEntn).trtmEntn);
            if (!due) continue;
            list.add(obj("manfNums", x.manfNums, "chk", "", "tagUid", x.tagUid, "tranChrg", companyName(x.tranEntn),
                    "emisChrg", emitter(x.emisEntn).name, "wsteStep", ship ? "입고" : "운반"));
        }
        return new Reply(companyName(trtmEntn) == null ? "FAIL" : "SUC", list.size() + " 건", list);
    }

    private Reply receive(JsonObject req) {
        String trtmEntn = s(req, "trtmEntn");
        Tag t = tag(s(req, "tagUid"));
        Sensing x = t == null ? null : sensings.get(t.tagUid);
        if (x == null) return fail("운반정보가 없는 태그입니다.");
        if (!trtmEntn.equals(emitter(x.emisEntn).trtmEntn)) return fail("처리업체가 다른 태그입니다.");
        if (x.receivedBy != null) return fail("이미 입고된 태그입니다.");
        x.receivedBy = trtmEntn;
        x.receivedAt = now();
        return suc("입고되었습니다.", null);
    }

    private Reply ship(JsonObject req) {
        Tag t = tag(s(req, "tagUid"));
        Sensing x = t == null ? null : sensings.get(t.tagUid);
        if (x == null || !s(req, "trtmEntn").equals(x.receivedBy)) return fail("입고되지 않은 태그입니다.");
        if (x.shippedAt != null) return fail("이미 인계된 태그입니다.");
        x.shippedAt = now();
        return suc("인계되었습니다.", null);
    }

    // ---- SOAP transreceive: the text between the app's markers ----
    synchronized String soap(String op, Map<String, String> in) {
        String method = in.getOrDefault("callMethodName", "");
        String tranEntn = in.getOrDefault("tran_entn", "");
        switch (op + "/" + method) {
            case "common_search_call/emis_serial_info": {
                for (Emitter e : seed.emitters) {
                    if (e.serial.equals(in.getOrDefault("emis_serial", "")) && e.carriers.contains(tranEntn)) {
                        List<String> v = vehicles(tranEntn);
                        return "{" + e.biconTag + "|--|" + e.entn + "|--|" + (v.isEmpty() ? "" : v.get(0)) + "}";
                    }
                }
                return "{NULL}";
            }
            case "common_search_call/get_vehc_nums": {
                List<String> v = vehicles(tranEntn);
                if (v.isEmpty()) return "{NULL}";
                StringBuilder b = new StringBuilder();
                for (String n : v) b.append(b.length() == 0 ? "" : "◐").append('{').append(n).append('}');
                return b.toString();
            }
            case "common_proc_call/send_waste_info": {
                Reply r = sense(in.getOrDefault("cdma_no", ""), in.getOrDefault("bicon_tag", ""), in.getOrDefault("emis_entn", ""),
                        in.getOrDefault("tag_uid", ""), in.getOrDefault("weight", ""), tranEntn,
                        in.getOrDefault("vehc_nums", ""), "0", "");
                return "{" + r.result + "|--|" + r.message + "}";
            }
            default:
                return null;
        }
    }

    // ---- update download and test access ----
    synchronized String appDownloadUrl() {
        return seed.app.downloadUrl;
    }

    synchronized Path appFile() {
        return base.resolve(seed.app.file);
    }

    synchronized void publishVersion(String version) {
        seed.app.version = version;
    }

    synchronized JsonObject snapshot() {
        Gson gson = new Gson();
        JsonObject o = new JsonObject();
        o.add("passwords", gson.toJsonTree(passwords));
        o.add("sensings", gson.toJsonTree(sensings.values()));
        o.add("duplicates", gson.toJsonTree(duplicates));
        o.add("manifests", gson.toJsonTree(manifests.values()));
        o.add("gpsReports", gson.toJsonTree(gpsReports));
        o.add("transits", gson.toJsonTree(transits));
        o.add("vehicleChanges", gson.toJsonTree(vehicleChanges));
        o.add("passwordChanges", gson.toJsonTree(passwordChanges));
        o.add("repSends", gson.toJsonTree(repSends));
        o.addProperty("appVersion", seed.app.version);
        return o;
    }
}
