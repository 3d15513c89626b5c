/*
 * Stand-in for the shop's server database: the in-memory records of the stand-in server
 * (ShopServer), loaded from seed.json beside this file. Not the shop's real data model.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

/** Every record the server keeps; one instance per seed load. */
final class ShopData {

    static final class User {
        int id;
        String email, password, name;
        boolean admin;
        List<String> stores = new ArrayList<>();
    }

    static final class Store {
        String id, name, location, product, logo;
        boolean map_compliance;
    }

    static final class Service {
        String service_id, name;
        int type;
        List<String> comments = new ArrayList<>();
    }

    static final class Procedure {
        int id;
        String store_id, name;
        boolean pre_check, completion_required;
        List<String> services = new ArrayList<>();
    }

    static final class Technician {
        String techSysID, userSysID, displayName, pin, location;
    }

    static final class Package {
        String packageSysID, location, title, code;
        JsonArray packageItems = new JsonArray();
    }

    /** A TCS customer: one household with its members and vehicles. */
    static final class Household {
        String customerSysID, address1 = "", city = "", state = "", zip = "", country = "USA", store_id;
        List<Member> members = new ArrayList<>();
        List<Vehicle> vehicles = new ArrayList<>();
    }

    /** One person of a household; also the cherry customer (same id). */
    static final class Member {
        String memberSysID, firstName = "", lastName = "", phone = "", phoneID = "", phoneType = "",
                phoneSMS = "N", email = "", emailID = "";
        List<Message> messages = new ArrayList<>();

        String fullName() {
            return (firstName.trim() + " " + lastName.trim()).trim();
        }
    }

    static final class Message {
        String message;
        boolean customer;
        @SerializedName("new")
        boolean unread;
    }

    static final class Vehicle {
        String vehicleSysID, memberSysID, licensePlate = "", licenseState = "", vin = "", make = "", model = "",
                year = "", option = "", mileage = "", license_expiration_date = "";

        String desc() {
            return (year + " " + make + " " + model).trim().replaceAll(" +", " ");
        }
    }

    /** A work order; an appointment is an order with a day offset. State 7 = awaiting check-in. */
    static final class Order {
        String orderID, location, store_id, customerSysID, memberSysID, vehicleSysID, orderDate = "",
                orderComment = "", mileageIn = "";
        int orderStateID = OPEN;
        Integer dayOffset;
        String appointmentTime = "";
        List<String> technicians = new ArrayList<>();
        List<OrderPackage> packages = new ArrayList<>();
        List<String> inspections = new ArrayList<>();
        JsonObject tires = new JsonObject();
        Set<String> applied = new HashSet<>();
    }

    static final class OrderPackage {
        String packageSysID, packageStatus = "Pending", tcsInspectStatus = "Approved", stopReason;
        List<TimeLog> timeLog = new ArrayList<>();
    }

    static final class TimeLog {
        String techSysID, userSysID, timeStart, timeStop, timeTotal = "0";
    }

    /** Registration / decoder record of a VIN (the "carfax" look-up). */
    static final class VinRecord {
        String vin, license, state, MakeName, ModelName, Year, EngineDescription;
    }

    static final class Epicor {
        String vin;
        JsonObject info;
        List<JsonObject> specs = new ArrayList<>();
    }

    /** Seed form of a cherry inspection; built into the full JSON at load. */
    static final class SeedInspection {
        String id, store_id, memberSysID, vehicleSysID, workOrderID = "", mileage = "";
        int procedure_id, draft, minutesAgo;
        /** The answered services, by the app's Service names (service_id, item_type, chosen_comment, ...). */
        List<JsonObject> services = new ArrayList<>();
    }

    static final int OPEN = 2;
    static final int AWAITING_CHECK_IN = 7;

    List<User> users = new ArrayList<>();
    List<Store> stores = new ArrayList<>();
    List<Service> services = new ArrayList<>();
    List<Procedure> procedures = new ArrayList<>();
    List<Technician> technicians = new ArrayList<>();
    List<Package> packages = new ArrayList<>();
    List<Household> customers = new ArrayList<>();
    List<Order> orders = new ArrayList<>();
    List<VinRecord> vinData = new ArrayList<>();
    List<Epicor> epicor = new ArrayList<>();
    @SerializedName("inspections")
    List<SeedInspection> seedInspections = new ArrayList<>();

    /** Cherry inspections by id, as stored JSON. */
    transient Map<String, JsonObject> inspections = new LinkedHashMap<>();
    /** Answers of the Epicor questions by VIN (T13). */
    transient Map<String, JsonObject> epicorAnswers = new HashMap<>();
    transient Map<String, User> sessions = new HashMap<>();
    transient int nextId = 1;

