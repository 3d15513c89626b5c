/*
 * Keeps the current order and technician in static fields that the whole app shares, extending the
 * base AppController. Vehicle and customer are not stored separately; they are read and written
 * through the current order, so replacing the order also replaces them.
 */
package cherry.android.com.cherry.tcs;

import cherry.android.com.cherry.tcs.Models.TCSCustomer;
import cherry.android.com.cherry.tcs.Models.TCSOrder;
import cherry.android.com.cherry.tcs.Models.TCSTechnician;
import cherry.android.com.cherry.tcs.Models.TCSVehicle;

public class AppController extends cherry.android.com.cherry.AppController {


    /**
     * Starts as an empty order, so the vehicle and customer accessors have an object to call on.
     */
    protected static TCSOrder currentOrder = new TCSOrder();
    protected static TCSTechnician currentTechnician = new TCSTechnician();

    public static TCSTechnician getCurrentTechnician() {
        return currentTechnician;
    }
    public static void setCurrentTechnician(TCSTechnician currentTechnician) {
        AppController.currentTechnician = currentTechnician;
    }
    public static TCSOrder getCurrentOrder() {
        return currentOrder;
    }

    public static void setCurrentOrder(TCSOrder currentOrder) {
        AppController.currentOrder = currentOrder;
    }


    public static TCSVehicle getCurrentVehicle() {
        return currentOrder.getVehicle();
    }

    public static void setCurrentVehicle(TCSVehicle v) {
        currentOrder.setVehicle(v);
    }

    public static TCSCustomer getCurrentCustomer(){
        return currentOrder.getCustomer();
    }

    public static void setCurrentCustomer(TCSCustomer c){
        currentOrder.setCustomer(c);
    }

    /**
     * Resets to a fresh order, clears the inherited inspections and selects inspection 0. Setting
     * the vehicle to null afterwards acts on the new order.
     */
    public static void clearTCSCustomerData(){
        currentOrder = new TCSOrder();

        inspections = null;
        AppController.setSelectedInspection(0);
        AppController.setCurrentVehicle(null);
    }
}
