package Networking;

import android.app.Activity;

/**
 * Vehicle look-ups on the inspection server. A found vehicle replies 12 (by license) or 28 (by
 * VIN) with the vehicle JSON; an unknown one replies 11; any other failure 0.
 */
public class CustomerNetworking extends Networking {

    public CustomerNetworking(Activity activity) {
        super(activity);
    }

    public void getVehicleByLicense(String token, String license, String state) {
        request("GET", "vehicles/search?license=" + encode(license) + "&state=" + encode(state), token, null, found(12));
    }

    public void getVehicleByVin(String token, String vin) {
        request("GET", "vehicles/search?vin=" + encode(vin), token, null, found(28));
    }

    private static ReplyCode found(int foundCode) {
        return reply -> {
            if (!reply.isSuccess()) return reply.code == 404 ? 11 : 0;
            // An empty list or an "errors" key means nothing matched.
            String body = reply.body;
            return body == null || body.trim().equals("[]") || body.contains("\"errors\":") ? 11 : foundCode;
        };
    }
}
