/*
 * Stand-in for the app's own back-end (its web API), which cannot be had here. A small HTTP server on the JDK's
 * com.sun.net.httpserver and Gson: it loads an in-memory store (one JSON array of rows per table) from a seed file,
 * computes every answer from that store and changes it on POSTs.
 *
 * Start: java -cp target/test-classes:<gson.jar> stubs.server.StandInServer <port> stubs/server/seed.json
 * Tests: StandInServer s = StandInServer.start(0, "stubs/server/seed.json"); s.port(); s.table("Members"); s.stop();
 *
 * Rules: paths match without case and without a trailing slash; query names match without case. Every request must
 * carry the header "ApiKey" with a key of table Users, else HTTP 401 {"status":401,"message":"Invalid API key"}.
 * The header "site" (a Sites id; "", "-1", "-100" or none = all sites) narrows members, locations and dashboards.
 * An unknown path answers HTTP 404 "File or directory not found." (text). Errors answer {"status":4xx,"message":..}
 * with the same HTTP status; read the body whatever the HTTP status.
 * Paged lists (Take, Skip; default Take 1000, Skip 0): {"status":200,"message":"","Data":{"<Name>":[..],"TotalRow":n,"Take":t}}.
 *
 * Login: GET api/mobile/Login (header ApiKey) ->
 *   {"status":200,"message":"","Data":{"UserName":"admin","FullName":"Mara Stone","ForemanId":1,
 *    "AccessRoutes":["api/GeneralSettings/GetDateTimeFormat", ...],"Sites":[{"id":1,"name":"North Site"}, ...]}}
 *
 * Endpoints (reply keys besides status/message):
 *   GeneralSettings/GetDateTimeFormat: DateFormat, DateTimeFormat | project/GetStatus [?Type=]: Data[{Type,Name,Value}]
 *   DefaultOptionSetup/GetSelectedItemValues ?Type=UoM|Trade|Title|Gear (or body {"Type":..}): valueList[{Id,Value(,IsManager,IsSystemSetting)}]
 *   MemberMaster/GetAllManager: managers, Managers, supervisorList (same list) | CostCode/GetAll: CostCodes
 *   SubContractor/GetAll: contractor | PayScale/getList: Data[{RowId,Name}] | TimeSlot/GetAllShifts: shifts, timeSlot
 *   membermaster/pageLoad: itemStatuses, managers, grades, contractor, isAccessCard, isAutoMemberID, nextId
 *   Location/Get: Location[{Id,Name,Parentid}] | Location/GetChildsOfSites ?LocationRowId=null|id: Location
 *   MemberMaster/GetMemberTypes: itemTypes{Company,ItemTypes[{id,name,parentId}]}
 *   MemberMaster/GetAttributesByMemberType {MemberTypeID}: specification | GetAttributeValueByAttributeID {MemberAttributeID}: specificationValues
 *   MemberMaster/SearchMember (SearchRequest, or {TagID:[..]}): items | MassUpdate/Update (UpdateRequest): result[{ValidationMessage}]
 *   MemberMaster/LoadItem ?RowId= (or body {RowId}): item (with MemberAccessCards, Specifications, ImageList)
 *   MemberMaster/Save (SaveMember): RowId, nextId | MemberAccessCard/Delete {RowId}
 *   apiv2/Uploader/UploadMemberImage ?ItemRowId= (raw bytes or {ItemRowId,Content(base64)}): RowId, ImgUrl
 *   mobile/GetProjects, GetProjectContact, GetProductions, GetTasks, GetMembers, GetAttachments (?Take&Skip&IncludeClosed):
 *       paged Projects, Contacts, Productions, Tasks, Members, Attachments
 *   mobile/GetPeopleByFilterPaging ?ProjectRowId&ProductionRowId&TaskRowId&ForemanRowId&Take&Skip: paged Members
 *       (ForemanRowId "-1": the people of the task, else of the work package / project; other: that foreman's team and himself)
 *   mobile/GetProject ?ProjectRowId=: Data = project with Contacts, Productions(+Tasks), Children, Images, Attachments
 *   mobile/GetProduction ?ProductionRowId=: Data = work package with Tasks and Attachments
 *   Mobile/GetMyTask ?ForemanRowId= (default: the key's user): Data[tasks the foreman manages]
 *   Mobile/Get{Project,Production,Task}ManagersPaging: paged Managers | Mobile/Get{..}Managers ?RowId=: paged Managers of one row
 *   mobile/Add{..}Managers (body {ProjectRowId|ProductionRowId|TaskRowId, ManagerRowIds[]})
 *   Production/Create|Update (a work package, may hold Tasks[]): RowId, ProductionId
 *   Production/SetTaskStatus {RowId|TaskRowId, TaskStatus|Status} | Production/BulkSetProductionStatus (bulk form only) {RowId, ProductionStatus|Status}
 *   Production/SetTaskQty {RowId|TaskRowId, CapturedQty} | Production/DeleteTask {RowId} | Task/Create|Update (a task): RowId, TaskId
 *   task/AssignPeople, Production/RemovePeople {TaskRowId, ItemRowIds[]}
 *   Bulk forms take a JSON array of the same bodies (an object is one item): Production/BulkUpdate, BulkSetProductionStatus,
 *       BulkSetTaskQty, BulkSetTaskStatus; Task/BulkUpdate; task/BulkAssignPeople, BulkRemovePeople (Update = create when RowId is new);
 *       each item that can be applied is, and an array is answered with HTTP 200
 *       {"status","message" (the first refused item's, else 200 ""),"RowIds":[applied],"Items":[{"status","message"} per item, in order]}
 *   apiv2/Uploader/Download ?RowId= or ?ImageRowId=: the file bytes
 *   apiv2/Uploader/ProductivityAttachement ({TableName,TableRowId,FileName,FileExtention,RowDescription,Content(base64)},
 *       an array of them, or raw bytes with those as query): RowIds | attachment/removeattachment {RowId} (or array, as the bulk forms)
 *   Mobile/GetMyTeam ?ForemanRowId=: Data{Presents,Absents} (MyTeamResponse) | KPIDashboard/GetKPI<Name>: data (KPIResponse blocks)
 *   CategoryDashboard/GetAvailableResourcesAtSiteDashboard: Data{TotalMemebrs,Categories,Locations[..]}, Categories[{CategoryName,MemebrsCount}]
 *   Occupancy/GetDashboardData: Data{Locations[{LocationName,MaxCapacity,TotalMembers}],TotalRow}
 */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Function;
import java.util.function.Predicate;

public class StandInServer {
    interface Handler { Object handle(Req r) throws Exception; }

    static class Fail extends RuntimeException {
        final int status;
        Fail(int status, String message) { super(message); this.status = status; }
    }

    static class Req {
        String method, path, site;
        Map<String, String> query = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        JsonElement body;
        byte[] raw;
        JsonObject user;

        /** The query value, else the same-named field of a JSON object body, else null. */
        String p(String... names) {
            for (String name : names) {
                String v = query.get(name);
                if (v == null && body != null && body.isJsonObject()) v = str(body.getAsJsonObject(), name);
                if (v != null && !v.equals("null")) return v;
            }
            return null;
        }
        JsonObject obj() {
            if (body == null || !body.isJsonObject()) throw new Fail(400, "A JSON object body is required");
            return body.getAsJsonObject();
        }
        List<JsonObject> items() {
            List<JsonObject> list = new ArrayList<>();
            if (body != null && body.isJsonArray()) for (JsonElement e : body.getAsJsonArray()) list.add(e.getAsJsonObject());
            else list.add(obj());
            return list;
        }
    }

    private static final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Map<String, JsonArray> tables = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private final Map<String, Handler> routes = new HashMap<>();
    private HttpServer http;

