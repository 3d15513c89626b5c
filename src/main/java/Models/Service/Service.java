package Models.Service;

import Models.InspectionViewModels.InspectionButtonImage;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * One service of a procedure: id, name, icon, type (1 general, 3 front lights, 4 back lights,
 * 5 brakes, 6 tires), status (item_type "ok", "rec", "att" or "na"; null while not done),
 * quantity, chosen and preset comments, photo or video, brake and tire measurements, and the
 * map-compliance value per status. Gson reads every type other than 1, 5 and 6 as a LightService.
 */
@JsonAdapter(Service.ByTypeFactory.class)
public class Service {

    private String service_id;
    private String name;
    private int type;
    private String icon;
    private List<ServiceComment> comments;
    private String item_type;
    private String qty;
    private String chosen_comment;
    private String photo;
    private ArrayList<ServiceAux.BrakeMeasurement> brakes;
    private ArrayList<ServiceAux.TireMeasurement> tires;
    private HashMap<String, Integer> map;

    /** The row's camera button, recoloured when media arrives. */
    public transient InspectionButtonImage camera_button;

    static boolean isLightType(int type) {
        return type != 1 && type != 5 && type != 6;
    }

    public String getService_id() {
        return service_id;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public String getIcon() {
        return icon;
    }

    /**
     * The icon sent with an inspection is the service's photo, so it is kept as the photo too.
     */
    public void setIcon(String icon) {
        this.icon = icon;
        this.photo = icon;
    }

    public List<ServiceComment> getComments() {
        if (comments == null) {
            comments = new ArrayList<>();
        }
        return comments;
    }

    public String getItemType() {
        return item_type;
    }

    public void setItemType(String itemType) {
        this.item_type = itemType;
    }

    public String getQty() {
        return qty;
    }

    public void setQty(String qty) {
        this.qty = qty;
    }

    public String getChosenComment() {
        return chosen_comment;
    }

    public void setChosenComment(String chosenComment) {
        this.chosen_comment = chosenComment;
    }

    /**
     * The picture or video: a data URI, or the server's URL.
     */
    public String getPhoto() {
        return photo;
    }

    public ArrayList<ServiceAux.BrakeMeasurement> getBrakes() {
        if (brakes == null) {
            brakes = new ArrayList<>();
        }
        return brakes;
    }

    public ArrayList<ServiceAux.TireMeasurement> getTires() {
        if (tires == null) {
            tires = new ArrayList<>();
        }
        return tires;
    }

    /**
     * The map-compliance value saved for a status, or null.
     */
    public Integer getMap(String status) {
        return map == null ? null : map.get(status);
    }

    public int getMapValueNumber(String status) {
        Integer value = getMap(status);
        return value == null ? 0 : value;
    }

    public void saveMap(String status, int value) {
        if (map == null) {
            map = new HashMap<>();
        }
        map.put(status, value);
    }

    /**
     * Keeps the picture or video of a media result; other results leave the photo as it was.
     */
    public void mediaServiceResult(int requestCode, int resultCode, Intent data, Activity activity) {
        String media = ServiceAux.mediaFromResult(resultCode, data, activity);
        if (media != null) {
            photo = media;
        }
    }

    /**
     * True when the service holds media taken on this device (not a server URL).
     */
    public boolean hasLocalMedia() {
        return photo != null && !photo.startsWith("http");
    }

    /**
     * Reads a service as a LightService or a Service by its "type", and writes each by its own
     * class.
     */
    public static class ByTypeFactory implements TypeAdapterFactory {

        @SuppressWarnings("unchecked")
        @Override
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> typeToken) {
            final TypeAdapter<Service> plain = gson.getDelegateAdapter(this, TypeToken.get(Service.class));
            final TypeAdapter<LightService> light = gson.getAdapter(LightService.class);
            final TypeAdapter<JsonElement> elements = gson.getAdapter(JsonElement.class);

            return (TypeAdapter<T>) new TypeAdapter<Service>() {
                @Override
                public void write(JsonWriter out, Service value) throws IOException {
                    if (value instanceof LightService) {
                        light.write(out, (LightService) value);
                    } else {
                        plain.write(out, value);
                    }
                }

                @Override
                public Service read(JsonReader in) throws IOException {
                    JsonElement element = elements.read(in);
                    if (!element.isJsonObject()) {
                        return plain.fromJsonTree(element);
                    }
                    JsonObject object = element.getAsJsonObject();
                    int type = object.has("type") && !object.get("type").isJsonNull() ? object.get("type").getAsInt() : 0;
                    return isLightType(type) ? light.fromJsonTree(element) : plain.fromJsonTree(element);
                }
            };
        }
    }
}
