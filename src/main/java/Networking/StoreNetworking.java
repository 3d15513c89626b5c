package Networking;

import Utils.CherryAPI;

import android.app.Activity;

/**
 * The stores, a store's procedures and a procedure's services. Any failure replies 0.
 */
public class StoreNetworking extends Networking {

    public StoreNetworking(Activity activity) {
        super(activity);
    }

    /** Replies 7 with a JSON array of stores. */
    public void getStores(String token) {
        request("GET", "stores", token, null, successOrFailure(7));
    }

    /** Replies 8 with a JSON array of the store's procedures. */
    public void getProcedures(String token, String storeId) {
        request("GET", CherryAPI.PROCEDURES + "?store_id=" + encode(storeId), token, null, successOrFailure(8));
    }

    /** Replies 9 with the procedure and its services. */
    public void getProcedureServices(String token, String procedureId, String storeId) {
        request("GET", CherryAPI.PROCEDURES + "/" + encode(procedureId) + "?store_id=" + encode(storeId), token, null,
                successOrFailure(9));
    }

    private static ReplyCode successOrFailure(int successCode) {
        return reply -> reply.isSuccess() ? successCode : 0;
    }
}