    public static StandInServer start(int port, String seedPath) {
        StandInServer s = new StandInServer();
        try {
            JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(seedPath)), StandardCharsets.UTF_8)).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : seed.entrySet()) s.tables.put(e.getKey(), e.getValue().getAsJsonArray());
            s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        s.routesAll();
        s.http.createContext("/", s::serve);
        s.http.start();
        return s;
    }

    public int port() { return http.getAddress().getPort(); }

    public void stop() { http.stop(0); }

    /** The live rows of a table (created empty when missing). */
    public synchronized JsonArray table(String name) {
        return tables.computeIfAbsent(name, k -> new JsonArray());
    }

    public static void main(String[] args) {
        StandInServer s = start(Integer.parseInt(args[0]), args[1]);
        System.out.println("Stand-in server on http://127.0.0.1:" + s.port() + "/");
    }

    // ---------------------------------------------------------------- HTTP

    private void serve(HttpExchange ex) throws IOException {
        int code = 200;
        byte[] out;
        String type = "application/json; charset=utf-8";
        try {
            Req r = new Req();
            r.method = ex.getRequestMethod();
            r.path = norm(ex.getRequestURI().getPath());
            String q = ex.getRequestURI().getRawQuery();
            if (q != null) for (String kv : q.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) r.query.put(dec(kv.substring(0, i)), dec(kv.substring(i + 1)));
            }
            try (InputStream in = ex.getRequestBody()) { r.raw = in.readAllBytes(); }
            String text = new String(r.raw, StandardCharsets.UTF_8).trim();
            if (text.startsWith("{") || text.startsWith("[")) r.body = JsonParser.parseString(text);
            r.site = ex.getRequestHeaders().getFirst("site");
            Object result;
            synchronized (this) {
                Handler h = routes.get(r.path);
                String key = ex.getRequestHeaders().getFirst("ApiKey");
                r.user = first(rows("Users"), u -> key != null && key.equals(str(u, "ApiKey")));
                if (h == null) result = null;
                else if (r.user == null) throw new Fail(401, "Invalid API key");
                else result = h.handle(r);
            }
            if (result == null) {
                code = 404;
                type = "text/plain; charset=utf-8";
                out = "File or directory not found.".getBytes(StandardCharsets.UTF_8);
            } else if (result instanceof byte[]) {
                type = "application/octet-stream";
                out = (byte[]) result;
            } else {
                out = gson.toJson((JsonElement) result).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Fail f) {
            code = f.status;
            out = gson.toJson(reply(f.status, f.getMessage())).getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            code = 500;
            out = gson.toJson(reply(500, e.toString())).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    private static String norm(String path) {
        String p = path.toLowerCase(Locale.ROOT);
        while (p.startsWith("/")) p = p.substring(1);
        while (p.endsWith("/")) p = p.substring(0, p.length() - 1);
        return p;
    }

    private static String dec(String s) { return URLDecoder.decode(s, StandardCharsets.UTF_8); }

    private void on(String path, Handler h) { routes.put(norm(path), h); }

    // ---------------------------------------------------------------- store helpers

    private List<JsonObject> rows(String table) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : table(table)) list.add(e.getAsJsonObject());
        return list;
    }

    private List<JsonObject> where(String table, Predicate<JsonObject> p) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject o : rows(table)) if (p.test(o)) list.add(o);
        return list;
    }

    private static JsonObject first(List<JsonObject> list, Predicate<JsonObject> p) {
        for (JsonObject o : list) if (p.test(o)) return o;
        return null;
    }

    private JsonObject find(String table, String key, Object value) {
        return value == null ? null : first(rows(table), o -> String.valueOf(value).equals(str(o, key)));
    }

    private JsonObject need(String table, String key, Object value, String what) {
        if (value == null) throw new Fail(400, what + " id is required");
        JsonObject o = find(table, key, value);
        if (o == null) throw new Fail(404, what + " " + value + " not found");
        return o;
    }

    private String name(String table, String key, Object value, String field) {
        JsonObject o = find(table, key, value);
        return o == null ? null : str(o, field);
    }

    private long nextId(String table, String key) {
        long max = 0;
        for (JsonObject o : rows(table)) { Long v = lng(o, key); if (v != null && v > max) max = v; }
        return max + 1;
    }

    private JsonObject insert(String table, String key, JsonObject row) {
        row.addProperty(key, nextId(table, key));
        table(table).add(row);
        return row;
    }

    private void delete(String table, Predicate<JsonObject> p) {
        JsonArray a = table(table);
        for (int i = a.size() - 1; i >= 0; i--) if (p.test(a.get(i).getAsJsonObject())) a.remove(i);
    }

    /** The first of the named fields that is present and not null, as text. */
    static String str(JsonObject o, String... keys) {
        for (String k : keys) {
            JsonElement e = o.get(k);
            if (e != null && !e.isJsonNull()) return e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }
        return null;
    }

    static Long lng(JsonObject o, String... keys) {
        String s = str(o, keys);
        if (s == null || s.isEmpty()) return null;
        try { return (long) Double.parseDouble(s); } catch (NumberFormatException e) { return null; }
    }

    static double dbl(JsonObject o, String... keys) {
        String s = str(o, keys);
        try { return s == null || s.isEmpty() ? 0 : Double.parseDouble(s); } catch (NumberFormatException e) { return 0; }
    }

    static boolean same(Object a, Object b) { return a != null && b != null && String.valueOf(a).equals(String.valueOf(b)); }

    static String money(double d) { return String.format(Locale.ROOT, "%.2f", d); }

    static double round(double d) { return Math.round(d * 100) / 100.0; }

    static JsonObject reply(int status, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("message", message);
        return o;
    }

    static JsonObject ok() { return reply(200, ""); }

    static JsonArray arr(List<JsonObject> list) {
        JsonArray a = new JsonArray();
        for (JsonObject o : list) a.add(o);
        return a;
    }

    static JsonObject with(JsonObject o, String key, Object value) {
        if (value instanceof JsonElement) o.add(key, (JsonElement) value);
        else if (value instanceof List) o.add(key, gson.toJsonTree(value));
        else if (value instanceof Number) o.addProperty(key, (Number) value);
        else if (value instanceof Boolean) o.addProperty(key, (Boolean) value);
        else if (value != null) o.addProperty(key, value.toString());
        return o;
    }

    private JsonObject page(Req r, String name, List<JsonObject> list) {
        long take = r.p("Take") == null ? 1000 : Long.parseLong(r.p("Take"));
        long skip = r.p("Skip") == null ? 0 : Long.parseLong(r.p("Skip"));
        JsonArray part = new JsonArray();
        for (long i = skip; i < Math.min(list.size(), skip + take); i++) part.add(list.get((int) i));
        JsonObject data = with(with(with(new JsonObject(), name, part), "TotalRow", list.size()), "Take", take);
        return with(ok(), "Data", data);
    }

    private JsonObject settings() { return rows("Settings").isEmpty() ? new JsonObject() : rows("Settings").get(0); }

    private LocalDate today() {
        String t = str(settings(), "Today");
        return t == null ? LocalDate.now() : LocalDate.parse(t);
    }

    static LocalDate date(String s) { return s == null || s.length() < 10 ? null : LocalDate.parse(s.substring(0, 10)); }

    // ---------------------------------------------------------------- sites, members and views

    private Long siteOf(Long locationId) {
        JsonObject l = find("Locations", "Id", locationId);
        for (int i = 0; l != null && i < 50; i++) {
            Long parent = lng(l, "Parentid");
            if (parent == null || parent == 0) return lng(l, "Id");
            l = find("Locations", "Id", parent);
        }
        return null;
    }

    private static Long siteFilter(Req r) {
        try { long s = Long.parseLong(r.site); return s > 0 ? s : null; } catch (Exception e) { return null; }
    }

    private boolean inSite(Req r, Long locationId) {
        Long site = siteFilter(r);
        return site == null || same(site, siteOf(locationId));
    }

    private List<JsonObject> siteMembers(Req r) {
        return where("Members", m -> inSite(r, lng(m, "AssignedLocationRowId")));
    }

    private List<JsonObject> movementsToday(Object itemRowId) {
        LocalDate t = today();
        return where("Movements", v -> same(itemRowId, lng(v, "ItemRowId")) && t.equals(date(str(v, "ActionDate"))));
    }

    private boolean present(JsonObject m) { return !movementsToday(lng(m, "ItemRowId")).isEmpty(); }

    private boolean allocated(JsonObject m) { return find("TaskPeople", "ItemRowId", lng(m, "ItemRowId")) != null; }

    private boolean isManager(JsonObject m) {
        JsonObject t = find("Titles", "Id", str(m, "TitleRowId"));
        return t != null && t.has("IsManager") && t.get("IsManager").getAsBoolean();
    }

    private List<String> tags(Object itemRowId) {
        List<String> list = new ArrayList<>();
        for (JsonObject c : where("AccessCards", c -> same(itemRowId, lng(c, "ItemRowId")))) list.add(str(c, "TagId"));
        return list;
    }

    private static String imageUrl(Object rowId) { return "../../apiv2/Uploader/Download?ImageRowId=" + rowId; }

    private String fullName(JsonObject m) { return m == null ? null : str(m, "FirstName") + " " + str(m, "LastName"); }

    private JsonObject member(JsonObject m) { return member(m, null); }

    /**
     * A member under every field name the app's member classes read (ProjectNew.Member, Member, Item, AssignedPerson);
     * its task is the asked task when the member works on it, else his first.
     */
    private JsonObject member(JsonObject m, String asked) {
        JsonObject o = m.deepCopy();
        Long id = lng(m, "ItemRowId");
        o.remove("AttributeValueIds");
        List<String> tags = tags(id);
        List<String> images = new ArrayList<>();
        for (JsonObject i : where("Images", i -> same(id, lng(i, "ItemRowId")))) images.add(imageUrl(str(i, "RowId")));
        JsonObject task = first(where("TaskPeople", p -> same(id, lng(p, "ItemRowId"))), p -> same(asked, lng(p, "TaskRowId")));
        if (task == null) task = find("TaskPeople", "ItemRowId", id);
        with(o, "RowId", id);
        with(o, "MemberRowId", id);
        with(o, "ItemId", str(m, "MemberId"));
        with(o, "FullName", fullName(m));
        with(o, "ParentRowID", lng(m, "ForemanRowId"));
        with(o, "FormanRowId", lng(m, "ForemanRowId"));
        with(o, "ManagerId", str(m, "ForemanRowId"));
        with(o, "ForemanName", fullName(find("Members", "ItemRowId", lng(m, "ForemanRowId"))));
        with(o, "CategoryName", name("MemberCategories", "id", lng(m, "CategoryId"), "name"));
        with(o, "ItemTypeRowId", lng(m, "CategoryId"));
        with(o, "ItemTypeName", str(o, "CategoryName"));
        with(o, "GradeName", name("Grades", "RowId", lng(m, "GradeId"), "GradeName"));
        with(o, "GradeRowId", lng(m, "GradeId"));
        with(o, "TitleName", name("Titles", "Id", str(m, "TitleRowId"), "Value"));
        with(o, "MemberTradeName", name("Trades", "Id", lng(m, "MemberTradeRowId"), "Value"));
        with(o, "TradeId", lng(m, "MemberTradeRowId"));
        with(o, "SubContractorName", name("Contractors", "RowId", lng(m, "SubContractorId"), "ContractorName"));
        with(o, "ContractorRowId", lng(m, "SubContractorId"));
        with(o, "AssignedLocationName", name("Locations", "Id", lng(m, "AssignedLocationRowId"), "Name"));
        with(o, "LocationRowId", lng(m, "AssignedLocationRowId"));
        with(o, "LocationName", str(o, "AssignedLocationName"));
        with(o, "CurrentLocationName", name("Locations", "Id", lng(m, "CurrentLocationRowId"), "Name"));
        with(o, "CurrentLocation", str(o, "CurrentLocationName"));
        with(o, "ItemStatusName", name("ItemStatuses", "RowId", lng(m, "ItemStatusId"), "ItemStatusName"));
        with(o, "SiteId", siteOf(lng(m, "AssignedLocationRowId")));
        with(o, "TagIds", tags);
        with(o, "TagId", tags.isEmpty() ? null : tags.get(0));
        with(o, "AccessCardId", String.join(",", tags));
        with(o, "Images", images);
        with(o, "ImageList", images);
        with(o, "ImageID", images.isEmpty() ? null : images.get(0));
        if (task != null) {
            JsonObject t = find("Tasks", "RowId", lng(task, "TaskRowId"));
            with(o, "TaskRowId", lng(task, "TaskRowId"));
            if (t != null) with(with(o, "TaskName", str(t, "TaskName")), "ProductionRowId", lng(t, "ProductionRowId"));
        }
        return o;
    }

    private List<JsonObject> members(List<JsonObject> list) { return members(list, null); }

    private List<JsonObject> members(List<JsonObject> list, String task) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject m : list) out.add(member(m, task));
        return out;
    }

    /** A member with its cards, attributes and photos, as sync.Item. */
    private JsonObject item(JsonObject m) {
        JsonObject o = member(m);
        JsonArray cards = new JsonArray();
        for (JsonObject c : where("AccessCards", c -> same(lng(m, "ItemRowId"), lng(c, "ItemRowId")))) cards.add(c.deepCopy());
        JsonArray specs = new JsonArray();
        if (m.has("AttributeValueIds")) for (JsonElement e : m.getAsJsonArray("AttributeValueIds")) {
            JsonObject v = find("AttributeValues", "RowId", e.getAsLong());
            if (v == null) continue;
            JsonObject a = find("Attributes", "RowId", lng(v, "AttributeRowId"));
            specs.add(with(with(with(new JsonObject(), "RowId", lng(v, "AttributeRowId")), "SpecificationName",
                    a == null ? null : str(a, "SpecificationName")), "SpecificationValue", str(v, "SpecificationValue")));
        }
        return with(with(with(o, "ItemCategoryId", lng(m, "CategoryId")), "MemberAccessCards", cards), "Specifications", specs);
    }

    private JsonObject attachment(JsonObject a) {
        JsonObject o = a.deepCopy();
        o.remove("Content");
        return o;
    }

    private JsonArray attachments(String tableName, Object rowId) {
        JsonArray a = new JsonArray();
        for (JsonObject o : where("Attachments", x -> tableName.equalsIgnoreCase(str(x, "TableName")) && same(rowId, lng(x, "TableRowId"))))
            a.add(attachment(o));
        return a;
    }

    private Long closedStatus() {
        JsonObject s = first(rows("Statuses"), x -> "Closed".equalsIgnoreCase(str(x, "Name")));
        return s == null ? null : lng(s, "Value");
    }

    private boolean includeClosed(Req r) { return !"false".equalsIgnoreCase(r.p("IncludeClosed")); }

    private JsonObject task(JsonObject t) {
        JsonObject o = t.deepCopy();
        Long id = lng(t, "RowId");
        double target = dbl(t, "TargetQty"), captured = dbl(t, "CapturedQty"), hours = dbl(t, "ActualHours");
        double productivity = hours > 0 ? captured / hours : 0;
        JsonObject wp = find("Productions", "RowId", lng(t, "ProductionRowId"));
        JsonObject prj = wp == null ? null : find("Projects", "RowId", lng(wp, "ProjectId"));
        List<Long> people = new ArrayList<>();
        for (JsonObject p : where("TaskPeople", p -> same(id, lng(p, "TaskRowId")))) people.add(lng(p, "ItemRowId"));
        with(o, "Status", lng(t, "TaskStatus"));
        with(o, "PercentOfCompletion", target > 0 ? round(Math.min(100, captured * 100 / target)) : 0.0);
        with(o, "DeviationQuantity", round(captured - target));
        with(o, "DeviationHour", money(hours - dbl(t, "TargetHours")));
        with(o, "DeviationCost", money(dbl(t, "ActualCost") - dbl(t, "TargetCost")));
        with(o, "ActualProductivity", money(productivity));
        with(o, "DeviationProductivity", money(productivity - dbl(t, "PlannedProductivity")));
        LocalDate end = date(str(t, "EndDate"));
        if (end != null) with(o, "DaysRemaining", end.toEpochDay() - today().toEpochDay());
        with(o, "WorkForceMemberIds", people);
        with(o, "PeopleWorkForceLocalCount", people.size());
        with(o, "PeopleWorkforceLocalCount", people.size());
        with(o, "LocationName", name("Locations", "Id", lng(t, "LocationRowId"), "Name"));
        with(o, "ContractorName", name("Contractors", "RowId", lng(t, "SubcontractorRowId"), "ContractorName"));
        if (wp != null) {
            with(o, "ProductionName", str(wp, "ProductionName"));
            with(o, "ProductionId", str(wp, "ProductionId"));
            with(o, "ProductionRefId", str(wp, "RefId"));
            with(o, "PercentOfProduction", dbl(wp, "TargetQty") > 0 ? round(target * 100 / dbl(wp, "TargetQty")) : 0.0);
        }
        if (prj != null) {
            with(o, "ProjectRowId", lng(prj, "RowId"));
            with(o, "ProjectName", str(prj, "ProjectName"));
            with(o, "ProjectId", str(prj, "ProjectId"));
            with(o, "ProjectRefId", str(prj, "RefId"));
        }
        return with(o, "Attachments", attachments("Pr_Task_Attachement", id));
    }

    private JsonObject production(JsonObject p, boolean withTasks) {
        JsonObject o = p.deepCopy();
        Long id = lng(p, "RowId");
        List<JsonObject> tasks = where("Tasks", t -> same(id, lng(t, "ProductionRowId")));
        double captured = 0, hours = 0, cost = 0, percent = 0;
        for (JsonObject t : tasks) {
            captured += dbl(t, "CapturedQty");
            hours += dbl(t, "ActualHours");
            cost += dbl(t, "ActualCost");
            percent += dbl(task(t), "PercentOfCompletion");
        }
        double productivity = hours > 0 ? captured / hours : 0;
        with(o, "Status", str(p, "ProductionStatus"));
        with(o, "CapturedQty", round(captured));
        with(o, "PercentOfCompletion", tasks.isEmpty() ? 0.0 : round(percent / tasks.size()));
        with(o, "ActualHours", money(hours));
        with(o, "ActualCost", money(cost));
        with(o, "DeviationHour", money(hours - dbl(p, "Hours")));
        with(o, "DeviationCost", money(cost - dbl(p, "TargetCost")));
        with(o, "DeviationQty", money(captured - dbl(p, "TargetQty")));
        with(o, "ActualProductivity", money(productivity));
        with(o, "DeviationProductivity", money(productivity - dbl(p, "PlannedProductivity")));
        double projectCost = 0;
        for (JsonObject x : where("Productions", x -> same(lng(p, "ProjectId"), lng(x, "ProjectId")))) projectCost += dbl(x, "TargetCost");
        with(o, "PercentOfProject", projectCost > 0 ? round(dbl(p, "TargetCost") * 100 / projectCost) : 0.0);
        LocalDate end = date(str(p, "EndDate"));
        if (end != null) with(o, "DaysRemaining", end.toEpochDay() - today().toEpochDay());
        if (withTasks) {
            JsonArray a = new JsonArray();
            for (JsonObject t : tasks) a.add(task(t));
            with(o, "Tasks", a);
        }
        return with(o, "Attachments", attachments("Pr_Production_Attachement", id));
    }

    private JsonObject project(JsonObject p, boolean full) {
        JsonObject o = p.deepCopy();
        Long id = lng(p, "RowId");
        List<JsonObject> wps = where("Productions", x -> same(id, lng(x, "ProjectId")));
        double hours = 0, cost = 0, percent = 0;
        JsonArray list = new JsonArray();
        for (JsonObject w : wps) {
            JsonObject v = production(w, full);
            hours += dbl(v, "ActualHours");
            cost += dbl(v, "ActualCost");
            percent += dbl(v, "PercentOfCompletion");
            list.add(v);
        }
        with(o, "Status", lng(p, "ProjectStatus"));
        with(o, "ActualHours", money(hours));
        with(o, "ActualCost", money(cost));
        with(o, "PercentOfCompletion", wps.isEmpty() ? 0.0 : round(percent / wps.size()));
        with(o, "LocationName", name("Locations", "Id", lng(p, "LocationRowId"), "Name"));
        with(o, "Attachments", attachments("Pr_Project_Attachement", id));
        if (full) {
            JsonArray contacts = new JsonArray(), children = new JsonArray(), images = new JsonArray();
            for (JsonObject c : where("Contacts", c -> same(id, lng(c, "ProjectId")))) contacts.add(contact(c));
            for (JsonObject c : where("Projects", c -> same(id, lng(c, "ParentProjectRowId")))) children.add(project(c, true));
            for (JsonObject i : where("Images", i -> same(id, lng(i, "ProjectRowId"))))
                images.add(with(with(new JsonObject(), "RowId", lng(i, "RowId")), "ImgUrl", imageUrl(str(i, "RowId"))));
            with(with(with(with(o, "Contacts", contacts), "Children", children), "Images", images), "Productions", list);
        }
        return o;
    }

    private JsonObject contact(JsonObject c) {
        return with(c.deepCopy(), "TitleName", name("Titles", "Id", str(c, "TitleId"), "Value"));
    }

    private JsonObject managerView(JsonObject m) {
        JsonObject o = new JsonObject();
        Long id = lng(m, "ItemRowId");
        with(o, "RowId", id);
        with(o, "ItemRowId", id);
        with(o, "ManagerRowId", id);
        with(o, "MemberId", str(m, "MemberId"));
        with(o, "FirstName", str(m, "FirstName"));
        with(o, "LastName", str(m, "LastName"));
        with(o, "FullName", fullName(m));
        return with(o, "TitleName", name("Titles", "Id", str(m, "TitleRowId"), "Value"));
    }

    private List<JsonObject> managers() {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject m : where("Members", this::isManager)) out.add(managerView(m));
        return out;
    }

    private JsonObject assignedManager(JsonObject a) {
        JsonObject m = find("Members", "ItemRowId", lng(a, "ManagerRowId"));
        JsonObject o = m == null ? new JsonObject() : managerView(m);
        with(o, "RowId", lng(a, "RowId"));
        with(o, "Level", str(a, "Level"));
        with(o, "ViewId", lng(a, "ViewId"));
        return with(o, str(a, "Level") + "RowId", lng(a, "ViewId"));
    }

    // ---------------------------------------------------------------- changes

    private static final Set<String> COMPUTED = Set.of("Tasks", "Attachments", "Contacts", "Children", "Images", "Productions",
            "Status", "PercentOfCompletion", "ActualProductivity", "DeviationHour", "DeviationCost", "DeviationQty",
            "DeviationQuantity", "DeviationProductivity", "DaysRemaining", "WorkForceMemberIds", "PeopleWorkForceLocalCount",
            "PeopleWorkforceLocalCount", "PercentOfProject", "PercentOfProduction");

    private static void merge(JsonObject row, JsonObject body) {
        for (Map.Entry<String, JsonElement> e : body.entrySet())
            if (!e.getValue().isJsonNull() && !COMPUTED.contains(e.getKey()) && !e.getKey().equals("RowId")) row.add(e.getKey(), e.getValue().deepCopy());
    }

    private Long status(JsonObject body, String field) {
        Long v = lng(body, field, "Status");
        if (v == null) throw new Fail(400, field + " is required");
        return v;
    }

    private String nextCode(String table, String field, String prefix) {
        long max = 0;
        for (JsonObject o : rows(table)) {
            String s = str(o, field);
            if (s != null && s.startsWith(prefix)) try { max = Math.max(max, Long.parseLong(s.substring(prefix.length()))); } catch (NumberFormatException ignored) { }
        }
        return prefix + String.format("%03d", max + 1);
    }

    private JsonObject saveProduction(JsonObject body, boolean create) {
        JsonObject row = create ? null : find("Productions", "RowId", lng(body, "RowId"));
        if (row == null && !create) throw new Fail(404, "Work package " + str(body, "RowId") + " not found");
        if (row == null) {
            need("Projects", "RowId", lng(body, "ProjectId", "ProjectRowId"), "Project");
            row = insert("Productions", "RowId", new JsonObject());
            with(row, "ProductionStatus", 1);
        }
        merge(row, body);
        if (lng(body, "ProductionStatus", "Status") != null) with(row, "ProductionStatus", lng(body, "ProductionStatus", "Status"));
        if (str(row, "ProductionId") == null || str(row, "ProductionId").isEmpty())
            with(row, "ProductionId", nextCode("Productions", "ProductionId", str(settings(), "ProductionIdPrefix")));
        if (body.has("Tasks") && body.get("Tasks").isJsonArray()) for (JsonElement e : body.getAsJsonArray("Tasks")) {
            JsonObject t = e.getAsJsonObject().deepCopy();
            t.addProperty("ProductionRowId", lng(row, "RowId"));
            saveTask(t, find("Tasks", "RowId", lng(t, "RowId")) == null);
        }
        return row;
    }

    private JsonObject saveTask(JsonObject body, boolean create) {
        JsonObject row = create ? null : find("Tasks", "RowId", lng(body, "RowId", "TaskRowId"));
        if (row == null && !create) throw new Fail(404, "Task " + str(body, "RowId") + " not found");
        if (row == null) {
            need("Productions", "RowId", lng(body, "ProductionRowId"), "Work package");
            row = insert("Tasks", "RowId", new JsonObject());
            with(with(row, "TaskStatus", 1), "CapturedQty", 0.0);
        }
        merge(row, body);
        if (lng(body, "TaskStatus", "Status") != null) with(row, "TaskStatus", lng(body, "TaskStatus", "Status"));
        if (str(row, "TaskId") == null || str(row, "TaskId").isEmpty())
            with(row, "TaskId", nextCode("Tasks", "TaskId", str(settings(), "TaskIdPrefix")));
        return row;
    }

    private JsonObject taskOf(JsonObject body) {
        return need("Tasks", "RowId", lng(body, "TaskRowId", "RowId"), "Task");
    }

    private List<Long> ids(JsonObject body, String... keys) {
        List<Long> list = new ArrayList<>();
        for (String k : keys) if (body.has(k) && body.get(k).isJsonArray()) for (JsonElement e : body.getAsJsonArray(k)) list.add(e.getAsLong());
        return list;
    }

    private void assign(JsonObject body, boolean add) {
        JsonObject t = taskOf(body);
        Long task = lng(t, "RowId");
        List<Long> people = ids(body, "ItemRowIds", "WorkForceMemberIds", "MemberIds");
        if (people.isEmpty() && lng(body, "ItemRowId") != null) people.add(lng(body, "ItemRowId"));
        if (people.isEmpty()) throw new Fail(400, "ItemRowIds is required");
        for (Long p : people) {
            need("Members", "ItemRowId", p, "Member");
            delete("TaskPeople", x -> same(task, lng(x, "TaskRowId")) && same(p, lng(x, "ItemRowId")));
            if (add) insert("TaskPeople", "RowId", with(with(new JsonObject(), "TaskRowId", task), "ItemRowId", p));
        }
    }

    /**
     * Runs one body per array element, applying each it can, and answers the new or changed row ids and each
     * element's outcome (Items, in the array's order); status and message are the first refusal's, if any.
     * For a single object, its refusal is the whole answer.
     */
    private JsonObject bulk(Req r, Function<JsonObject, JsonObject> each) {
        JsonArray ids = new JsonArray(), items = new JsonArray();
        JsonObject answer = ok();
        for (JsonObject o : r.items()) {
            try {
                JsonObject row = each.apply(o);
                if (row != null) ids.add(row.get("RowId"));
                items.add(ok());
            } catch (Fail f) {
                if (!r.body.isJsonArray()) throw f;
                if (answer.get("status").getAsInt() == 200) answer = reply(f.status, f.getMessage());
                items.add(reply(f.status, f.getMessage()));
            }
        }
        return with(with(answer, "RowIds", ids), "Items", items);
    }

    private JsonObject managersChange(Req r, String level) {
        JsonObject b = r.obj();
        Long view = lng(b, level + "RowId");
        need(level.equals("Project") ? "Projects" : level.equals("Production") ? "Productions" : "Tasks", "RowId", view, level);
        List<Long> ids = ids(b, "ManagerRowIds");
        if (ids.isEmpty()) throw new Fail(400, "ManagerRowIds is required");
        for (Long m : ids) {
            JsonObject member = need("Members", "ItemRowId", m, "Manager");
            if (!isManager(member)) throw new Fail(400, fullName(member) + " is not a manager");
        }
        for (Long m : ids) {
            delete("AssignedManagers", a -> level.equalsIgnoreCase(str(a, "Level")) && same(view, lng(a, "ViewId")) && same(m, lng(a, "ManagerRowId")));
            insert("AssignedManagers", "RowId", with(with(with(new JsonObject(), "Level", level), "ViewId", view), "ManagerRowId", m));
        }
        return ok();
    }

    private JsonObject upload(Req r, String defaultTable) {
        List<JsonObject> list = new ArrayList<>();
        if (r.body != null) list = r.items();
        else {
            JsonObject o = new JsonObject();
            for (String k : new String[]{"TableName", "TableRowId", "FileName", "FileExtention", "RowDescription"}) with(o, k, r.p(k));
            list.add(with(o, "Content", Base64.getEncoder().encodeToString(r.raw)));
        }
        JsonArray ids = new JsonArray();
        for (JsonObject b : list) {
            JsonObject a = new JsonObject();
            merge(a, b);
            if (str(a, "TableName") == null) with(a, "TableName", defaultTable);
            if (lng(a, "TableRowId") == null) throw new Fail(400, "TableRowId is required");
            String ext = str(a, "FileExtention", "Extension");
            with(with(a, "FileExtention", ext), "Extension", ext == null ? null : ext.replace(".", ""));
            with(a, "ModifiedDate", today() + "T00:00:00");
            ids.add(insert("Attachments", "RowId", a).get("RowId"));
        }
        return with(ok(), "RowIds", ids);
    }

    private JsonObject saveMember(JsonObject b) {
        Long rowId = lng(b, "RowId");
        JsonObject m = rowId != null && rowId > 0 ? need("Members", "ItemRowId", rowId, "Member") : null;
        String given = str(b, "ItemId");
        if (given != null && first(rows("Members"), x -> given.equalsIgnoreCase(str(x, "MemberId")) && !same(rowId, lng(x, "ItemRowId"))) != null)
            throw new Fail(400, "Member ID " + given + " is already used");
        JsonObject card = find("AccessCards", "TagId", str(b, "TagId"));
        if (card != null && !same(rowId, lng(card, "ItemRowId"))) throw new Fail(400, "Tag " + str(b, "TagId") + " is already issued");
        if (m == null) {
            if (str(b, "FirstName") == null || str(b, "LastName") == null) throw new Fail(400, "First and last name are required");
            m = insert("Members", "ItemRowId", new JsonObject());
            with(with(with(m, "ItemStatusId", 1), "ProductivityStatus", "inactive"), "AttributeValueIds", new JsonArray());
        }
        String[][] map = {{"ItemId", "MemberId"}, {"FirstName", "FirstName"}, {"LastName", "LastName"}, {"DateJoined", "DateJoined"},
                {"ItemTypeRowId", "CategoryId"}, {"LocationRowId", "AssignedLocationRowId"}, {"TitleRowId", "TitleRowId"},
                {"TradeId", "MemberTradeRowId"}, {"GradeRowId", "GradeId"}, {"ItemStatusId", "ItemStatusId"},
                {"ContractorRowId", "SubContractorId"}, {"AllowedShiftIds", "AllowedShiftIds"}, {"ManagerId", "ForemanRowId"},
                {"PayScaleRowId", "PayScaleRowId"}, {"TimeIntervalRowId", "TimeIntervalRowId"}};
        for (String[] f : map) {
            String v = str(b, f[0]);
            if (v != null && !v.isEmpty() && !v.equals("-1")) with(m, f[1], f[1].equals("TitleRowId") || !v.matches("-?\\d+") ? v : Long.parseLong(v));
        }
        Long id = lng(m, "ItemRowId");
        if (str(m, "MemberId") == null || str(m, "MemberId").isEmpty()) with(m, "MemberId", nextCode("Members", "MemberId", str(settings(), "MemberIdPrefix")));
        String tag = str(b, "TagId");
        if (tag != null && !tag.isEmpty() && !tags(id).contains(tag)) addCard(id, tag, null, today() + "T00:00:00");
        return m;
    }

    private JsonObject addCard(Long item, String tag, Long gear, String date) {
        if (tag == null || tag.isEmpty()) throw new Fail(400, "TagId is required");
        JsonObject other = find("AccessCards", "TagId", tag);
        if (other != null) throw new Fail(400, "Tag " + tag + " is already issued");
        JsonObject c = with(with(with(new JsonObject(), "ItemRowId", item), "TagId", tag), "GearRowId", gear);
        return insert("AccessCards", "RowId", with(c, "CardIssueDate", date == null ? today() + "T00:00:00" : date));
    }

    // ---------------------------------------------------------------- dashboards

    private static JsonObject kpi(JsonObject data) { return with(ok(), "data", data); }

    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) with(o, (String) kv[i], kv[i + 1]);
        return o;
    }

    private double minutes(List<JsonObject> moves) {
        double sum = 0;
        for (JsonObject v : moves) sum += dbl(v, "DurationMinutes");
        return sum;
    }

    private JsonObject teamMember(JsonObject m) {
        JsonObject v = member(m);
        List<JsonObject> moves = movementsToday(lng(m, "ItemRowId"));
        double mins = minutes(moves);
        long hh = (long) mins / 60, mm = (long) mins % 60;
        JsonArray movements = new JsonArray();
        for (JsonObject x : moves) {
            double d = dbl(x, "DurationMinutes");
            movements.add(obj("ItemRowId", lng(m, "ItemRowId"), "ActionDate", str(x, "ActionDate"),
                    "Location", name("Locations", "Id", lng(x, "LocationRowId"), "Name"), "DurationHH", String.format("%02d", (long) d / 60),
                    "DurationMM", String.format("%02d", (long) d % 60), "DurationString", String.format("%02d:%02d", (long) d / 60, (long) d % 60),
                    "DurationMinutes", d));
        }
        JsonObject t = lng(v, "TaskRowId") == null ? null : find("Tasks", "RowId", lng(v, "TaskRowId"));
        return obj("ItemRowId", lng(m, "ItemRowId"), "ParentItemRowId", lng(m, "ForemanRowId"),
                "ActionDate", moves.isEmpty() ? null : str(moves.get(0), "ActionDate"), "MemberId", str(m, "MemberId"),
                "MemberName", fullName(m), "TaskID", t == null ? null : str(t, "TaskId"), "TaskName", t == null ? null : str(t, "TaskName"),
                "TaskRowId", t == null ? null : str(t, "RowId"), "TaskRefID", t == null ? null : str(t, "RefId"),
                "TaskLocation", t == null ? null : name("Locations", "Id", lng(t, "LocationRowId"), "Name"),
                "DurationHH", String.format("%02d", hh), "DurationMM", String.format("%02d", mm),
                "DurationString", String.format("%02d:%02d", hh, mm), "DurationMinutes", mins,
                "ProductivityStatus", str(m, "ProductivityStatus"), "Status", moves.isEmpty() ? "Absent" : "Present",
                "CurrentLocation", moves.isEmpty() ? null : str(v, "CurrentLocationName"), "Movements", movements);
    }

    private String zone(JsonObject move) { return name("Locations", "Id", lng(move, "LocationRowId"), "ZoneType"); }

    private void routesKpi() {
        on("api/KPIDashboard/GetKPIProjectStatus", r -> {
            Long closed = closedStatus();
            long projects = where("Projects", p -> !same(closed, lng(p, "ProjectStatus"))).size();
            long wps = where("Productions", p -> !same(closed, lng(p, "ProductionStatus"))).size();
            List<JsonObject> tasks = where("Tasks", t -> !same(closed, lng(t, "TaskStatus")));
            LocalDate today = today();
            Predicate<JsonObject> late = x -> !same(closed, lng(x, "ProjectStatus", "ProductionStatus", "TaskStatus")) && date(str(x, "EndDate")) != null && date(str(x, "EndDate")).isBefore(today);
            Set<Long> allocated = new LinkedHashSet<>(), active = new LinkedHashSet<>();
            List<JsonObject> members = siteMembers(r);
            for (JsonObject m : members) {
                if (!allocated(m)) continue;
                allocated.add(lng(m, "ItemRowId"));
                if (present(m)) active.add(lng(m, "ItemRowId"));
            }
            int all = members.size();
            return kpi(obj("ProjectWorkforceActiveNow", active.size(), "ProductionWorkforceActiveNow", active.size(), "TaskWorkforceActiveNow", active.size(),
                    "InProccessProject", projects, "InProccessProduction", wps, "InProccessTask", tasks.size(), "TotalWorkforceAllocated", allocated.size(),
                    "WorkforceAllocatedPercent", all == 0 ? 0.0 : round(allocated.size() * 100.0 / all),
                    "ProjectDelayed", where("Projects", late).size(), "ProductionDelayed", where("Productions", late).size(), "TaskDelayed", where("Tasks", late).size()));
        });
        on("api/KPIDashboard/GetKPISiteCompletion", r -> {
            Long siteId = siteFilter(r);
            JsonObject site = siteId == null ? (rows("Sites").isEmpty() ? null : rows("Sites").get(0)) : find("Sites", "id", siteId);
            if (site == null) throw new Fail(404, "Site not found");
            LocalDate start = date(str(site, "StartDate")), end = date(str(site, "EndDate"));
            long total = end.toEpochDay() - start.toEpochDay(), left = Math.max(0, end.toEpochDay() - today().toEpochDay());
            return kpi(obj("PercentOfCompletion", total <= 0 ? 100.0 : round(Math.min(100, (total - left) * 100.0 / total)),
                    "TotalDays", total, "RemaningDays", left, "RowId", lng(site, "id")));
        });
        on("api/KPIDashboard/GetKPIAvailableResources", r -> {
            JsonArray list = new JsonArray();
            for (JsonObject c : rows("MemberCategories")) {
                List<JsonObject> ms = new ArrayList<>();
                for (JsonObject m : siteMembers(r)) if (same(lng(c, "id"), lng(m, "CategoryId"))) ms.add(m);
                if (ms.isEmpty()) continue;
                long avail = 0, idle = 0, alloc = 0;
                for (JsonObject m : ms) {
                    if (present(m)) avail++;
                    if (present(m) && "idle".equalsIgnoreCase(str(m, "ProductivityStatus"))) idle++;
                    if (allocated(m)) alloc++;
                }
                list.add(obj("ResourceId", lng(c, "id"), "ResourceName", str(c, "name"), "Allocated", alloc, "Available", avail, "Idle", idle));
            }
            return with(ok(), "data", list);
        });
        on("api/KPIDashboard/GetKPIWorkforceStatus", r -> {
            long present = 0, direct = 0, sub = 0, idle = 0, alloc = 0;
            for (JsonObject m : siteMembers(r)) {
                if (!present(m)) continue;
                present++;
                if (lng(m, "SubContractorId") == null) direct++; else sub++;
                if ("idle".equalsIgnoreCase(str(m, "ProductivityStatus"))) idle++;
                if (allocated(m)) alloc++;
            }
            return kpi(obj("Present", present, "Direct", direct, "SubContractor", sub, "Idle", idle, "Allocated", alloc));
        });
        on("api/KPIDashboard/GetKPILaborHoursLaborCost", r -> {
            double ph = 0, ah = 0, pc = 0, ac = 0, siteMin = 0, siteCost = 0, yMin = 0, yCost = 0;
            for (JsonObject t : rows("Tasks")) { ph += dbl(t, "TargetHours"); ah += dbl(t, "ActualHours"); pc += dbl(t, "TargetCost"); ac += dbl(t, "ActualCost"); }
            LocalDate yesterday = today().minusDays(1);
            for (JsonObject m : siteMembers(r)) {
                double rate = dbl(find("PayScales", "RowId", lng(m, "PayScaleRowId")) == null ? new JsonObject() : find("PayScales", "RowId", lng(m, "PayScaleRowId")), "Rate");
                double today = minutes(movementsToday(lng(m, "ItemRowId")));
                double y = minutes(where("Movements", v -> same(lng(m, "ItemRowId"), lng(v, "ItemRowId")) && yesterday.equals(date(str(v, "ActionDate")))));
                siteMin += today; siteCost += today / 60 * rate; yMin += y; yCost += y / 60 * rate;
            }
            return kpi(obj("PlannedHours", ph, "ActualHours", ah, "YesterdayActualHours", round(yMin / 60), "PlannedCost", pc, "ActualCost", ac,
                    "YesterdayActualCosts", round(yCost), "SiteActualHours", round(siteMin / 60), "SiteActualCosts", round(siteCost)));
        });
        on("api/KPIDashboard/GetKPISubcontractors", r -> {
            List<JsonObject> present = new ArrayList<>();
            for (JsonObject m : siteMembers(r)) if (present(m)) present.add(m);
            JsonArray list = new JsonArray();
            for (JsonObject c : rows("Contractors")) {
                long n = 0;
                for (JsonObject m : present) if (same(lng(c, "RowId"), lng(m, "SubContractorId"))) n++;
                list.add(obj("SubcontractorId", lng(c, "RowId"), "SubcontractorName", str(c, "ContractorName"), "Total", n,
                        "TotalPercent", present.isEmpty() ? 0.0 : round(n * 100.0 / present.size())));
            }
            return with(ok(), "data", list);
        });
        on("api/KPIDashboard/GetKPIAttendance", r -> {
            long present = 0, absent = 0, direct = 0, indirect = 0, late = 0, early = 0, yEarly = 0;
            LocalDate yesterday = today().minusDays(1);
            for (JsonObject m : siteMembers(r)) {
                List<JsonObject> moves = movementsToday(lng(m, "ItemRowId"));
                JsonObject shift = find("Shifts", "RowId", str(m, "AllowedShiftIds") == null ? null : str(m, "AllowedShiftIds").split(",")[0]);
                List<JsonObject> ymoves = where("Movements", v -> same(lng(m, "ItemRowId"), lng(v, "ItemRowId")) && yesterday.equals(date(str(v, "ActionDate"))));
                if (moves.isEmpty()) { absent++; continue; }
                present++;
                if (lng(m, "SubContractorId") == null) direct++; else indirect++;
                if (shift != null && str(moves.get(0), "ActionDate").substring(11, 16).compareTo(str(shift, "StartTime")) > 0) late++;
                if (shift != null && "Departed".equals(zone(moves.get(moves.size() - 1)))) early++;
                if (!ymoves.isEmpty() && "Departed".equals(zone(ymoves.get(ymoves.size() - 1)))) yEarly++;
            }
            return kpi(obj("Present", present, "Absent", absent, "Direct", direct, "Indirect", indirect, "LateArrival", late,
                    "EarlyDeparture", early, "YesterdayEarlyDeparture", yEarly));
        });
        on("api/KPIDashboard/GetKPIArrivalDepartureDelays", r -> {
            double arrive = 0, leave = 0;
            int n = 0;
            for (JsonObject m : siteMembers(r)) {
                List<JsonObject> moves = movementsToday(lng(m, "ItemRowId"));
                if (moves.isEmpty()) continue;
                n++;
                for (JsonObject v : moves) if (!"Productive".equals(zone(v))) arrive += dbl(v, "DurationMinutes"); else break;
                JsonObject last = moves.get(moves.size() - 1);
                if (!"Productive".equals(zone(last)) && moves.size() > 1) leave += dbl(last, "DurationMinutes");
            }
            return kpi(obj("FromArrivalToWorkzone", n == 0 ? 0.0 : round(arrive / n), "FromWorkzoneToDeparture", n == 0 ? 0.0 : round(leave / n)));
        });
        on("api/KPIDashboard/GetKPIWorkforceProductivity", r -> {
            double prod = 0, unprod = 0, idle = 0;
            for (JsonObject m : siteMembers(r)) for (JsonObject v : movementsToday(lng(m, "ItemRowId"))) {
                String z = zone(v);
                if ("Productive".equals(z)) prod += dbl(v, "DurationMinutes");
                else if ("Idle".equals(z)) idle += dbl(v, "DurationMinutes");
                else unprod += dbl(v, "DurationMinutes");
            }
            double all = prod + unprod + idle;
            return kpi(obj("ProductiveZoneHrs", round(prod / 60), "ProductiveZonePercent", all == 0 ? 0.0 : round(prod * 100 / all),
                    "UnProductiveZoneHrs", round(unprod / 60), "UnProductiveZonePercent", all == 0 ? 0.0 : round(unprod * 100 / all),
                    "IdleHrs", round(idle / 60), "IdlePercent", all == 0 ? 0.0 : round(idle * 100 / all)));
        });
        on("api/KPIDashboard/GetKPIIdleMembers", r -> {
            long present = 0;
            JsonArray idle = new JsonArray();
            for (JsonObject m : siteMembers(r)) {
                if (!present(m)) continue;
                present++;
                if ("idle".equalsIgnoreCase(str(m, "ProductivityStatus")))
                    idle.add(obj("MemberName", fullName(m), "Category", name("MemberCategories", "id", lng(m, "CategoryId"), "name"),
                            "ReportsTo", fullName(find("Members", "ItemRowId", lng(m, "ForemanRowId")))));
            }
            return kpi(obj("TotalMember", present, "TotalIdlePercent", present == 0 ? 0.0 : round(idle.size() * 100.0 / present), "IdleMembers", idle));
        });
        on("api/CategoryDashboard/GetAvailableResourcesAtSiteDashboard", r -> {
            List<JsonObject> present = new ArrayList<>();
            for (JsonObject m : siteMembers(r)) if (present(m)) present.add(m);
            List<JsonObject> cats = rows("MemberCategories");
            JsonArray names = new JsonArray(), locations = new JsonArray(), summary = new JsonArray();
            for (JsonObject c : cats) {
                names.add(str(c, "name"));
                long n = 0;
                for (JsonObject m : present) if (same(lng(c, "id"), lng(m, "CategoryId"))) n++;
                summary.add(obj("CategoryName", str(c, "name"), "MemebrsCount", n));
            }
            for (JsonObject l : where("Locations", l -> lng(l, "Parentid") != null && lng(l, "Parentid") != 0 && inSite(r, lng(l, "Id")))) {
                List<Long> count = new ArrayList<>(), idle = new ArrayList<>(), alloc = new ArrayList<>();
                for (JsonObject c : cats) {
                    long n = 0, i = 0, a = 0;
                    for (JsonObject m : present)
                        if (same(lng(c, "id"), lng(m, "CategoryId")) && same(lng(l, "Id"), lng(m, "CurrentLocationRowId"))) {
                            n++;
                            if ("idle".equalsIgnoreCase(str(m, "ProductivityStatus"))) i++;
                            if (allocated(m)) a++;
                        }
                    count.add(n); idle.add(i); alloc.add(a);
                }
                locations.add(obj("LocationName", str(l, "Name"), "MemebrsCount", count, "IdleCount", idle, "AllocatedCount", alloc));
            }
            return with(with(ok(), "Data", obj("TotalMemebrs", present.size(), "Categories", names, "Locations", locations)), "Categories", summary);
        });
        on("api/Occupancy/GetDashboardData", r -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject l : where("Locations", l -> lng(l, "Parentid") != null && lng(l, "Parentid") != 0 && inSite(r, lng(l, "Id")))) {
                long n = 0;
                for (JsonObject m : rows("Members")) if (same(lng(l, "Id"), lng(m, "CurrentLocationRowId")) && present(m)) n++;
                list.add(obj("LocationRowId", lng(l, "Id"), "LocationName", str(l, "Name"), "MaxCapacity", lng(l, "MaxCapacity"), "TotalMembers", n));
            }
            return page(r, "Locations", list);
        });
        on("api/Mobile/GetMyTeam", r -> {
            String foreman = r.p("ForemanRowId", "ForemanId") != null ? r.p("ForemanRowId", "ForemanId") : str(r.user, "ForemanId");
            JsonArray presents = new JsonArray(), absents = new JsonArray();
            for (JsonObject m : where("Members", m -> same(foreman, lng(m, "ForemanRowId")))) (present(m) ? presents : absents).add(teamMember(m));
            return with(ok(), "Data", obj("Presents", presents, "Absents", absents));
        });
    }

    // ---------------------------------------------------------------- routes

    private void routesAll() {
        on("api/mobile/Login", r -> {
            JsonArray sites = new JsonArray();
            for (JsonObject s : rows("Sites")) sites.add(obj("id", lng(s, "id"), "name", str(s, "name")));
            return with(ok(), "Data", obj("UserName", str(r.user, "UserName"), "FullName", str(r.user, "FullName"),
                    "ForemanId", lng(r.user, "ForemanId"), "AccessRoutes", r.user.get("AccessRoutes").deepCopy(), "Sites", sites));
        });
        on("api/GeneralSettings/GetDateTimeFormat", r -> obj("status", 200, "message", "", "DateFormat", str(settings(), "DateFormat"),
                "DateTimeFormat", str(settings(), "DateTimeFormat")));
        on("api/project/GetStatus", r -> with(ok(), "Data", arr(where("Statuses", s -> r.p("Type") == null || r.p("Type").equalsIgnoreCase(str(s, "Type"))))));
        on("api/DefaultOptionSetup/GetSelectedItemValues", r -> {
            String type = r.p("Type") == null ? "" : r.p("Type").toLowerCase(Locale.ROOT);
            String table = Map.of("uom", "UoMs", "trade", "Trades", "title", "Titles", "gear", "Gears").get(type);
            if (table == null) throw new Fail(400, "Unknown Type '" + type + "' (UoM, Trade, Title or Gear)");
            return with(ok(), "valueList", arr(rows(table)));
        });
        on("api/MemberMaster/GetAllManager", r -> obj("status", 200, "message", "", "managers", managers(), "Managers", managers(), "supervisorList", managers()));
        on("api/CostCode/GetAll", r -> with(ok(), "CostCodes", arr(rows("CostCodes"))));
        on("api/SubContractor/GetAll", r -> with(ok(), "contractor", arr(rows("Contractors"))));
        on("api/PayScale/getList", r -> with(ok(), "Data", arr(rows("PayScales"))));
        on("api/TimeSlot/GetAllShifts", r -> with(with(ok(), "shifts", arr(rows("Shifts"))), "timeSlot", arr(rows("Shifts"))));
        on("api/membermaster/pageLoad", r -> obj("status", 200, "message", "", "itemStatuses", arr(rows("ItemStatuses")), "managers", managers(),
                "grades", arr(rows("Grades")), "contractor", arr(rows("Contractors")), "isAccessCard", settings().get("isAccessCard"),
                "isAutoMemberID", settings().get("isAutoMemberID"), "nextId", nextCode("Members", "MemberId", str(settings(), "MemberIdPrefix"))));
        on("api/Location/Get", r -> with(ok(), "Location", arr(rows("Locations"))));
        on("api/Location/GetChildsOfSites", r -> {
            Long from = r.p("LocationRowId") == null ? null : Long.valueOf(r.p("LocationRowId"));
            Long site = siteFilter(r);
            List<JsonObject> list = where("Locations", l -> {
                if (lng(l, "Parentid") == null || lng(l, "Parentid") == 0 || (site != null && !same(site, siteOf(lng(l, "Id"))))) return false;
                for (JsonObject p = find("Locations", "Id", lng(l, "Parentid")); from != null && p != null; p = find("Locations", "Id", lng(p, "Parentid")))
                    if (same(from, lng(p, "Id"))) return true;
                return from == null;
            });
            return with(ok(), "Location", arr(list));
        });
        on("api/MemberMaster/GetMemberTypes", r -> with(ok(), "itemTypes", obj("Company", str(settings(), "Company"), "ItemTypes", arr(rows("MemberCategories")))));
        on("api/MemberMaster/GetAttributesByMemberType", r -> {
            Long type = lng(r.obj(), "MemberTypeID");
            Set<Long> chain = new LinkedHashSet<>();
            for (JsonObject c = need("MemberCategories", "id", type, "Member type"); c != null && chain.add(lng(c, "id")); )
                c = find("MemberCategories", "id", lng(c, "parentId"));
            return with(ok(), "specification", arr(where("Attributes", a -> chain.contains(lng(a, "MemberTypeId")))));
        });
        on("api/MemberMaster/GetAttributeValueByAttributeID", r -> {
            Long attr = lng(r.obj(), "MemberAttributeID");
            need("Attributes", "RowId", attr, "Attribute");
            return with(ok(), "specificationValues", arr(where("AttributeValues", v -> same(attr, lng(v, "AttributeRowId")))));
        });
        on("api/MemberMaster/SearchMember", r -> {
            JsonObject b = r.obj();
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject m : siteMembers(r)) {
                JsonObject v = member(m);
                if (b.has("TagID") && b.get("TagID").isJsonArray()) {
                    boolean hit = false;
                    for (JsonElement t : b.getAsJsonArray("TagID")) hit |= v.getAsJsonArray("TagIds").contains(t) || same(t.getAsString(), str(m, "MemberId"));
                    if (hit) found.add(v);
                    continue;
                }
                if (!Boolean.TRUE.equals(b.has("IsSearchAll") && b.get("IsSearchAll").getAsBoolean()) && !matches(b, m, v)) continue;
                found.add(v);
            }
            return with(ok(), "items", arr(found));
        });
        on("api/MassUpdate/Update", r -> {
            JsonObject b = r.obj();
            List<Long> ids = ids(b, "ItemRowId");
            if (ids.isEmpty()) throw new Fail(400, "No member was selected");
            JsonArray result = new JsonArray();
            String[][] map = {{"ManagerId", "ForemanRowId"}, {"AllowedShiftIds", "AllowedShiftIds"}, {"MemberStatus", "ItemStatusId"},
                    {"AssignedLocationRowId", "AssignedLocationRowId"}, {"CurrentLocationRowId", "CurrentLocationRowId"}, {"GradeId", "GradeId"},
                    {"TitleId", "TitleRowId"}, {"TradeId", "MemberTradeRowId"}, {"ContractId", "SubContractorId"}, {"PayScaleId", "PayScaleRowId"}};
            for (Long id : ids) {
                JsonObject m = find("Members", "ItemRowId", id);
                if (m == null) { result.add(obj("ValidationMessage", "Member " + id + " not found")); continue; }
                for (String[] f : map) {
                    String v = str(b, f[0]);
                    if (v != null && !v.isEmpty()) with(m, f[1], f[1].equals("TitleRowId") || f[1].equals("AllowedShiftIds") ? v : Long.parseLong(v));
                }
            }
            return with(ok(), "result", result);
        });
        on("api/MemberMaster/LoadItem", r -> with(ok(), "item", item(need("Members", "ItemRowId", r.p("RowId", "ItemRowId"), "Member"))));
        on("api/MemberMaster/Save", r -> {
            JsonObject m = saveMember(r.obj());
            return obj("status", 200, "message", "", "RowId", lng(m, "ItemRowId"), "nextId", str(m, "MemberId"));
        });
        on("apiv2/Uploader/UploadMemberImage", r -> {
            Long item = lng(need("Members", "ItemRowId", r.p("ItemRowId", "RowId"), "Member"), "ItemRowId");
            String content = r.body != null ? str(r.obj(), "Content") : Base64.getEncoder().encodeToString(r.raw);
            if (content == null || content.isEmpty()) throw new Fail(400, "No image was sent");
            JsonObject i = insert("Images", "RowId", obj("ItemRowId", item, "Content", content));
            return obj("status", 200, "message", "", "RowId", lng(i, "RowId"), "ImgUrl", imageUrl(lng(i, "RowId")));
        });
        on("api/MemberAccessCard/Delete", r -> {
            Long id = lng(need("AccessCards", "RowId", r.p("RowId"), "Access card"), "RowId");
            delete("AccessCards", c -> same(id, lng(c, "RowId")));
            return ok();
        });
        routesProjects();
        routesKpi();
    }

    private boolean matches(JsonObject b, JsonObject m, JsonObject v) {
        String[][] text = {{"FirstName", "FirstName"}, {"LastName", "LastName"}, {"ItemId", "MemberId"}, {"TagId", "AccessCardId"}};
        for (String[] f : text) {
            String want = str(b, f[0]);
            if (want != null && !want.isEmpty() && (str(v, f[1]) == null || !str(v, f[1]).toLowerCase(Locale.ROOT).contains(want.toLowerCase(Locale.ROOT)))) return false;
        }
        Long type = lng(b, "ItemTypeId");
        if (type != null && type > 0) {
            boolean in = false;
            for (JsonObject c = find("MemberCategories", "id", lng(m, "CategoryId")); c != null && !in; c = find("MemberCategories", "id", lng(c, "parentId")))
                in = same(type, lng(c, "id"));
            if (!in) return false;
        }
        Long loc = lng(b, "LocationId");
        if (loc != null && loc > 0) {
            boolean in = false;
            for (JsonObject l = find("Locations", "Id", lng(m, "CurrentLocationRowId")); l != null && !in; l = find("Locations", "Id", lng(l, "Parentid")))
                in = same(loc, lng(l, "Id"));
            if (!in) return false;
        }
        Long attr = lng(b, "ItemSpecificationTypeID");
        String value = str(b, "ItemSpecificationValueString");
        if (attr != null && attr > 0) {
            boolean in = false;
            for (JsonElement e : m.has("AttributeValueIds") ? m.getAsJsonArray("AttributeValueIds") : new JsonArray()) {
                JsonObject av = find("AttributeValues", "RowId", e.getAsLong());
                in |= av != null && same(attr, lng(av, "AttributeRowId")) && (value == null || value.isEmpty() || value.equalsIgnoreCase(str(av, "SpecificationValue")));
            }
            if (!in) return false;
        }
        return true;
    }

    private void routesProjects() {
        on("api/mobile/GetProjects", r -> {
            Long closed = includeClosed(r) ? null : closedStatus();
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject p : where("Projects", p -> !same(closed, lng(p, "ProjectStatus")))) list.add(project(p, false));
            return page(r, "Projects", list);
        });
        on("api/mobile/GetProjectContact", r -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject c : rows("Contacts")) list.add(contact(c));
            return page(r, "Contacts", list);
        });
        on("api/mobile/GetProductions", r -> {
            Long closed = includeClosed(r) ? null : closedStatus();
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject p : where("Productions", p -> !same(closed, lng(p, "ProductionStatus")))) list.add(production(p, false));
            return page(r, "Productions", list);
        });
        on("api/mobile/GetTasks", r -> {
            Long closed = includeClosed(r) ? null : closedStatus();
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject t : where("Tasks", t -> !same(closed, lng(t, "TaskStatus")))) list.add(task(t));
            return page(r, "Tasks", list);
        });
        on("api/mobile/GetMembers", r -> page(r, "Members", members(siteMembers(r))));
        on("api/mobile/GetAttachments", r -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject a : rows("Attachments")) list.add(attachment(a));
            return page(r, "Attachments", list);
        });
        on("api/mobile/GetPeopleByFilterPaging", r -> {
            String foreman = r.p("ForemanRowId", "ForemanId"), task = r.p("TaskRowId", "ViewId");
            String wp = r.p("ProductionRowId"), prj = r.p("ProjectRowId");
            Set<Long> people = new LinkedHashSet<>();
            for (JsonObject p : rows("TaskPeople")) {
                JsonObject t = find("Tasks", "RowId", lng(p, "TaskRowId"));
                JsonObject w = t == null ? null : find("Productions", "RowId", lng(t, "ProductionRowId"));
                if (task != null && !task.equals("-1") ? same(task, lng(p, "TaskRowId"))
                        : wp != null && !wp.equals("-1") ? t != null && same(wp, lng(t, "ProductionRowId"))
                        : prj == null || prj.equals("-1") || w != null && same(prj, lng(w, "ProjectId"))) people.add(lng(p, "ItemRowId"));
            }
            List<JsonObject> list = foreman == null || foreman.equals("-1")
                    ? where("Members", m -> people.contains(lng(m, "ItemRowId")))
                    : where("Members", m -> same(foreman, lng(m, "ForemanRowId")) || same(foreman, lng(m, "ItemRowId")));
            return page(r, "Members", members(list, task));
        });
        on("api/mobile/GetProject", r -> with(ok(), "Data", project(need("Projects", "RowId", r.p("ProjectRowId"), "Project"), true)));
        on("api/mobile/GetProduction", r -> with(ok(), "Data", production(need("Productions", "RowId", r.p("ProductionRowId"), "Work package"), true)));
        on("api/Mobile/GetMyTask", r -> {
            String foreman = r.p("ForemanRowId", "ForemanId") != null && !r.p("ForemanRowId", "ForemanId").equals("-1") ? r.p("ForemanRowId", "ForemanId") : str(r.user, "ForemanId");
            Set<Long> mine = new LinkedHashSet<>();
            for (JsonObject a : where("AssignedManagers", a -> "Task".equalsIgnoreCase(str(a, "Level")) && same(foreman, lng(a, "ManagerRowId")))) mine.add(lng(a, "ViewId"));
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject t : where("Tasks", t -> same(foreman, lng(t, "ManagerRowId")) || mine.contains(lng(t, "RowId")))) list.add(task(t));
            return with(ok(), "Data", arr(list));
        });
        for (String level : new String[]{"Project", "Production", "Task"}) {
            on("api/Mobile/Get" + level + "ManagersPaging", r -> {
                List<JsonObject> list = new ArrayList<>();
                for (JsonObject a : where("AssignedManagers", a -> level.equalsIgnoreCase(str(a, "Level")))) list.add(assignedManager(a));
                return page(r, "Managers", list);
            });
            on("api/Mobile/Get" + level + "Managers", r -> {
                String view = r.p(level + "RowId") != null ? r.p(level + "RowId") : r.p("RowId");
                List<JsonObject> list = new ArrayList<>();
                for (JsonObject a : where("AssignedManagers", a -> level.equalsIgnoreCase(str(a, "Level")) && same(view, lng(a, "ViewId")))) list.add(assignedManager(a));
                return page(r, "Managers", list);
            });
            on("api/mobile/Add" + level + "Managers", r -> managersChange(r, level));
        }
        on("api/Production/Create", r -> {
            JsonObject p = saveProduction(r.obj(), true);
            return obj("status", 200, "message", "", "RowId", lng(p, "RowId"), "ProductionId", str(p, "ProductionId"));
        });
        on("api/Production/Update", r -> {
            JsonObject p = saveProduction(r.obj(), false);
            return obj("status", 200, "message", "", "RowId", lng(p, "RowId"), "ProductionId", str(p, "ProductionId"));
        });
        on("api/Production/BulkUpdate", r -> bulk(r, b -> saveProduction(b, find("Productions", "RowId", lng(b, "RowId")) == null)));
        Handler wpStatus = r -> bulk(r, b -> with(need("Productions", "RowId", lng(b, "RowId", "ProductionRowId"), "Work package"), "ProductionStatus", status(b, "ProductionStatus")));
        on("api/Production/BulkSetProductionStatus", wpStatus);
        Handler taskStatus = r -> bulk(r, b -> with(taskOf(b), "TaskStatus", status(b, "TaskStatus")));
        on("api/Production/SetTaskStatus", taskStatus);
        on("api/Production/BulkSetTaskStatus", taskStatus);
        Handler taskQty = r -> bulk(r, b -> {
            if (str(b, "CapturedQty") == null) throw new Fail(400, "CapturedQty is required");
            return with(taskOf(b), "CapturedQty", dbl(b, "CapturedQty"));
        });
        on("api/Production/SetTaskQty", taskQty);
        on("api/Production/BulkSetTaskQty", taskQty);
        on("api/Production/DeleteTask", r -> {
            Long id = lng(taskOf(r.obj()), "RowId");
            delete("TaskPeople", p -> same(id, lng(p, "TaskRowId")));
            delete("Tasks", t -> same(id, lng(t, "RowId")));
            return ok();
        });
        on("api/Task/Create", r -> {
            JsonObject t = saveTask(r.obj(), true);
            return obj("status", 200, "message", "", "RowId", lng(t, "RowId"), "TaskId", str(t, "TaskId"));
        });
        on("api/Task/Update", r -> {
            JsonObject t = saveTask(r.obj(), false);
            return obj("status", 200, "message", "", "RowId", lng(t, "RowId"), "TaskId", str(t, "TaskId"));
        });
        on("api/Task/BulkUpdate", r -> bulk(r, b -> saveTask(b, find("Tasks", "RowId", lng(b, "RowId", "TaskRowId")) == null)));
        Handler add = r -> bulk(r, b -> { assign(b, true); return taskOf(b); });
        Handler remove = r -> bulk(r, b -> { assign(b, false); return taskOf(b); });
        on("api/task/AssignPeople", add);
        on("api/task/BulkAssignPeople", add);
        on("api/Production/RemovePeople", remove);
        on("api/task/BulkRemovePeople", remove);
        on("apiv2/Uploader/Download", r -> {
            JsonObject f = r.p("ImageRowId") != null ? need("Images", "RowId", r.p("ImageRowId"), "Image") : need("Attachments", "RowId", r.p("RowId"), "Attachment");
            return Base64.getDecoder().decode(str(f, "Content") == null ? "" : str(f, "Content"));
        });
        on("apiv2/Uploader/ProductivityAttachement", r -> upload(r, "Pr_Production_Attachement"));
        on("api/attachment/removeattachment", r -> bulk(r, b -> {
            JsonObject a = need("Attachments", "RowId", lng(b, "RowId", "AttachmentRowId"), "Attachment");
            delete("Attachments", x -> x == a);
            return a;
        }));
    }
}
