package Utils;

public class Constants {
    /** The key of the VIN in the vehicle look-up reply. */
    public static final String VIN = "VIN";
}
