/*
 * Stand-in for the shop's "cherry" inspection server (the "/cherry/" family of the shop's server),
 * part of the stand-in server ShopServer: login and logout, stores, procedures and their services,
 * inspections, customers, the vehicle look-up, messages and the logo and icon images.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.ShopData.Household;
import stubserver.ShopData.Member;
import stubserver.ShopData.Message;
import stubserver.ShopData.Procedure;
import stubserver.ShopData.Service;
import stubserver.ShopData.Store;
import stubserver.ShopData.User;
import stubserver.ShopData.Vehicle;
import stubserver.ShopServer.Reply;
import stubserver.ShopServer.Request;

import static stubserver.ShopServer.arr;
import static stubserver.ShopServer.empty;
import static stubserver.ShopServer.error;
import static stubserver.ShopServer.nz;
import static stubserver.ShopServer.obj;
import static stubserver.ShopServer.str;

final class CherryApi {

    private static final Pattern PROCEDURE = Pattern.compile("procedures/(\\d+)");
    private static final Pattern INSPECTION = Pattern.compile("inspections/([^/]+)");
    private static final Pattern CUSTOMER = Pattern.compile("customers/([^/]+)");
    private static final Pattern MESSAGES = Pattern.compile("customers/([^/]+)/messages");
    private static final Pattern ICON = Pattern.compile("images/icons/(\\d+)\\.png");
    /** Minutes a submitted inspection stays in the "recent" list. */
    private static final long RECENT_MINUTES = 120;

    private final ShopData d;
    private final Request rq;

    private CherryApi(ShopData d, Request rq) {
        this.d = d;
        this.rq = rq;
    }

    static Reply handle(ShopData d, Request rq) {
        CherryApi a = new CherryApi(d, rq);
        String call = rq.method + " " + rq.path;
        if (call.equals("POST login"))
            return a.login();
        if (rq.user == null)
            return Reply.json(401, error("Unauthorized"));
        Matcher m;
        switch (call) {
            case "DELETE logout": return a.logout();
            case "GET stores": return a.stores();
            case "GET procedures": return a.procedures();
            case "GET inspections": return a.inspections();
            case "POST inspections": return a.saveInspection(null);
            case "POST customers": return a.saveCustomer(null);
            case "GET vehicles/search": return a.vehicleSearch();
            case "GET messages": return a.messages();
            case "GET images/logo.png": return new Reply(200, "image/png", ShopServer.png(0x1A4F8B));
            default:
                break;
        }
        if (rq.method.equals("GET") && (m = PROCEDURE.matcher(rq.path)).matches())
            return a.procedure(Integer.parseInt(m.group(1)));
        if (rq.method.equals("PUT") && (m = INSPECTION.matcher(rq.path)).matches())
            return a.saveInspection(m.group(1));
        if (rq.method.equals("PUT") && (m = CUSTOMER.matcher(rq.path)).matches())
            return a.saveCustomer(m.group(1));
        if (rq.method.equals("POST") && (m = MESSAGES.matcher(rq.path)).matches())
            return a.addMessage(m.group(1));
        if (rq.method.equals("GET") && (m = ICON.matcher(rq.path)).matches())
            return new Reply(200, "image/png", ShopServer.png(iconColour(Integer.parseInt(m.group(1)))));
        return Reply.json(404, error("No such call: " + call));
    }

    /** One colour per service type: general, front lights, back lights, brakes, tires. */
    private static int iconColour(int type) {
        switch (type) {
            case 1: return 0x2E7D32;
            case 3: return 0xF9A825;
            case 4: return 0xC62828;
            case 5: return 0x6A1B9A;
            case 6: return 0x37474F;
            default: return 0x0277BD;
        }
    }

    static boolean mayUse(ShopData d, User u, String storeId) {
        return d.store(storeId.trim()) != null && (u.admin || u.stores.contains(storeId.trim()));
    }

    // ---- login, logout, stores, procedures ------------------------------------------------------

    private Reply login() {
        String email = nz(str(rq.json(), "email")).trim(), password = nz(str(rq.json(), "password"));
        for (User u : d.users) {
            if (u.email.equalsIgnoreCase(email) && u.password.equals(password)) {
                String token = UUID.randomUUID().toString().replace("-", "");
                d.sessions.put(token, u);
                JsonObject o = new JsonObject();
                o.addProperty("id", u.id);
                o.addProperty("email", u.email);
                o.addProperty("name", u.name);
                o.addProperty("auth_token", token);
                o.addProperty("admin", u.admin);
                o.addProperty("logo", rq.url("cherry/images/logo.png"));
                JsonArray stores = new JsonArray();
                for (String id : u.stores)
                    if (d.store(id) != null)
                        stores.add(storeJson(d.store(id)));
                o.add("stores", stores);
                return Reply.ok(o);
            }
        }
        return Reply.json(401, error("Invalid email or password"));
    }

    private Reply logout() {
        d.sessions.remove(rq.token);
        return Reply.ok(new JsonObject());
    }

    private JsonObject storeJson(Store s) {
        JsonObject o = new JsonObject();
        o.addProperty("id", s.id);
        o.addProperty("name", s.name);
        o.addProperty("location", s.location);
        o.addProperty("product", s.product);
        o.addProperty("map_compliance", s.map_compliance);
        o.addProperty("logo", rq.url("cherry/images/" + s.logo));
        return o;
    }

    private Reply stores() {
        JsonArray list = new JsonArray();
        for (Store s : d.stores)
            if (rq.user.admin || rq.user.stores.contains(s.id))
                list.add(storeJson(s));
        return Reply.ok(list);
    }

    private Reply storeCheck(String storeId) {
        if (empty(storeId))
            return Reply.json(422, error("store_id is required"));
        if (d.store(storeId.trim()) == null)
            return Reply.json(404, error("Store " + storeId + " not found"));
        if (!mayUse(d, rq.user, storeId))
            return Reply.json(403, error("Store " + storeId + " is not yours"));
        return null;
    }

    private Reply procedures() {
        String sid = rq.query.get("store_id");
        Reply denied = storeCheck(sid);
        if (denied != null)
            return denied;
        JsonArray list = new JsonArray();
        for (Procedure p : d.procedures)
            if (p.store_id.equals(sid.trim()))
                list.add(procedureJson(p, false));
        return Reply.ok(list);
    }

    private Reply procedure(int id) {
        String sid = rq.query.get("store_id");
        Reply denied = storeCheck(sid);
        if (denied != null)
            return denied;
        Procedure p = d.procedure(id);
        if (p == null || !p.store_id.equals(sid.trim()))
            return Reply.json(404, error("Procedure " + id + " not found in store " + sid));
        return Reply.ok(procedureJson(p, true));
    }

    private JsonObject procedureJson(Procedure p, boolean withServices) {
        JsonObject o = new JsonObject();
        o.addProperty("id", p.id);
        o.addProperty("name", p.name);
        o.addProperty("store_id", p.store_id);
        o.addProperty("pre_check", p.pre_check);
        o.addProperty("completion_required", p.completion_required);
        if (withServices) {
            JsonArray services = new JsonArray();
            for (String sid : p.services) {
                Service s = d.service(sid);
                if (s != null)
                    services.add(serviceJson(s, rq.url("")));
            }
            o.add("services", services);
        }
        return o;
    }

    /** A service as the app's Service, with no answers; base is the server's address ending in "/". */
    static JsonObject serviceJson(Service s, String base) {
        JsonObject o = new JsonObject();
        o.addProperty("service_id", s.service_id);
        o.addProperty("name", s.name);
        o.addProperty("type", s.type);
        o.addProperty("icon", base + "cherry/images/icons/" + s.type + ".png");
        JsonArray comments = new JsonArray();
        for (String c : s.comments) {
            JsonObject t = new JsonObject();
            t.addProperty("text", c);
            comments.add(t);
        }
        o.add("comments", comments);
        return o;
    }

    // ---- inspections ----------------------------------------------------------------------------

    private Reply inspections() {
        String status = nz(rq.query.get("status"));
        long now = new Date().getTime();
        JsonArray list = new JsonArray();
        for (JsonObject i : d.inspections.values()) {
            String sid = str(i, "store_id");
            if (sid != null && !rq.user.admin && !rq.user.stores.contains(sid))
                continue;
            boolean draft = "1".equals(str(i, "draft"));
            if (status.equals("draft") ? draft : !draft && !"1".equals(str(i, "pre_draft")) && recent(i, now))
                list.add(i);
        }
        return Reply.ok(list);
    }

    private static boolean recent(JsonObject i, long now) {
        Date created = ShopData.parseIsoUtc(nz(str(i, "created_at")));
        return created != null && now - created.getTime() <= RECENT_MINUTES * 60000;
    }

    private Reply saveInspection(String id) {
        JsonObject sent = rq.json().deepCopy();
        if (id != null) {
            if (!d.inspections.containsKey(id))
                return Reply.json(404, error("Inspection " + id + " not found"));
            sent.addProperty("id", id);
        } else {
            sent.remove("id");
        }
        String sid = str(sent, "store_id");
        if (sid != null && !mayUse(d, rq.user, sid))
            return Reply.json(403, error("Store " + sid + " is not yours"));
        return Reply.ok(saveInspection(d, sent, rq));
    }

    /**
     * Stores an inspection as sent: a known id replaces that inspection, any other is new. Adds
     * id, temp_id, created_at and liveFeedUrl; inspections_services becomes the sent attributes.
     */
    static JsonObject saveInspection(ShopData d, JsonObject sent, Request rq) {
        JsonObject i = sent.deepCopy();
        String id = str(i, "id");
        JsonObject before = id == null ? null : d.inspections.get(id);
        if (before == null)
            id = d.newId();
        i.addProperty("id", id);
        i.addProperty("temp_id", Integer.parseInt(id));
        i.addProperty("created_at", before == null ? ShopData.isoUtc(new Date()) : str(before, "created_at"));
        i.addProperty("liveFeedUrl", rq.url("cherry/live/" + id));
        JsonArray attrs = arr(i, "inspections_services_attributes");
        if (attrs != null) {
            i.add("inspections_services", attrs);
            i.remove("inspections_services_attributes");
        }
        if (arr(i, "inspections_services") == null)
            i.add("inspections_services", new JsonArray());
        if (str(i, "workOrderID") == null)
            i.addProperty("workOrderID", "");
        Vehicle v = d.vehicle(str(i, "vehicle_id"));
        if (obj(i, "vehicle") == null)
            i.add("vehicle", v == null ? new JsonObject() : vehicleJson(d, v));
        if (obj(i, "customer") == null) {
            Member owner = v == null ? null : d.member(v.memberSysID);
            i.add("customer", owner == null ? new JsonObject() : customerJson(d, owner));
        }
        d.inspections.put(id, i);
        return i;
    }

    // ---- customers and vehicles -----------------------------------------------------------------

    /** A cherry Vehicle; the plate state goes under both of the app's names. */
    static JsonObject vehicleJson(ShopData d, Vehicle v) {
        JsonObject o = new JsonObject();
        Member owner = d.member(v.memberSysID);
        Household h = d.householdOf(v);
        o.addProperty("id", Integer.parseInt(v.vehicleSysID));
        o.addProperty("name", owner == null ? "" : owner.fullName());
        o.addProperty("country", h == null ? "USA" : h.country);
        o.addProperty("state", v.licenseState);
        o.addProperty("license", v.licensePlate);
        o.addProperty("license_plate_state", v.licenseState);
        o.addProperty("license_expiration_date", v.license_expiration_date);
        o.addProperty("vin", v.vin);
        o.addProperty("make", v.make);
        o.addProperty("model", v.model);
        if (ShopData.num(v.year) > 0)
            o.addProperty("year", ShopData.num(v.year));
        o.addProperty("mileage", v.mileage);
        o.addProperty("user_id", ShopData.num(v.memberSysID));
        return o;
    }

    /** A member as the cherry CustomerGsonAux, with vehicles and messages. */
    static JsonObject customerJson(ShopData d, Member m) {
        Household h = d.householdOf(m);
        JsonObject o = new JsonObject();
        o.addProperty("id", m.memberSysID);
        if (h.store_id != null && ShopData.num(h.store_id) > 0)
            o.addProperty("store_id", ShopData.num(h.store_id));
        o.addProperty("full_name", m.fullName());
        o.addProperty("phone", m.phone);
        o.addProperty("email", m.email);
        o.addProperty("city", h.city);
        o.addProperty("state", h.state);
        o.addProperty("zip", h.zip);
        o.addProperty("country", h.country);
        JsonArray vehicles = new JsonArray();
        for (Vehicle v : h.vehicles)
            if (m.memberSysID.equals(v.memberSysID))
                vehicles.add(vehicleJson(d, v));
        o.add("vehicles", vehicles);
        o.add("messages", ShopServer.GSON.toJsonTree(m.messages));
        return o;
    }

    private Reply saveCustomer(String id) {
        JsonObject c = rq.json();
        Member m = null;
        if (id != null) {
            m = d.member(id);
            if (m == null)
                return Reply.json(404, error("Customer " + id + " not found"));
        } else if (empty(str(c, "full_name"))) {
            return Reply.json(422, error("full_name is required"));
        }
        String sid = str(c, "store_id");
        if (sid != null && !sid.equals("0") && !mayUse(d, rq.user, sid))
            return Reply.json(403, error("Store " + sid + " is not yours"));
        Household h;
        if (m == null) {
            h = new Household();
            h.customerSysID = d.newId();
            h.store_id = sid;
            d.customers.add(h);
            m = new Member();
            m.memberSysID = d.newId();
            h.members.add(m);
        } else {
            h = d.householdOf(m);
        }
        if (!empty(str(c, "full_name"))) {
            String name = str(c, "full_name").trim();
            int cut = name.lastIndexOf(' ');
            m.firstName = cut < 0 ? "" : name.substring(0, cut).trim();
            m.lastName = cut < 0 ? name : name.substring(cut + 1);
        }
        if (str(c, "phone") != null && !str(c, "phone").equals(m.phone)) {
            m.phone = str(c, "phone").trim();
            if (m.phoneID.isEmpty()) m.phoneID = d.newId();
        }
        if (str(c, "email") != null && !str(c, "email").equals(m.email)) {
            m.email = str(c, "email").trim();
            if (m.emailID.isEmpty()) m.emailID = d.newId();
        }
        if (str(c, "state") != null) h.state = stateCode(str(c, "state"));
        JsonArray attrs = arr(c, "vehicles_attributes");
        for (JsonElement e : attrs == null ? new JsonArray() : attrs) {
            JsonObject va = e.getAsJsonObject();
            String vin = nz(str(va, "vin")).trim().toUpperCase(), plate = nz(str(va, "license"));
            if (vin.isEmpty() && plate.isEmpty())
                continue;
            Vehicle v = null;
            for (Vehicle x : h.vehicles)
                if (!vin.isEmpty() ? x.vin.equals(vin) : TcsApi.plate(x.licensePlate).equals(TcsApi.plate(plate)))
                    v = x;
            if (v == null) {
                v = new Vehicle();
                v.vehicleSysID = d.newId();
                v.memberSysID = m.memberSysID;
                h.vehicles.add(v);
            }
            v.vin = vin.isEmpty() ? v.vin : vin;
            if (!plate.isEmpty()) v.licensePlate = plate.trim().toUpperCase();
            if (!empty(str(va, "license_plate_state"))) v.licenseState = stateCode(str(va, "license_plate_state"));
            if (!empty(str(va, "make"))) v.make = str(va, "make");
            if (!empty(str(va, "model"))) v.model = str(va, "model");
            if (ShopData.num(str(va, "year")) > 0) v.year = str(va, "year");
            if (!empty(str(va, "mileage"))) v.mileage = str(va, "mileage");
            if (!empty(str(va, "license_expiration_date"))) v.license_expiration_date = str(va, "license_expiration_date");
        }
        return Reply.ok(customerJson(d, m));
    }

    /** The "carfax" look-up: by VIN, or by plate and state; registration data plus the known owner. */
    private Reply vehicleSearch() {
        String vin = nz(rq.query.get("vin")).trim().toUpperCase(), license = TcsApi.plate(rq.query.get("license"));
        String stateSent = rq.query.get("state"), state = stateCode(stateSent);
        if (vin.isEmpty() && (license.isEmpty() || state.isEmpty()))
            return Reply.json(422, error("vin, or license and state, are required"));
        ShopData.VinRecord rec = null;
        Vehicle owned = null;
        for (ShopData.VinRecord r : d.vinData)
            if (vin.isEmpty() ? TcsApi.plate(r.license).equals(license) && stateCode(r.state).equals(state) : r.vin.equalsIgnoreCase(vin))
                rec = r;
        for (Household h : d.customers)
            for (Vehicle v : h.vehicles)
                if (vin.isEmpty() ? TcsApi.plate(v.licensePlate).equals(license) && v.licenseState.equals(state) : v.vin.equals(vin))
                    owned = v;
        if (rec == null && owned != null)
            for (ShopData.VinRecord r : d.vinData)
                if (r.vin.equalsIgnoreCase(owned.vin))
                    rec = r;
        if (rec == null && owned == null)
            return Reply.json(404, errors("not found"));
        JsonObject o = new JsonObject();
        o.addProperty("MakeName", rec != null ? rec.MakeName : owned.make);
        o.addProperty("ModelName", rec != null ? rec.ModelName : owned.model);
        o.addProperty("Year", rec != null ? rec.Year : owned.year);
        o.addProperty("EngineDescription", rec != null ? nz(rec.EngineDescription) : owned.option);
        o.addProperty("VIN", rec != null ? rec.vin : owned.vin);
        String plate = owned != null ? owned.licensePlate : nz(rec.license);
        String plateState = owned != null ? owned.licenseState : stateCode(rec.state);
        o.addProperty("state", vin.isEmpty() ? stateSent : plateState);
        o.addProperty("license", plate);
        o.addProperty("license_plate_state", plateState);
        if (owned != null && d.member(owned.memberSysID) != null)
            o.add("customer", customerJson(d, d.member(owned.memberSysID)));
        return Reply.ok(o);
    }

    private static JsonObject errors(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("errors", message);
        return o;
    }

    // ---- messages -------------------------------------------------------------------------------

    private Reply messages() {
        JsonArray list = new JsonArray();
        for (Household h : d.customers) {
            if (h.store_id != null && !rq.user.admin && !rq.user.stores.contains(h.store_id))
                continue;
            for (Member m : h.members)
                if (!m.messages.isEmpty())
                    list.add(customerJson(d, m));
        }
        return Reply.ok(list);
    }

    /** A message from the shop to the customer. */
    private Reply addMessage(String id) {
        Member m = d.member(id);
        if (m == null)
            return Reply.json(404, error("Customer " + id + " not found"));
        String text = nz(str(rq.json(), "message")).trim();
        if (text.isEmpty())
            return Reply.json(422, error("message is required"));
        Message msg = new Message();
        msg.message = text;
        m.messages.add(msg);
        return Reply.ok(ShopServer.GSON.toJsonTree(msg));
    }

    // ---- states ---------------------------------------------------------------------------------

    private static final Map<String, String> STATES = new HashMap<>();

    static {
        String all = "AL Alabama,AK Alaska,AZ Arizona,AR Arkansas,CA California,CO Colorado,CT Connecticut,"
                + "DE Delaware,DC District of Columbia,FL Florida,GA Georgia,HI Hawaii,ID Idaho,IL Illinois,"
                + "IN Indiana,IA Iowa,KS Kansas,KY Kentucky,LA Louisiana,ME Maine,MD Maryland,MA Massachusetts,"
                + "MI Michigan,MN Minnesota,MS Mississippi,MO Missouri,MT Montana,NE Nebraska,NV Nevada,"
                + "NH New Hampshire,NJ New Jersey,NM New Mexico,NY New York,NC North Carolina,ND North Dakota,"
                + "OH Ohio,OK Oklahoma,OR Oregon,PA Pennsylvania,RI Rhode Island,SC South Carolina,"
                + "SD South Dakota,TN Tennessee,TX Texas,UT Utah,VT Vermont,VA Virginia,WA Washington,"
                + "WV West Virginia,WI Wisconsin,WY Wyoming";
        for (String s : all.split(","))
            STATES.put(s.substring(3).toUpperCase(), s.substring(0, 2));
    }

    /** "UT", "ut", "Utah" and "UT - Utah" all give "UT"; "" for nothing. */
    static String stateCode(String s) {
        String t = nz(s).trim().toUpperCase();
        if (STATES.containsKey(t))
            return STATES.get(t);
        return t.length() > 2 ? t.substring(0, 2) : t;
    }
}
