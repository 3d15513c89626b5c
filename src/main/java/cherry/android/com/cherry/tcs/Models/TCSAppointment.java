/*
 * Holds one appointment's order, customer and vehicle data as flat strings and numbers, and builds
 * TCSCustomer, TCSVehicle and TCSOrder objects from it on demand. getOrder calls getVehicle and
 * getCustomer, and each of them creates a new object on every call, so changes made to the
 * returned objects do not flow back here. Ordering goes by order ID alone, while isSame also
 * requires the same appointment date and time.
 */
package cherry.android.com.cherry.tcs.Models;

public class TCSAppointment implements Comparable<TCSAppointment> {
    private String orderID;
    private String orderDate;
    private String customerName;
    private String vehiclePlate;
    private String vehicleDesc;
    private String vehicleSysID;
    private String vehicleYear;
    private String vehicleMake;
    private String vehicleModel;
    private String vehicleOption;
    private String vehicleVIN;
    private String customerSysID;
    private String phone;
    private String email;
    private String appointmentDate;
    private String appointmentTime;


    private int orderStateID;
    private int locationID;
    private int mileageIn;
    private int memberSysID;
    private int CalendarId;

    private boolean isAppointmentConfirmed;

    public int getLocationID() {
        return locationID;
    }

    public void setLocationID(int locationID) {
        this.locationID = locationID;
    }

    public String getOrderID() {
        return orderID;
    }

    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }

    public String getOrderDate() {
        return orderDate;
    }

    public void setOrderDate(String orderDate) {
        this.orderDate = orderDate;
    }

    public int getOrderStateId() {
        return orderStateID;
    }

    public void setOrderStateId(int orderStateId) {
        this.orderStateID = orderStateId;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getVehiclePlate() {
        return vehiclePlate;
    }

    public void setVehiclePlate(String vehiclePlate) {
        this.vehiclePlate = vehiclePlate;
    }

    public String getVehicleDesc() {
        return vehicleDesc;
    }

    public void setVehicleDesc(String vehicleDesc) {
        this.vehicleDesc = vehicleDesc;
    }

    public String getVehicleSysID() {
        return vehicleSysID;
    }

    public void setVehicleSysID(String vehicleSysID) {
        this.vehicleSysID = vehicleSysID;
    }

    public String getVehicleYear() {
        return vehicleYear;
    }

    public void setVehicleYear(String vehicleYear) {
        this.vehicleYear = vehicleYear;
    }

    public String getVehicleMake() {
        return vehicleMake;
    }

    public void setVehicleMake(String vehicleMake) {
        this.vehicleMake = vehicleMake;
    }

    public String getVehicleModel() {
        return vehicleModel;
    }

    public void setVehicleModel(String vehicleModel) {
        this.vehicleModel = vehicleModel;
    }

    public String getVehicleOption() {
        return vehicleOption;
    }

    public void setVehicleOption(String vehicleOption) {
        this.vehicleOption = vehicleOption;
    }

    public String getVehicleVin() {
        return vehicleVIN;
    }

    public void setVehicleVin(String vehicleVin) {
        this.vehicleVIN = vehicleVin;
    }

    public int getMileageIn() {
        return mileageIn;
    }

    public void setMileageIn(int mileageIn) {
        this.mileageIn = mileageIn;
    }

    public String getCustomerSysID() {
        return customerSysID;
    }

    public void setCustomerSysID(String customerSysID) {
        this.customerSysID = customerSysID;
    }

    public int getMemberSysID() {
        return memberSysID;
    }

    public void setMemberSysID(int memberSysID) {
        this.memberSysID = memberSysID;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAppointmentDate() {
        return appointmentDate;
    }

    public void setAppointmentDate(String appointmentDate) {
        this.appointmentDate = appointmentDate;
    }

    public String getAppointmentTime() {
        return appointmentTime;
    }

    public void setAppointmentTime(String appointmentTime) {
        this.appointmentTime = appointmentTime;
    }

    public int getCalendarId() {
        return CalendarId;
    }

    public void setCalendarId(int calendarId) {
        CalendarId = calendarId;
    }

    public boolean isAppointmentConfirmed() {
        return isAppointmentConfirmed;
    }

    public void setAppointmentConfirmed(boolean appointmentConfirmed) {
        isAppointmentConfirmed = appointmentConfirmed;
    }

    /**
     * Order IDs compare as strings, so "10" sorts before "9".
     */
    public int compareTo(TCSAppointment tcsAppointment) {
        return this.orderID.compareTo(tcsAppointment.orderID);
    }

    /**
     * Two appointments for the same order count as different if the date or time string differs in
     * any character, case included.
     */
    public Boolean isSame(TCSAppointment tcsAppointment) {
        return this.orderID.compareTo(tcsAppointment.orderID) == 0 &&
                this.appointmentDate.compareTo(tcsAppointment.appointmentDate) == 0 &&
                this.appointmentTime.compareTo(tcsAppointment.appointmentTime) == 0;
    }

    public TCSCustomer getCustomer() {
        TCSCustomer customer = new TCSCustomer();

        // Expects "Last, First": "Smith, John" gives last name Smith and first name John. A name
        // without ", " becomes the whole last name and the first name keeps its empty default, and
        // text after a second ", " is dropped.
        String[] names = getCustomerName().split(", ");
        if (names.length > 0)
            customer.setLastName(names[0]);
        if (names.length > 1)
            customer.setFirstName(names[1]);
        customer.setCustomerSysID(getCustomerSysID());
        // The member ID is passed on as text, so an unset int becomes "0".
        customer.setMemberSysID(String.valueOf(getMemberSysID()));
        customer.setPhone(getPhone());
        customer.setEmail(getEmail());

        return customer;
    }

    public TCSVehicle getVehicle() {
        TCSVehicle vehicle = new TCSVehicle();

        vehicle.setMake(getVehicleMake());
        vehicle.setModel(getVehicleModel());
        vehicle.setYear(getVehicleYear());
        // && binds tighter than ||, so the description is parsed when year and make are both
        // blank, or when model is blank whatever the other two hold.
        if ( (vehicle.getYear() == null || vehicle.getYear().length() == 0) && (vehicle.getMake() == null || vehicle.getMake().length() == 0) ||
            (vehicle.getModel() == null || vehicle.getModel().length() == 0))
            vehicle.yearMakeModelFromDesc(getVehicleDesc());
        vehicle.setOption(getVehicleOption());
        // Mileage is passed on as text, so an unset value becomes "0".
        vehicle.setMileage(String.valueOf(getMileageIn()));
        vehicle.setLicensePlate(getVehiclePlate());
        vehicle.setVehicleSysID(getVehicleSysID());
        vehicle.setVin(getVehicleVin());
        
        return vehicle;
    }

    public TCSOrder getOrder() {
        TCSOrder order = new TCSOrder();

        // The vehicle and customer attached here are fresh objects built from this appointment's
        // fields.
        order.setVehicle(getVehicle());
        order.setCustomer(getCustomer());
        order.setOrderID(getOrderID());

        return order;
    }
}
