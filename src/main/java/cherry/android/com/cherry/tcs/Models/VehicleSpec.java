/*
 * Describes one vehicle specification entry: a numeric id, several descriptions, a part number, a
 * years text, a manufacturer line code and a vehicle spec ID. Gson's SerializedName annotations
 * map the snake_case keys generic_description, extended_description, part_number, mfr_line_code
 * and vehicle_spec_id onto the camelCase fields. Fields without an annotation, namely id,
 * description, comment and years, are matched by their own names.
 */
package cherry.android.com.cherry.tcs.Models;

import com.google.gson.annotations.SerializedName;

public class VehicleSpec {
    /**
     * An int, so if Gson finds no id key it keeps the Java default of 0 rather than null.
     */
    private int id;

    private String description;

    /**
     * Gson reads and writes this field under the key generic_description; renaming the Java field
     * alone does not change the key.
     */
    @SerializedName("generic_description")
    private String genericDescription;

    @SerializedName("extended_description")
    private String extendedDescription;

    private String comment;

    @SerializedName("part_number")
    private String partNumber;

    /**
     * Held as one string, so a year range is not split or validated here.
     */
    private String years;

    @SerializedName("mfr_line_code")
    private String mfrLineCode;

    /**
     * A String separate from the int id; the two are set independently and no check links them.
     */
    @SerializedName("vehicle_spec_id")
    private String vehicleSpecId;

    public int getId() {
        return id;
    }
    public void setId(int id) {
        this.id = id;
    }

    public String getDescription() {
        return description;
    }
    public void setDescription(String description) {
        this.description = description;
    }

    public String getGenericDescription() {
        return genericDescription;
    }
    public void setGenericDescription(String genericDescription) {
        this.genericDescription = genericDescription;
    }

    public String getExtendedDescription() {
        return extendedDescription;
    }
    public void setExtendedDescription(String extendedDescription) { this.extendedDescription = extendedDescription; }

    public String getComment() {
        return comment;
    }
    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getPartNumber() {
        return partNumber;
    }
    public void setPartNumber(String partNumber) {
        this.partNumber = partNumber;
    }

    public String getYears() {
        return years;
    }
    public void setYears(String years) {
        this.years = years;
    }

    public String getMfrLineCode() {
        return mfrLineCode;
    }
    public void setMfrLineCode(String mfrLineCode) {
        this.mfrLineCode = mfrLineCode;
    }

    public String getVehicleSpecId() { return vehicleSpecId; }
    public void setVehicleSpecId(String vehicleSpecId) { this.vehicleSpecId = vehicleSpecId; }
}
