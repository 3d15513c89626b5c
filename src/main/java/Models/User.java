package Models;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * The logged-in user, from the login reply: token, admin flag, logo URL and stores, with the
 * selected store's index (the store spinner's position).
 */
public class User {

    private int id;
    private String email;
    private String name;
    private String auth_token;
    private boolean admin;
    private String logo;
    private ArrayList<Store> stores = new ArrayList<>();
    private int selectedStore;

    public User() {
    }

    /**
     * The user of a login reply, with the first store selected.
     */
    public User(String loginJson, Context context) {
        stringToUser(loginJson);
    }

    /**
     * Takes every field from the user JSON and selects the first store.
     */
    public void stringToUser(String json) {
        User parsed = new Gson().fromJson(json, User.class);
        id = parsed.id;
        email = parsed.email;
        name = parsed.name;
        auth_token = parsed.auth_token;
        admin = parsed.admin;
        logo = parsed.logo;
        stores = parsed.stores == null ? new ArrayList<Store>() : parsed.stores;
        selectedStore = 0;
    }

    public String getAuth_token() {
        return auth_token;
    }

    public boolean isAdmin() {
        return admin;
    }

    public String getLogo() {
        return logo;
    }

    public ArrayList<Store> getUserStore() {
        if (stores == null) {
            stores = new ArrayList<>();
        }
        return stores;
    }

    /**
     * The selected store, or null when the index is outside the list.
     */
    public Store getSelectedStore() {
        if (selectedStore < 0 || selectedStore >= getUserStore().size()) {
            return null;
        }
        return stores.get(selectedStore);
    }

    public void setSelectedStore(int index) {
        selectedStore = index;
    }

    /**
     * Replaces the stores with a stores reply. A store that was held before keeps its loaded
     * procedures, and the selected store stays selected when it is still in the list.
     */
    public void setStores(JSONArray storesArray) {
        List<Store> replacement = new Gson().fromJson(storesArray.toString(), new TypeToken<List<Store>>() {
        }.getType());
        Store selected = getSelectedStore();
        int newSelection = 0;
        for (int i = 0; i < replacement.size(); i++) {
            Store store = replacement.get(i);
            for (Store old : getUserStore()) {
                if (old.getId() != null && old.getId().equals(store.getId())) {
                    store.procedures = old.procedures;
                }
            }
            if (selected != null && selected.getId() != null && selected.getId().equals(store.getId())) {
                newSelection = i;
            }
        }
        stores = new ArrayList<>(replacement);
        selectedStore = newSelection;
    }
}
