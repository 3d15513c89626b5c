/*
 * Stand-in for the shop's TCS order system (the "/api/" family of the shop's server), part of the
 * stand-in server ShopServer: technicians, packages, customers, work orders, appointments and the
 * Epicor vehicle data, answered in the envelopes the app reads.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;

import stubserver.ShopData.Epicor;
import stubserver.ShopData.Household;
import stubserver.ShopData.Member;
import stubserver.ShopData.Order;
import stubserver.ShopData.OrderPackage;
import stubserver.ShopData.Store;
import stubserver.ShopData.Technician;
import stubserver.ShopData.TimeLog;
import stubserver.ShopData.Vehicle;
import stubserver.ShopServer.Reply;
import stubserver.ShopServer.Request;

import static stubserver.ShopServer.arr;
import static stubserver.ShopServer.digits;
import static stubserver.ShopServer.empty;
import static stubserver.ShopServer.nz;
import static stubserver.ShopServer.obj;
import static stubserver.ShopServer.str;

final class TcsApi {

    private final ShopData d;
    private final Request rq;

    private TcsApi(ShopData d, Request rq) {
        this.d = d;
        this.rq = rq;
    }

    static Reply handle(ShopData d, Request rq) {
        if (rq.user == null)
            return Reply.json(401, ShopServer.error("Unauthorized"));
        TcsApi a = new TcsApi(d, rq);
        String sid = rq.param("store_id");
        if (!empty(sid) && !CherryApi.mayUse(d, rq.user, sid))
            return Reply.json(403, ShopServer.error("Store " + sid + " is not yours"));
        String product = rq.param("product");
        if (!empty(sid) && !empty(product) && d.store(sid) != null && !product.equals(d.store(sid).product))
            return failure("Store " + sid + " does not use product " + product);
        switch (rq.method + " " + rq.path) {
            case "GET techs": return a.techs();
            case "POST packages/tablet_list": return a.packages();
            case "POST customers/customer_list": return a.customerList();
            case "POST customers/search": return a.customerInfo();
            case "POST customers": return a.createCustomer();
            case "POST vehicles": return a.createVehicle();
            case "GET orders": return a.orders();
            case "POST orders": return a.createOrder();
            case "GET orders/appointment_list": return a.appointments();
            case "POST orders/order_details": return a.orderDetails();
            case "PUT orders/tcs_update": return a.updateOrder();
            case "PUT orders/customer_update": return a.updateCustomer();
            case "POST orders/vehicle_update": return a.updateVehicle();
            case "POST orders/retrieve_epicor_data": return a.epicorInfo();
            case "PUT update_condition_answers": return a.epicorAnswers();
            default:
                if (rq.method.equals("GET") && rq.path.startsWith("epicor_vehicle_specs"))
                    return a.vehicleSpecs(rq.path.length() > 21 ? rq.path.substring(21) : "");
                return Reply.json(404, ShopServer.error("No such call: " + rq.method + " /api/" + rq.path));
        }
    }

    // ---- envelopes and context ------------------------------------------------------------------

    private static Reply success(String key, JsonElement value) {
        JsonObject r = new JsonObject();
        r.addProperty("status", "success");
        r.add(key, value);
        return wrap("response", r);
    }

    private static Reply failure(String message) {
        JsonObject r = new JsonObject();
        r.addProperty("status", "error");
        r.addProperty("message", message);
        return wrap("response", r);
    }

    private static Reply wrap(String key, JsonElement e) {
        JsonObject o = new JsonObject();
        o.add(key, e);
        return Reply.ok(o);
    }

    /** The location of the call: locationid, else the location of store_id. */
    private String location() {
        String loc = rq.param("locationid");
        if (empty(loc)) {
            Store s = d.store(nz(rq.param("store_id")));
            loc = s == null ? null : s.location;
        }
        return loc == null ? null : loc.trim();
    }

    private boolean knownLocation(String loc) {
        return loc != null && d.storeOfLocation(loc) != null;
    }

    // ---- T1 technicians, T2 packages ------------------------------------------------------------

    private Reply techs() {
        String loc = location();
        if (!knownLocation(loc))
            return failure("Unknown location " + loc);
        JsonArray list = new JsonArray();
        for (Technician t : d.technicians) {
            if (t.location.equals(loc)) {
                JsonObject o = techJson(t);
                o.addProperty("pin", t.pin);
                list.add(o);
            }
        }
        return success("technicians", list);
    }

    private JsonObject techJson(Technician t) {
        JsonObject o = new JsonObject();
        o.addProperty("techSysID", t.techSysID);
        o.addProperty("userSysID", t.userSysID);
        o.addProperty("displayName", t.displayName);
        return o;
    }

    private Reply packages() {
        String loc = location();
        if (!knownLocation(loc))
            return failure("Unknown location " + loc);
        JsonArray list = new JsonArray();
        for (ShopData.Package p : d.packages)
            if (p.location.equals(loc))
                list.add(catalogueJson(p));
        return success("packages", list);
    }

    private static JsonObject catalogueJson(ShopData.Package p) {
        JsonObject o = new JsonObject();
        o.addProperty("packageSysID", p.packageSysID);
        o.addProperty("title", p.title);
        o.addProperty("code", p.code);
        o.add("packageItems", p.packageItems.deepCopy());
        o.add("timeLog", new JsonArray());
        return o;
    }

    // ---- T3 customer search, T4 customer info ---------------------------------------------------

    private Reply customerList() {
        JsonObject s = obj(rq.json(), "search");
        if (s == null)
            s = new JsonObject();
        String last = lower(str(s, "lastName")), first = lower(str(s, "firstName")),
                phone = digits(str(s, "phone")), email = lower(str(s, "email")),
                plate = plate(str(s, "licensePlate")), state = CherryApi.stateCode(str(s, "licenseState")),
                vin = nz(str(s, "vin")).trim().toUpperCase();
        JsonArray rows = new JsonArray();
        for (Household h : d.customers) {
            for (Member m : h.members) {
                if (!m.lastName.toLowerCase().startsWith(last) || !m.firstName.trim().toLowerCase().startsWith(first)
                        || !digits(m.phone).contains(phone) || !m.email.toLowerCase().contains(email))
                    continue;
                List<Vehicle> vehicles = new ArrayList<>();
                for (Vehicle v : h.vehicles)
                    if (m.memberSysID.equals(v.memberSysID))
                        vehicles.add(v);
                if (vehicles.isEmpty())
                    vehicles.add(null);
                for (Vehicle v : vehicles) {
                    boolean vehicleFilter = !plate.isEmpty() || !state.isEmpty() || !vin.isEmpty();
                    if (vehicleFilter && (v == null || !plate(v.licensePlate).contains(plate)
                            || !CherryApi.stateCode(v.licenseState).startsWith(state) || !v.vin.toUpperCase().contains(vin)))
                        continue;
                    rows.add(customerRow(h, m, v));
                }
            }
        }
        return success("customers", rows);
    }

    private static String lower(String s) {
        return nz(s).trim().toLowerCase();
    }

    static String plate(String s) {
        return nz(s).replaceAll("[\\s-]", "").toUpperCase();
    }

    private JsonObject customerRow(Household h, Member m, Vehicle v) {
        JsonObject o = new JsonObject();
        o.addProperty("customerSysID", h.customerSysID);
        o.addProperty("memberSysID", m.memberSysID);
        o.addProperty("firstName", m.firstName);
        o.addProperty("lastName", m.lastName);
        o.addProperty("displayName", m.fullName());
        o.addProperty("phone", m.phone);
        o.addProperty("phoneID", m.phoneID);
        o.addProperty("phoneType", m.phoneType);
        o.addProperty("phoneSMS", m.phoneSMS);
        o.addProperty("email", m.email);
        o.addProperty("emailID", m.emailID);
        o.addProperty("address1", h.address1);
        o.addProperty("city", h.city);
        o.addProperty("state", h.state);
        o.addProperty("zip", h.zip);
        o.addProperty("household", h.members.get(0).lastName);
        o.addProperty("vehicleDesc", v == null ? "" : v.desc());
        if (v != null)
            o.addProperty("vehicleSysID", v.vehicleSysID);
        o.addProperty("licensePlate", v == null ? "" : v.licensePlate);
        o.addProperty("licenseState", v == null ? "" : v.licenseState);
        o.addProperty("vin", v == null ? "" : v.vin);
        o.addProperty("make", v == null ? "" : v.make);
        o.addProperty("model", v == null ? "" : v.model);
        o.addProperty("year", v == null ? "" : v.year);
        o.addProperty("option", v == null ? "" : v.option);
        o.addProperty("mileage", v == null ? "" : v.mileage);
        return o;
    }

    private Reply customerInfo() {
        JsonObject b = rq.json();
        String cs = str(b, "customerSysID"), ms = nz(str(b, "memberSysID"));
        Household h = cs == null ? null : d.household(cs);
        if (h == null && cs == null && d.member(ms) != null)
            h = d.householdOf(d.member(ms));
        if (h != null)
            return success("customer", customerInfoJson(h, ShopData.memberIn(h, ms)));
        return failure("Customer " + cs + " not found");
    }

    /** The household with the requested member first in contacts. */
    private JsonObject customerInfoJson(Household h, Member first) {
        JsonObject c = new JsonObject();
        c.addProperty("customerSysID", h.customerSysID);
        c.addProperty("firstName", first.firstName);
        c.addProperty("lastName", first.lastName);
        c.addProperty("displayName", first.fullName());
        JsonObject a = new JsonObject();
        a.addProperty("address1", h.address1);
        a.addProperty("city", h.city);
        a.addProperty("state", h.state);
        a.addProperty("zip", h.zip);
        c.add("address_primary", a);
        JsonArray contacts = new JsonArray();
        contacts.add(contactJson(first));
        for (Member m : h.members)
            if (m != first)
                contacts.add(contactJson(m));
        c.add("contacts", contacts);
        return c;
    }

    private static JsonObject contactJson(Member m) {
        JsonObject o = new JsonObject();
        o.addProperty("memberSysID", m.memberSysID);
        o.addProperty("firstName", m.firstName);
        o.addProperty("lastName", m.lastName);
        JsonArray types = new JsonArray();
        if (!m.phone.isEmpty()) {
            JsonObject p = new JsonObject();
            p.addProperty("contactType", "Phone");
            p.addProperty("contactData", m.phone);
            p.addProperty("contactID", m.phoneID);
            p.addProperty("phoneType", m.phoneType);
            p.addProperty("phoneSMS", m.phoneSMS);
            types.add(p);
        }
        if (!m.email.isEmpty()) {
            JsonObject e = new JsonObject();
            e.addProperty("contactType", "Email");
            e.addProperty("contactData", m.email);
            e.addProperty("contactID", m.emailID);
            types.add(e);
        }
        o.add("contactTypes", types);
        return o;
    }

    // ---- creating customers and vehicles (T8, T15, T16) ----------------------------------------

    private Household newHousehold(JsonObject c) {
        Household h = new Household();
        h.customerSysID = d.newId();
        h.store_id = rq.param("store_id");
        applyAddress(h, c);
        d.customers.add(h);
        return h;
    }

    private static void applyAddress(Household h, JsonObject c) {
        if (str(c, "address1") != null) h.address1 = str(c, "address1").trim();
        if (str(c, "city") != null) h.city = str(c, "city").trim();
        if (str(c, "state") != null) h.state = CherryApi.stateCode(str(c, "state"));
        if (str(c, "zip") != null) h.zip = str(c, "zip").trim();
        if (str(c, "country") != null) h.country = str(c, "country").trim();
    }

    private Member newMember(Household h, JsonObject c) {
        Member m = new Member();
        m.memberSysID = d.newId();
        applyMember(m, c);
        h.members.add(m);
        return m;
    }

    private void applyMember(Member m, JsonObject c) {
        if (str(c, "firstName") != null) m.firstName = str(c, "firstName").trim();
        if (str(c, "lastName") != null) m.lastName = str(c, "lastName").trim();
        setPhone(m, str(c, "phone"), null);
        setEmail(m, str(c, "email"), null);
    }

    private void setPhone(Member m, String phone, String contactID) {
        if (phone == null)
            return;
        m.phone = phone.trim();
        if (!empty(contactID))
            m.phoneID = contactID;
        else if (m.phoneID.isEmpty())
            m.phoneID = d.newId();
    }

    private void setEmail(Member m, String email, String contactID) {
        if (email == null)
            return;
        m.email = email.trim();
        if (!empty(contactID))
            m.emailID = contactID;
        else if (m.emailID.isEmpty())
            m.emailID = d.newId();
    }

    /** Vehicle fields from a TCSVehicle JSON; absent keys leave the value. */
    static void applyVehicle(Vehicle v, JsonObject j) {
        if (str(j, "licensePlate") != null) v.licensePlate = str(j, "licensePlate").trim().toUpperCase();
        if (str(j, "licenseState") != null) v.licenseState = CherryApi.stateCode(str(j, "licenseState"));
        if (str(j, "vin") != null) v.vin = str(j, "vin").trim().toUpperCase();
        if (str(j, "make") != null) v.make = str(j, "make").trim();
        if (str(j, "model") != null) v.model = str(j, "model").trim();
        if (str(j, "year") != null) v.year = str(j, "year").trim();
        if (str(j, "option") != null) v.option = str(j, "option").trim();
        if (str(j, "mileage") != null) v.mileage = str(j, "mileage").trim();
    }

    /** The household's vehicle with the same VIN, updated, or a new one. */
    private Vehicle saveVehicle(Household h, Member owner, JsonObject j) {
        String vin = nz(str(j, "vin")).trim().toUpperCase();
        Vehicle v = null;
        for (Vehicle x : h.vehicles)
            if (!vin.isEmpty() && x.vin.equals(vin))
                v = x;
        if (v == null) {
            v = new Vehicle();
            v.vehicleSysID = d.newId();
            v.memberSysID = owner.memberSysID;
            h.vehicles.add(v);
        }
        applyVehicle(v, j);
        return v;
    }

    private Reply createCustomer() {
        JsonObject c = obj(rq.json(), "customer");
        if (c == null || empty(str(c, "lastName")))
            return failure("A customer with a last name is required");
        Household h = empty(str(c, "customerSysID")) ? newHousehold(c) : d.household(str(c, "customerSysID"));
        if (h == null)
            return failure("Customer " + str(c, "customerSysID") + " not found");
        return success("customer", createdCustomerJson(h, newMember(h, c)));
    }

    private Reply createVehicle() {
        JsonObject v = obj(rq.json(), "vehicle");
        Household h = v == null ? null : d.household(nz(str(v, "customerSysID")));
        if (h == null)
            return failure("The vehicle needs the customerSysID of a known customer");
        return success("vehicle", createdVehicleJson(saveVehicle(h, h.members.get(0), v)));
    }

    private static JsonObject createdVehicleJson(Vehicle v) {
        JsonObject o = new JsonObject();
        o.addProperty("id", Integer.parseInt(v.vehicleSysID));
        o.addProperty("tcs_vehicle_id", v.vehicleSysID);
        return o;
    }

    private static JsonObject createdCustomerJson(Household h, Member m) {
        JsonObject o = new JsonObject();
        o.addProperty("id", Integer.parseInt(m.memberSysID));
        o.addProperty("tcs_customer_sys_id", h.customerSysID);
        o.addProperty("tcs_member_sys_id", m.memberSysID);
        JsonArray vehicles = new JsonArray();
        for (Vehicle v : h.vehicles)
            vehicles.add(createdVehicleJson(v));
        o.add("vehicles", vehicles);
        return o;
    }

    // ---- T5 orders, T6 appointments, T7 order details -------------------------------------------

    private Reply orders() {
        String loc = location();
        if (!knownLocation(loc))
            return failure("Unknown location " + loc);
        String id = rq.param("orderID"), cs = rq.param("customerSysID");
        JsonArray list = new JsonArray();
        for (Order o : d.orders) {
            if (!o.location.equals(loc) || o.orderStateID == ShopData.AWAITING_CHECK_IN)
                continue;
            if ((!empty(id) && !o.orderID.equals(id.trim())) || (!empty(cs) && !cs.trim().equals(o.customerSysID)))
                continue;
            list.add(orderJson(o));
        }
        return success("orders", list);
    }

    private Reply appointments() {
        String loc = location();
        if (!knownLocation(loc))
            return failure("Unknown location " + loc);
        LocalDate today = LocalDate.now(), day;
        try {
            day = LocalDate.parse(nz(rq.param("appointment_date")).trim());
        } catch (RuntimeException e) {
            return failure("appointment_date must be yyyy-MM-dd");
        }
        JsonArray list = new JsonArray();
        for (Order o : d.orders) {
            if (!o.location.equals(loc) || o.dayOffset == null)
                continue;
            LocalDate at = today.plusDays(o.dayOffset);
            if (Math.abs(ChronoUnit.DAYS.between(day, at)) <= 1)
                list.add(appointmentJson(o, at));
        }
        return success("appointments", list);
    }

    private JsonObject appointmentJson(Order o, LocalDate at) {
        JsonObject a = new JsonObject();
        Member m = orderMember(o);
        Vehicle v = d.vehicle(o.vehicleSysID);
        a.addProperty("orderID", o.orderID);
        a.addProperty("customerName", customerName(m));
        a.addProperty("customerSysID", nz(o.customerSysID));
        a.addProperty("memberSysID", m == null ? 0 : ShopData.num(m.memberSysID));
        a.addProperty("phone", m == null ? "" : m.phone);
        a.addProperty("email", m == null ? "" : m.email);
        addVehicle(a, v);
        a.addProperty("appointmentDate", at.format(DateTimeFormatter.ofPattern("MM/dd/yyyy")));
        a.addProperty("appointmentTime", o.appointmentTime);
        a.addProperty("orderStateID", o.orderStateID);
        a.addProperty("mileageIn", ShopData.num(digits(o.mileageIn)));
        return a;
    }

    /** The stored order date, else the appointment's day (or today), as yyyy-MM-dd. */
    private static String orderDate(Order o) {
        if (!o.orderDate.isEmpty())
            return o.orderDate;
        return LocalDate.now().plusDays(o.dayOffset == null ? 0 : o.dayOffset).toString();
    }

    private Member orderMember(Order o) {
        Household h = d.household(nz(o.customerSysID));
        return h == null ? null : ShopData.memberIn(h, o.memberSysID);
    }

    private static String customerName(Member m) {
        if (m == null)
            return "";
        return m.firstName.trim().isEmpty() ? m.lastName : m.lastName + ", " + m.firstName.trim();
    }

    private static void addVehicle(JsonObject o, Vehicle v) {
        if (v != null)
            o.addProperty("vehicleSysID", v.vehicleSysID);
        o.addProperty("vehiclePlate", v == null ? "" : v.licensePlate);
        o.addProperty("vehicleState", v == null ? "" : v.licenseState);
        o.addProperty("vehicleVIN", v == null ? "" : v.vin);
        o.addProperty("vehicleYear", v == null ? "" : v.year);
        o.addProperty("vehicleMake", v == null ? "" : v.make);
        o.addProperty("vehicleModel", v == null ? "" : v.model);
        o.addProperty("vehicleOption", v == null ? "" : v.option);
        o.addProperty("vehicleDesc", v == null ? "No vehicle on order" : v.desc());
    }

    private JsonObject orderJson(Order o) {
        JsonObject j = new JsonObject();
        Member m = orderMember(o);
        j.addProperty("orderID", o.orderID);
        j.addProperty("orderDate", orderDate(o));
        j.addProperty("orderStateID", o.orderStateID);
        j.addProperty("customerName", customerName(m));
        j.addProperty("customerSysID", nz(o.customerSysID));
        j.addProperty("memberSysID", m == null ? "" : m.memberSysID);
        addVehicle(j, d.vehicle(o.vehicleSysID));
        j.addProperty("orderComment", o.orderComment);
        j.addProperty("mileageIn", o.mileageIn);
        JsonArray packages = new JsonArray();
        for (OrderPackage p : o.packages) {
            ShopData.Package c = d.catalogue(p.packageSysID);
            JsonObject pj = c == null ? new JsonObject() : catalogueJson(c);
            pj.addProperty("packageSysID", p.packageSysID);
            if (c == null) {
                pj.addProperty("title", p.packageSysID);
                pj.addProperty("code", p.packageSysID);
                pj.add("packageItems", new JsonArray());
            }
            pj.addProperty("packageStatus", p.packageStatus);
            pj.addProperty("tcsInspectStatus", p.tcsInspectStatus);
            pj.add("timeLog", ShopServer.GSON.toJsonTree(p.timeLog));
            packages.add(pj);
        }
        j.add("packages", packages);
        JsonArray techs = new JsonArray();
        for (String id : o.technicians) {
            Technician t = d.technician(id);
            if (t != null)
                techs.add(techJson(t));
        }
        j.add("technicians", techs);
        JsonArray inspections = new JsonArray();
        for (String id : o.inspections)
            if (d.inspections.containsKey(id))
                inspections.add(d.inspections.get(id));
        j.add("inspections", inspections);
        return j;
    }

    private Order findOrder(String id, String loc) {
        Order o = id == null ? null : d.order(id.trim());
        return o != null && (loc == null || o.location.equals(loc)) ? o : null;
    }

    private Reply orderDetails() {
        String id = str(obj(rq.json(), "search"), "orderID");
        if (empty(id))
            return failure("search.orderID is required");
        Order o = findOrder(id, location());
        if (o == null)
            return failure("Order " + id + " not found");
        return success("order", orderJson(o));
    }

    // ---- T8 create order (check-in) ------------------------------------------------------------

    private Reply createOrder() {
        JsonObject b = rq.json();
        JsonObject o = obj(b, "order"), c = obj(b, "customer"), v = obj(b, "vehicle"), cc = obj(b, "cherry_customer");
        String loc = location();
        if (!knownLocation(loc))
            return failure("Unknown location " + loc);
        // Everything is checked before anything is stored.
        Order order = null;
        if (!empty(str(o, "orderID"))) {
            order = findOrder(str(o, "orderID"), loc);
            if (order == null)
                return failure("Order " + str(o, "orderID") + " not found");
        }
        Member linked = cc == null || empty(str(cc, "id")) ? null : d.member(str(cc, "id"));
        String cs = c != null && !empty(str(c, "customerSysID")) ? str(c, "customerSysID") : str(o, "customerSysID");
        Household h = empty(cs) ? null : d.household(cs);
        if (!empty(cs) && h == null)
            return failure("Customer " + cs + " not found");
        if (c == null && h == null)
            return failure("The order has no customer");
        if (c != null && linked == null && empty(str(c, "lastName")))
            return failure("A last name is required for a new customer");
        if (linked != null && h != null && d.householdOf(linked) != h)
            linked = null;
        List<ShopData.Package> wanted = new ArrayList<>();
        JsonArray pk = arr(o, "packages");
        if (pk != null) {
            for (JsonElement e : pk) {
                String id = e.isJsonObject() ? str(e.getAsJsonObject(), "packageSysID") : null;
                ShopData.Package p = id == null ? null : d.catalogue(id);
                if (p == null || !p.location.equals(loc))
                    return failure("Package " + id + " is not offered at location " + loc);
                wanted.add(p);
            }
        }
        Technician tech = d.technician(nz(str(o, "techSysID")));
        if (tech == null || !tech.location.equals(loc))
            return failure("A technician of this location must be selected");

        Member m;
        if (c == null) {
            m = ShopData.memberIn(h, str(o, "memberSysID"));
        } else if (linked != null) {
            m = linked;
            h = d.householdOf(linked);
            applyMember(m, c);
            applyAddress(h, c);
        } else {
            if (h == null)
                h = newHousehold(c);
            m = newMember(h, c);
        }
        Vehicle veh = v != null ? saveVehicle(h, m, v) : d.vehicle(str(o, "vehicleSysID"));

        if (order == null) {
            order = new Order();
            order.orderID = d.newId();
            order.location = loc;
            d.orders.add(order);
        }
        order.store_id = rq.param("store_id");
        order.orderStateID = ShopData.OPEN;
        order.customerSysID = h.customerSysID;
        order.memberSysID = m.memberSysID;
        order.vehicleSysID = veh == null ? null : veh.vehicleSysID;
        order.orderDate = empty(str(o, "orderDate")) ? LocalDate.now().toString() : str(o, "orderDate").trim();
        if (str(o, "orderComment") != null)
            order.orderComment = str(o, "orderComment");
        if (str(o, "mileageIn") != null) {
            order.mileageIn = str(o, "mileageIn");
            if (veh != null && !order.mileageIn.isEmpty())
                veh.mileage = order.mileageIn;
        }
        List<OrderPackage> kept = new ArrayList<>();
        for (int i = 0; i < wanted.size(); i++) {
            OrderPackage p = null;
            for (OrderPackage x : order.packages)
                if (x.packageSysID.equals(wanted.get(i).packageSysID))
                    p = x;
            if (p == null) {
                p = new OrderPackage();
                p.packageSysID = wanted.get(i).packageSysID;
            }
            String status = str(pk.get(i).getAsJsonObject(), "tcsInspectStatus");
            if (status != null)
                p.tcsInspectStatus = status;
            if (!kept.contains(p))
                kept.add(p);
        }
        order.packages = kept;
        addTechnician(order, tech);
        saveInspections(order, o);
        saveTires(order, o);

        JsonObject r = new JsonObject();
        JsonObject st = new JsonObject();
        st.addProperty("status", "success");
        r.add("response", st);
        r.add("customer", createdCustomerJson(h, m));
        if (v != null)
            r.add("vehicle", createdVehicleJson(veh));
        JsonObject or = new JsonObject();
        JsonObject ors = new JsonObject();
        ors.addProperty("status", "success");
        ors.addProperty("orderID", order.orderID);
        or.add("response", ors);
        JsonObject detail = new JsonObject();
        detail.addProperty("orderID", order.orderID);
        detail.add("inspections", orderJson(order).get("inspections"));
        or.add("order", detail);
        r.add("order", or);
        return Reply.ok(r);
    }

    private static void addTechnician(Order order, Technician t) {
        if (!order.technicians.contains(t.techSysID))
            order.technicians.add(t.techSysID);
    }

    /** Stores the order's inspections and links them; returns the ones submitted by this call. */
    private List<JsonObject> saveInspections(Order order, JsonObject o) {
        List<JsonObject> submitted = new ArrayList<>();
        JsonArray list = arr(o, "inspections");
        if (list == null)
            return submitted;
        for (JsonElement e : list) {
            JsonObject sent = e.getAsJsonObject().deepCopy();
            JsonObject before = d.inspections.get(nz(str(sent, "id")));
            boolean wasDraft = before == null || !"0".equals(str(before, "draft")) || "1".equals(str(before, "pre_draft"));
            if (empty(str(sent, "workOrderID")))
                sent.addProperty("workOrderID", order.orderID);
            JsonObject ic = obj(sent, "customer"), iv = obj(sent, "vehicle");
            if (ic != null && empty(str(ic, "id")) && order.memberSysID != null)
                ic.addProperty("id", order.memberSysID);
            if (iv != null && empty(str(iv, "id")) && order.vehicleSysID != null)
                iv.addProperty("id", ShopData.num(order.vehicleSysID));
            if (!sent.has("store_id") && order.store_id != null)
                sent.addProperty("store_id", ShopData.num(order.store_id));
            JsonObject saved = CherryApi.saveInspection(d, sent, rq);
            String id = str(saved, "id");
            if (!order.inspections.contains(id))
                order.inspections.add(id);
            if (wasDraft && "0".equals(str(saved, "draft")) && !"1".equals(str(saved, "pre_draft")))
                submitted.add(saved);
        }
        return submitted;
    }

    private static void saveTires(Order order, JsonObject o) {
        for (String k : new String[] {"treadDepth", "inflation", "dotNumbers", "brakes"})
            if (o.has(k))
                order.tires.add(k, o.get(k).deepCopy());
    }

    // ---- T9 update order ------------------------------------------------------------------------

    private Reply updateOrder() {
        JsonObject o = obj(rq.json(), "order");
        Order order = o == null ? null : findOrder(str(o, "orderID"), location());
        if (order == null)
            return orderFailure("Order " + (o == null ? null : str(o, "orderID")) + " not found");
        Technician tech = d.technician(nz(str(o, "techSysID")));
        if (tech == null || !tech.location.equals(order.location))
            return orderFailure("A technician of this location must be selected");
        String user = str(o, "userSysID") == null ? tech.userSysID : str(o, "userSysID");
        addTechnician(order, tech);
        JsonArray actions = arr(o, "packages");
        for (JsonElement e : actions == null ? new JsonArray() : actions)
            if (e.isJsonObject())
                applyPackageAction(order, e.getAsJsonObject(), tech.techSysID, user);
        List<JsonObject> submitted = saveInspections(order, o);
        saveTires(order, o);
        JsonObject r = new JsonObject();
        JsonObject st = new JsonObject();
        st.addProperty("status", "success");
        r.add("response", st);
        if (!submitted.isEmpty())
            r.add("inspection", submitted.get(submitted.size() - 1));
        return wrap("order", r);
    }

    private static Reply orderFailure(String message) {
        JsonObject r = new JsonObject();
        JsonObject st = new JsonObject();
        st.addProperty("status", "error");
        st.addProperty("message", message);
        r.add("response", st);
        return wrap("order", r);
    }

    /**
     * One time log per package and technician: Start sets timeStart and clears timeStop; Stop adds
     * the seconds since timeStart to timeTotal, sets timeStop and clears timeStart. A re-sent
     * action is applied once.
     */
    private static void applyPackageAction(Order order, JsonObject a, String tech, String user) {
        String id = str(a, "packageSysID"), action = nz(str(a, "action"));
        String key = id + "|" + action + "|" + str(a, "timeStart") + "|" + str(a, "timeStop") + "|" + str(a, "reason")
                + "|" + str(a, "tcsInspectStatus") + "|" + tech;
        OrderPackage p = null;
        for (OrderPackage x : order.packages)
            if (x.packageSysID.equals(id))
                p = x;
        if (p == null || !order.applied.add(key))
            return;
        if (str(a, "tcsInspectStatus") != null)
            p.tcsInspectStatus = str(a, "tcsInspectStatus");
        TimeLog log = null;
        for (TimeLog t : p.timeLog)
            if (tech.equals(t.techSysID) && user.equals(t.userSysID))
                log = t;
        if (log == null && (action.equalsIgnoreCase("Start") || action.equalsIgnoreCase("Stop"))) {
            log = new TimeLog();
            log.techSysID = tech;
            log.userSysID = user;
            p.timeLog.add(log);
        }
        if (action.equalsIgnoreCase("Start")) {
            log.timeStart = str(a, "timeStart");
            log.timeStop = null;
            if (p.packageStatus == null || p.packageStatus.equalsIgnoreCase("Pending"))
                p.packageStatus = "In Progress";
        } else if (action.equalsIgnoreCase("Stop")) {
            String stop = str(a, "timeStop");
            if (log.timeStart != null) {
                long seconds = (parseTime(stop) - parseTime(log.timeStart)) / 1000;
                log.timeTotal = String.valueOf(ShopData.num(log.timeTotal) + Math.max(0, seconds));
            }
            log.timeStop = stop;
            log.timeStart = null;
            String reason = str(a, "reason");
            if ("Completed".equalsIgnoreCase(reason))
                p.packageStatus = "Completed";
            else if (reason != null)
                p.stopReason = reason;
        }
    }

    /** Milliseconds of a naive local time. */
    private static long parseTime(String s) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(s).getTime();
        } catch (ParseException e) {
            throw new IllegalArgumentException(e);
        }
    }

    // ---- T10 customer update, T11 vehicle update ------------------------------------------------

    private static Reply updateFailure(String message) {
        JsonObject r = new JsonObject();
        r.addProperty("response", "error");
        r.addProperty("message", message);
        return Reply.ok(r);
    }

    private Reply updateCustomer() {
        JsonObject b = rq.json();
        Household h = d.household(nz(str(b, "customerSysID")));
        if (h == null)
            return updateFailure("Customer " + str(b, "customerSysID") + " not found");
        JsonArray contacts = arr(b, "contacts");
        JsonObject c = contacts != null && contacts.size() > 0 && contacts.get(0).isJsonObject()
                ? contacts.get(0).getAsJsonObject() : new JsonObject();
        Member m = ShopData.memberIn(h, str(c, "memberSysID"));
        JsonArray types = arr(c, "contactTypes");
        if (types == null)
            types = new JsonArray();
        if (c.has("lastName") && empty(str(c, "lastName")))
            return updateFailure("The last name cannot be empty");
        for (JsonElement e : types) {
            JsonObject t = e.getAsJsonObject();
            if ("email".equalsIgnoreCase(str(t, "contactType")) && !empty(str(t, "contactData"))
                    && !str(t, "contactData").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
                return updateFailure("Invalid e-mail address " + str(t, "contactData"));
        }
        if (str(c, "lastName") != null) m.lastName = str(c, "lastName").trim();
        if (str(c, "firstName") != null) m.firstName = str(c, "firstName").trim();
        for (JsonElement e : types) {
            JsonObject t = e.getAsJsonObject();
            String type = nz(str(t, "contactType"));
            if (type.equalsIgnoreCase("email")) {
                setEmail(m, nz(str(t, "contactData")), str(t, "contactID"));
            } else if (type.equalsIgnoreCase("phone")) {
                setPhone(m, nz(str(t, "contactData")), str(t, "contactID"));
                if (str(t, "phoneType") != null) m.phoneType = str(t, "phoneType");
                if (str(t, "phoneSMS") != null) m.phoneSMS = str(t, "phoneSMS");
            }
        }
        JsonObject a = obj(b, "address_primary");
        if (a != null)
            applyAddress(h, a);
        return success("customer", customerInfoJson(h, m));
    }

    private Reply updateVehicle() {
        JsonObject b = rq.json();
        JsonObject v = obj(b, "vehicle");
        if (v == null)
            return updateFailure("The vehicle is missing");
        Order order = findOrder(str(obj(b, "order"), "orderID"), null);
        String id = !empty(str(b, "vehicleSysID")) ? str(b, "vehicleSysID") : str(v, "vehicleSysID");
        if (empty(id) && order != null)
            id = order.vehicleSysID;
        Vehicle veh = d.vehicle(id);
        if (veh == null) {
            String cs = !empty(str(b, "customerSysID")) ? str(b, "customerSysID") : order == null ? null : order.customerSysID;
            Household h = d.household(nz(cs));
            if (h == null)
                return updateFailure("Vehicle " + id + " not found");
            Member owner = order == null ? h.members.get(0) : ShopData.memberIn(h, order.memberSysID);
            veh = saveVehicle(h, owner, v);
        }
        applyVehicle(veh, v);
        if (order != null) {
            order.vehicleSysID = veh.vehicleSysID;
            if (!empty(str(v, "mileage")))
                order.mileageIn = str(v, "mileage").trim();
        }
        return success("vehicleSysID", new JsonPrimitive(veh.vehicleSysID));
    }

    // ---- T12-T14 Epicor vehicle data ------------------------------------------------------------

    private Reply epicorInfo() {
        String vin = nz(str(rq.json(), "vin")).trim().toUpperCase();
        Epicor e = vin.isEmpty() ? null : d.epicor(vin);
        JsonObject r = new JsonObject();
        if (e == null) {
            r.addProperty("error", vin.isEmpty() ? "The order has no VIN" : "No vehicle information for VIN " + vin);
            return wrap("response", r);
        }
        JsonObject info = d.epicorAnswers.containsKey(vin) ? d.epicorAnswers.get(vin).deepCopy() : e.info.deepCopy();
        info.addProperty("vin", vin);
        info.addProperty("enable_vehicle_specs", allAnswered(info) && !e.specs.isEmpty());
        return wrap("response", info);
    }

    private static boolean allAnswered(JsonObject info) {
        JsonArray service = arr(info, "service_interval_conditions"), spec = arr(info, "vehicle_spec_conditions");
        for (JsonElement q : service == null ? new JsonArray() : service) {
            JsonObject o = q.getAsJsonObject();
            if (!"true".equals(str(o, "answered")) && str(o, "answer") == null)
                return false;
        }
        for (JsonElement q : spec == null ? new JsonArray() : spec) {
            JsonArray answers = arr(q.getAsJsonObject(), "answers");
            if (answers == null || answers.size() == 0)
                return false;
        }
        return true;
    }

    private Reply epicorAnswers() {
        JsonObject b = rq.json().deepCopy();
        String vin = nz(str(b, "vin")).trim().toUpperCase();
        Epicor e = vin.isEmpty() ? null : d.epicor(vin);
        JsonObject r = new JsonObject();
        if (e == null) {
            r.addProperty("enable_vehicle_specs", false);
            r.addProperty("error", "No vehicle information for VIN " + vin);
            return Reply.ok(r);
        }
        b.remove("store_id");
        boolean enabled = allAnswered(b) && !e.specs.isEmpty();
        b.addProperty("enable_vehicle_specs", enabled);
        d.epicorAnswers.put(vin, b);
        r.addProperty("enable_vehicle_specs", enabled);
        return Reply.ok(r);
    }

    /** The specs of the VIN; a spec tied to an option appears only once that option is answered. */
    private Reply vehicleSpecs(String vin) {
        Epicor e = d.epicor(vin.trim());
        JsonArray list = new JsonArray();
        if (e == null)
            return Reply.ok(list);
        List<String> chosen = new ArrayList<>();
        JsonObject answers = d.epicorAnswers.get(e.vin.toUpperCase());
        JsonArray spec = arr(answers, "vehicle_spec_conditions");
        for (JsonElement q : spec == null ? new JsonArray() : spec) {
            JsonArray a = arr(q.getAsJsonObject(), "answers");
            for (JsonElement x : a == null ? new JsonArray() : a)
                if (x.isJsonObject() && str(x.getAsJsonObject(), "text") != null)
                    chosen.add(str(x.getAsJsonObject(), "text"));
        }
        for (JsonObject s : e.specs) {
            String only = str(s, "applies_to");
            if (only == null || chosen.contains(only))
                list.add(s);
        }
        return Reply.ok(list);
    }
}
