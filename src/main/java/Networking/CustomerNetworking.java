package Networking;

import android.app.Activity;

/**
 * Vehicle look-ups on the inspection server. A found vehicle replies 12 (by license) or 28 (by
 * VIN) with the vehicle JSON; an unknown one replies 11; any other failure 0.
 */
public class CustomerNetworking extends Networking_2 {

    public CustomerNetworking(Activity activity) {
        super(activity);
    }

    public void getVehicleByLicense(String token, String license, String state) {
        request("GET", "vehicles/search?license=" + encode(license) + "&state=" + encode(state), token, null, found(12));
    }

    public void getVehicleByVin(String token, String vin) {
        request("GET", "vehicles/search?vin=" + encode(vin), token, null, found(28));
    }

    private static ReplyCode found(final int foundCode) {
        return new ReplyCode() {
            @Override
            public int of(int httpCode, String body) {
                if (isSuccess(httpCode)) {
                    // An empty list or an "errors" key means nothing matched.
                    boolean none = body == null || body.trim().equals("[]") || body.contains("\"errors\":");
                    return none ? 11 : foundCode;
                }
                return httpCode == 404 ? 11 : 0;
            }
        };
    }
}
