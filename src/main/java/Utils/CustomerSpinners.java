package Utils;

public class CustomerSpinners {
    /** The country id of the United States, as in Vehicle.country. */
    public static final String USA = "USA";
}