    static ShopData load(int port) {
        InputStream in = ShopData.class.getResourceAsStream("seed.json");
        if (in == null)
            throw new IllegalStateException("stubserver/seed.json is not on the class path");
        ShopData d;
        try (InputStreamReader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            d = new Gson().fromJson(r, ShopData.class);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        int max = 0;
        for (Household h : d.customers) {
            max = Math.max(max, num(h.customerSysID));
            for (Member m : h.members)
                max = Math.max(max, Math.max(num(m.memberSysID), Math.max(num(m.phoneID), num(m.emailID))));
            for (Vehicle v : h.vehicles)
                max = Math.max(max, num(v.vehicleSysID));
        }
        for (Order o : d.orders)
            max = Math.max(max, num(o.orderID));
        for (SeedInspection s : d.seedInspections)
            max = Math.max(max, num(s.id));
        d.nextId = max + 1;
        for (SeedInspection s : d.seedInspections)
            d.inspections.put(s.id, d.buildSeedInspection(s, "localhost:" + port));
        return d;
    }

    private JsonObject buildSeedInspection(SeedInspection s, String host) {
        JsonObject i = new JsonObject();
        i.addProperty("id", s.id);
        i.addProperty("temp_id", num(s.id));
        i.addProperty("workOrderID", s.workOrderID);
        i.addProperty("draft", s.draft);
        i.addProperty("pre_draft", 0);
        i.addProperty("mileage", s.mileage);
        i.addProperty("created_at", isoUtc(new Date(new Date().getTime() - s.minutesAgo * 60000L)));
        i.addProperty("liveFeedUrl", "http://" + host + "/cherry/live/" + s.id);
        i.addProperty("store_id", num(s.store_id));
        Procedure p = procedure(s.procedure_id);
        JsonObject proc = new JsonObject();
        proc.addProperty("id", p.id);
        proc.addProperty("name", p.name);
        i.add("procedure", proc);
        Member m = member(s.memberSysID);
        JsonObject c = m == null ? new JsonObject() : CherryApi.customerJson(this, m);
        JsonObject cp = proc.deepCopy();
        cp.addProperty("pre_check", p.pre_check);
        cp.addProperty("completion_required", p.completion_required);
        JsonArray services = new JsonArray();
        for (JsonObject answers : s.services) {
            JsonObject service = CherryApi.serviceJson(service(ShopServer.str(answers, "service_id")), "http://" + host + "/");
            for (Map.Entry<String, JsonElement> answer : answers.entrySet())
                service.add(answer.getKey(), answer.getValue());
            services.add(service);
        }
        cp.add("services", services);
        c.add("procedure", cp);
        i.add("customer", c);
        Vehicle v = vehicle(s.vehicleSysID);
        i.add("vehicle", v == null ? new JsonObject() : CherryApi.vehicleJson(this, v));
        i.add("inspections_services", new JsonArray());
        return i;
    }

    String newId() {
        return String.valueOf(nextId++);
    }

    // ---- look-ups -------------------------------------------------------------------------------

    Store store(String id) {
        for (Store s : stores) if (s.id.equals(id)) return s;
        return null;
    }

    Store storeOfLocation(String location) {
        for (Store s : stores) if (s.location.equals(location)) return s;
        return null;
    }

    Procedure procedure(int id) {
        for (Procedure p : procedures) if (p.id == id) return p;
        return null;
    }

    Service service(String id) {
        for (Service s : services) if (s.service_id.equals(id)) return s;
        return null;
    }

    Technician technician(String techSysID) {
        for (Technician t : technicians) if (t.techSysID.equals(techSysID)) return t;
        return null;
    }

    Package catalogue(String packageSysID) {
        for (Package p : packages) if (p.packageSysID.equals(packageSysID)) return p;
        return null;
    }

    Household household(String customerSysID) {
        for (Household h : customers) if (h.customerSysID.equals(customerSysID)) return h;
        return null;
    }

    Member member(String memberSysID) {
        for (Household h : customers)
            for (Member m : h.members) if (m.memberSysID.equals(memberSysID)) return m;
        return null;
    }

    Household householdOf(Member m) {
        for (Household h : customers) if (h.members.contains(m)) return h;
        return null;
    }

    /** The member with that id inside the household, else its primary member ("1", "0", "null", "" ...). */
    static Member memberIn(Household h, String memberSysID) {
        for (Member m : h.members) if (m.memberSysID.equals(memberSysID)) return m;
        return h.members.isEmpty() ? null : h.members.get(0);
    }

    Vehicle vehicle(String vehicleSysID) {
        if (vehicleSysID == null) return null;
        for (Household h : customers)
            for (Vehicle v : h.vehicles) if (v.vehicleSysID.equals(vehicleSysID)) return v;
        return null;
    }

    Household householdOf(Vehicle v) {
        for (Household h : customers) if (h.vehicles.contains(v)) return h;
        return null;
    }

    Order order(String orderID) {
        for (Order o : orders) if (o.orderID.equals(orderID)) return o;
        return null;
    }

    Epicor epicor(String vin) {
        for (Epicor e : epicor) if (e.vin.equalsIgnoreCase(vin)) return e;
        return null;
    }

    // ---- small helpers --------------------------------------------------------------------------

    static int num(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    static String isoUtc(Date d) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(d);
    }

    static Date parseIsoUtc(String s) {
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            f.setTimeZone(TimeZone.getTimeZone("UTC"));
            return f.parse(s);
        } catch (Exception e) {
            return null;
        }
    }
}
