package Models;

import CherryException.ProcedureException;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * A store: id, TCS location id, name, product code, map-compliance flag, and its procedures
 * (loaded from the procedures reply) with a selected one.
 */
public class Store {

    private String id;
    private String name;
    private String location;
    private String product;
    private boolean map_compliance;
    ArrayList<Procedure> procedures = new ArrayList<>();
    private transient int selectedProcedure;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getLocation() {
        return location;
    }

    public String getProduct() {
        return product;
    }

    public boolean isMapCompliance() {
        return map_compliance;
    }

    public List<Procedure> getProcedures() {
        if (procedures == null) {
            procedures = new ArrayList<>();
        }
        return procedures;
    }

    /**
     * The procedure flagged pre_check, or null when the store has none.
     */
    public Procedure getPreCheckProcedure() {
        for (Procedure procedure : getProcedures()) {
            if (procedure.isPreCheck()) {
                return procedure;
            }
        }
        return null;
    }

    /**
     * The selected procedure, or null when the index is outside the list.
     */
    public Procedure getSelectedProcedure() {
        if (selectedProcedure < 0 || selectedProcedure >= getProcedures().size()) {
            return null;
        }
        return procedures.get(selectedProcedure);
    }

    public void setSelectedProcedure(int index) {
        selectedProcedure = index;
    }

    /**
     * Replaces the procedures with the JSON array of a procedures reply.
     */
    public void loadProceduresFromString(String json) throws ProcedureException {
        List<Procedure> loaded;
        try {
            loaded = new Gson().fromJson(json, new TypeToken<List<Procedure>>() {
            }.getType());
        } catch (JsonParseException | IllegalStateException e) {
            throw new ProcedureException("Unable to read the procedures: " + e.getMessage());
        }
        if (loaded == null) {
            throw new ProcedureException("No procedures in the reply");
        }
        procedures = new ArrayList<>(loaded);
        selectedProcedure = 0;
    }
}
