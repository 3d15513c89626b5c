/*
 * Holds one line of a package as plain text: prices, quantities, part and catalogue identifiers,
 * descriptions, and the technician and salesman tied to the line. Every field is a String with a
 * getter and a setter. Each accessor only stores or returns its own field, so no value is derived
 * from another and any field never set stays null. Numeric-looking values such as qty, unitPrice
 * or extPrice come back exactly as stored, and callers must parse them before doing arithmetic.
 */
package cherry.android.com.cherry.tcs.Models;

public class TCSPackageItem {
    /**
     * Price stays as text, so a value like "12.50" is returned unchanged, with no rounding or
     * currency handling in this class.
     */
    private String unitPrice;
    private String techName1;
    private String salesmanSysID;
    private String extDiscount;
    private String salemsmanName;
    /**
     * Nothing here recomputes extPrice from unitPrice and qty, so a caller that changes one must
     * also set the others it depends on.
     */
    private String extPrice;
    private String comment;
    private String techName2;
    private String techSysID1;
    /**
     * Stored separately from qty; no check keeps qty within qtyAvailable.
     */
    private String qtyAvailable;
    private String qty;
    private String universalSKU;
    private String lineTypeDesc;
    private String manfPartNo;
    private String manfSubName;
    private String lineSubtypeDesc;
    private String lineSysID;
    private String desc;
    private String unitFET;
    /**
     * Being a String, comparing sortID values directly orders them by character, so "10" sorts
     * before "9" unless the caller parses them first.
     */
    private String sortID;
    private String manfName;
    private String upcCode;

    public String getSortID() {
        return sortID;
    }
    public void setSortID(String sortID) {
        this.sortID = sortID;
    }

    public String getLineSysID() {return lineSysID;}
    public void setLineSysID(String lineSysID) { this.lineSysID = lineSysID; }

    public String getLineTypeDesc() {
        return lineTypeDesc;
    }
    public void setLineTypeDesc(String lineTypeDesc) {
        this.lineTypeDesc = lineTypeDesc;
    }

    public String getLineSubtypeDesc() {
        return lineSubtypeDesc;
    }
    public void setLineSubtypeDesc(String lineSubtypeDesc) {
        this.lineSubtypeDesc = lineSubtypeDesc;
    }

    public String getQty() {
        return qty;
    }
    public void setQty(String qty) {
        this.qty = qty;
    }

    public String getDesc() {
        return desc;
    }
    /**
     * The setter for desc is named setDes, not setDesc, and code that sets the description must
     * call it by that name.
     */
    public void setDes(String desc) {
        this.desc = desc;
    }

    public String getQtyAvailable() {
        return qtyAvailable;
    }
    public void setQtyAvailable(String qtyAvailable) {
        this.qtyAvailable = qtyAvailable;
    }

    public String getUniversalSKU() {
        return universalSKU;
    }
    public void setUniversalSKU(String universalSKU) {
        this.universalSKU = universalSKU;
    }

    public String getManfName() {
        return manfName;
    }
    public void setManfName(String manfName) {
        this.manfName = manfName;
    }

    public String getManfSubName() {
        return manfSubName;
    }
    public void setManfSubName(String manfSubName) {
        this.manfSubName = manfSubName;
    }

    public String getManfPartNo() {
        return manfPartNo;
    }
    public void setManfPartNo(String manfPartNo) {
        this.manfPartNo = manfPartNo;
    }

    public String getUnitPrice() {return unitPrice;}
    public void setUnitPrice(String unitPrice) { this.unitPrice = unitPrice; }

    public String getUnitFET() {return unitFET;}
    public void setUnitFET(String unitFET) { this.unitFET = unitFET; }

    public String getExtPrice() {return extPrice;}
    public void setExtPrice(String extPrice) {this.extPrice = extPrice;}

    public String getExtDiscount(){return extDiscount;}
    public void setExtDiscount(String extDiscount){this.extDiscount = extDiscount;}

    /**
     * Only the first technician has an ID field; the second technician is held by name alone in
     * techName2.
     */
    public String getTechSysID1() {
        return techSysID1;
    }
    public void setTechSysID1(String techSysID1) {
        this.techSysID1 = techSysID1;
    }

    public String getTechName1() {
        return techName1;
    }
    public void setTechName1(String techName1) {
        this.techName1 = techName1;
    }

    public String getTechName2() {
        return techName2;
    }
    public void setTechName2(String techName2) {
        this.techName2 = techName2;
    }

    public String getSalesmanSysID() {
        return salesmanSysID;
    }
    public void setSalesmanSysID(String salesmanSysID) {
        this.salesmanSysID = salesmanSysID;
    }

    /**
     * Getter and setter use the field's own spelling, salemsmanName, and callers must use that
     * exact name.
     */
    public String getSalemsmanName() {
        return salemsmanName;
    }
    public void setSalemsmanName(String salemsmanName) {
        this.salemsmanName = salemsmanName;
    }

    public String getComment() {
        return comment;
    }
    public void setComment(String comment) {
        this.comment = comment;
    }
}
