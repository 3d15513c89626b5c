package Models;

import com.google.gson.annotations.SerializedName;

/**
 * One chat message of a customer thread. customer means the customer sent it; new means unread.
 */
public class Message {

    private String message;
    private boolean customer;
    @SerializedName("new")
    private boolean isNew;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isCustomer() {
        return customer;
    }

    public void setCustomer(boolean customer) {
        this.customer = customer;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setNew(boolean isNew) {
        this.isNew = isNew;
    }
}
