package Models.Service;

/**
 * A preset comment text offered for a service.
 */
public class ServiceComment {

    private String text;

    public String getText() {
        return text;
    }
}
