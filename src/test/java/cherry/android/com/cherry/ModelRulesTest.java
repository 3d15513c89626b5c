/*
 * Tests the model classes without a server, under the Robolectric runner so that Activity, Button
 * and toast calls work. They cover store procedure loading, user store merging, merging and
 * copying procedure services, the inspection JSON, light saving per status, vehicle description
 * parsing and state names. The SERVICES fixture feeds both the procedure merge and the inspection
 * JSON tests, which rely on its four services by index.
 */
package cherry.android.com.cherry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.widget.Button;

import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;

import CherryException.ProcedureException;
import Models.Inspection;
import Models.Procedure;
import Models.StateClass;
import Models.Store;
import Models.User;
import Models.Service.Light;
import Models.Service.LightService;
import Models.Service.Service;
import Utils.Utilities;
import cherry.android.com.cherry.tcs.Models.TCSVehicle;

/** Rules of the models. */
@RunWith(RobolectricTestRunner.class)
public class ModelRulesTest {

    /**
     * Four services of types 1, 3, 5 and 6; the type 3 entry is expected to become a LightService,
     * and the type 5 and 6 entries to carry brakes and tires in the JSON.
     */
    private static final String SERVICES = "{\"id\":2,\"name\":\"Full\",\"services\":["
            + "{\"service_id\":\"11\",\"type\":1},{\"service_id\":\"13\",\"type\":3},"
            + "{\"service_id\":\"16\",\"type\":5},{\"service_id\":\"17\",\"type\":6}]}";

    private static Procedure procedure(String json) {
        return new Gson().fromJson(json, Procedure.class);
    }

    @Test
    public void storesAndTheirProcedures() throws Exception {
        Store store = new Gson().fromJson("{\"id\":\"1\",\"name\":\"Provo Main\"}", Store.class);
        // Of the two procedures, only the one with pre_check true is returned as the pre-check
        // procedure.
        store.loadProceduresFromString("[{\"id\":1,\"name\":\"Pre\",\"pre_check\":true},{\"id\":2,\"name\":\"Full\"}]");
        assertEquals("1", store.getPreCheckProcedure().getId());
        // A non-array and a JSON null both throw ProcedureException and leave the two loaded
        // procedures in place.
        for (String bad : new String[]{"{\"id\":1}", "null"}) {
            try {
                store.loadProceduresFromString(bad);
                fail("accepted " + bad);
            } catch (ProcedureException expected) {
                assertEquals(2, store.getProcedures().size());
            }
        }
        // A reload with no pre_check entry clears the pre-check procedure.
        store.loadProceduresFromString("[{\"id\":2,\"name\":\"Full\"}]");
        assertNull(store.getPreCheckProcedure());

        // A new stores reply keeps the procedures already loaded and the selected store.
        User user = new Gson().fromJson("{\"stores\":[{\"id\":\"1\"},{\"id\":\"2\"}]}", User.class);
        user.getUserStore().set(1, store);
        user.setSelectedStore(1);
        // The reply lists three stores in a new order; afterwards the selected store has the
        // reply's name for id 1 and still the one procedure loaded earlier.
        user.setStores(new JSONArray("[{\"id\":\"3\"},{\"id\":\"1\",\"name\":\"Provo\"},{\"id\":\"2\"}]"));
        assertEquals("Provo", user.getSelectedStore().getName());
        assertEquals(1, user.getSelectedStore().getProcedures().size());
    }

    @Test
    public void proceduresServicesLoadMergeAndComplete() {
        // A plain activity supplies the context that addMissingServices and loadServicesFromString
        // use for their toasts.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Procedure held = procedure("{\"id\":2,\"services\":[{\"service_id\":\"11\",\"type\":1}]}");
        List<Service> list = held.getServices();
        held.getServices().get(0).setItemType("att");

        // Merging adds the three services that held lacks and keeps service 11 with its att
        // status.
        held.addMissingServices(SERVICES, activity);
        assertEquals(4, held.getServices().size());
        assertEquals("att", held.getServices().get(0).getItemType());
        // A procedure counts as not done while any service lacks a status, and an empty procedure
        // is not done either.
        assertFalse(held.get_HaveServiceDone());
        // Malformed JSON shows a toast and leaves the four services as they were.
        held.addMissingServices("{oops", activity);
        assertEquals("Unable to get the procedure services.", ShadowToast.getTextOfLatestToast());
        assertEquals(4, held.getServices().size());
        for (Service service : held.getServices()) {
            service.setItemType("ok");
        }
        assertTrue(held.get_HaveServiceDone());
        assertFalse(new Procedure().get_HaveServiceDone());

        // Loading replaces the content of the existing list rather than the list object, so the
        // reference taken earlier sees the new service 12.
        held.loadServicesFromString("{\"services\":[{\"service_id\":\"12\",\"type\":1}]}", activity);
        assertSame(list, held.getServices());
        assertEquals("12", list.get(0).getService_id());

        // Two inspections of one procedure keep their own services.
        Inspection first = new Inspection(held);
        Inspection second = new Inspection(held);
        first.getCustomer().getProcedure().getServices().get(0).setItemType("rec");
        assertNull(second.getCustomer().getProcedure().getServices().get(0).getItemType());
        assertNull(list.get(0).getItemType());
    }

    @Test
    public void inspectionJsonCarriesStatusQuantityMapAndMeasurements() throws Exception {
        // A current user with store id 4 is set first, since the inspection JSON is expected to
        // take store_id 4 from it.
        AppController.setCurrentUser(new Gson().fromJson("{\"stores\":[{\"id\":\"4\"}]}", User.class), RuntimeEnvironment.getApplication());
        Inspection inspection = new Inspection(procedure(SERVICES));
        List<Service> services = inspection.getCustomer().getProcedure().getServices();
        assertTrue(services.get(1) instanceof LightService);
        assertFalse(services.get(2) instanceof LightService);
        services.get(0).setItemType("rec");
        // Quantities: padded 3 is sent as 3, while negative -2 and non-numeric abc are both sent
        // as 0.
        services.get(0).setQty(" 3 ");
        // The map is saved under ok, so service 0, whose status is rec, has map number 0 for rec
        // and sends no map, while service 1, status ok, sends map 5.
        services.get(0).saveMap("ok", 2);
        services.get(1).setItemType("ok");
        services.get(1).saveMap("ok", 5);
        services.get(2).setQty("-2");
        services.get(3).setQty("abc");
        assertEquals(0, services.get(0).getMapValueNumber("rec"));

        JSONObject json = inspection.jsonForInspection(RuntimeEnvironment.getApplication());
        assertEquals(4, json.getInt("store_id"));
        JSONArray sent = json.getJSONArray("inspections_services_attributes");
        // Status rec is sent as 1 and an unset status as 0.
        assertEquals(1, sent.getJSONObject(0).getInt("status"));
        assertEquals(3, sent.getJSONObject(0).getInt("qty"));
        assertFalse(sent.getJSONObject(0).has("map"));
        assertEquals(5, sent.getJSONObject(1).getInt("map"));
        assertTrue(sent.getJSONObject(1).has("lights"));
        assertEquals(0, sent.getJSONObject(2).getInt("status"));
        assertEquals(0, sent.getJSONObject(2).getInt("qty"));
        assertTrue(sent.getJSONObject(2).has("brakes"));
        assertEquals(0, sent.getJSONObject(3).getInt("qty"));
        assertTrue(sent.getJSONObject(3).has("tires"));
    }

    @Test
    public void lightsAreSavedPerStatus() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        HashMap<Integer, Light> lights = new HashMap<>();
        for (int i = 0; i < 3; i++) {
            // Three lights with ids 120, 121 and 122, each bound to a real Button so that onPress
            // has a view to change.
            Light light = new Light("12" + i, activity);
            light.setButton(new Button(activity));
            lights.put(i, light);
        }
        // Light 0 is pressed once and light 2 twice; the second press marks light 2 for
        // destruction, so only light 0 is saved under att.
        lights.get(0).onPress(activity);
        lights.get(2).onPress(activity);
        lights.get(2).onPress(activity);
        assertTrue(lights.get(2).get_destroy());

        LightService service = new LightService();
        service.saveLights(lights, "att");
        // Saving an empty map under ok gives an empty ok list and leaves att as it was.
        service.saveLights(new HashMap<>(), "ok");
        assertEquals(1, service.getLights().get("att").size());
        assertEquals("120", service.getLights().get("att").get(0).getService_id());
        assertEquals(0, service.getLights().get("ok").size());
        lights.get(1).onPress(activity);
        // Saving again after pressing light 1 gives two att lights, so the att list is replaced,
        // not appended to, which would give three.
        service.saveLights(lights, "att");
        assertEquals(2, service.getLights().get("att").size());
    }

    @Test
    public void tcsVehicleDescriptionAndCherryVehicle() {
        TCSVehicle vehicle = new TCSVehicle();
        // The first word becomes the year, the second the make and the rest the model.
        vehicle.yearMakeModelFromDesc("2015 Ford F-150 XL");
        assertEquals("2015|Ford|F-150 XL", vehicle.getYear() + "|" + vehicle.getMake() + "|" + vehicle.getModel());
        // A blank description changes nothing: the make from the previous parse stays.
        vehicle.yearMakeModelFromDesc("  ");
        assertEquals("Ford", vehicle.getMake());
        // Without a leading year the year becomes null and the two words fill make and model.
        vehicle.yearMakeModelFromDesc("Honda Accord");
        assertEquals("null|Honda|Accord", vehicle.getYear() + "|" + vehicle.getMake() + "|" + vehicle.getModel());

        // The null year carries over to the converted vehicle.
        assertNull(vehicle.toCherryVehicle().getYear());
    }

    @Test
    public void stateNamesStartWithTheirCode() {
        // The code is trimmed and upper-cased before lookup, and the full name is the code, a dash
        // and the state name.
        assertEquals("UT - Utah", StateClass.GetFullStateName("USA", " ut "));
        // Index 0 gives the part before the separator and index 1 the part after it; a bare code
        // comes back unchanged for index 0.
        assertEquals("UT", Utilities.getNameFromState(StateClass.GetFullStateName("USA", "UT"), 0));
        assertEquals("Utah", Utilities.getNameFromState("UT - Utah", 1));
        assertEquals("UT", Utilities.getNameFromState("UT", 0));
        // An unknown code comes back as it came, and none as nothing.
        assertEquals("XX", StateClass.GetFullStateName("USA", "XX"));
        assertEquals("", StateClass.GetFullStateName("USA", null));
    }
}
