package Network;

/**
 * Holds the callback type of NetworkManager.
 */
public class NetworkDelegate {

    /**
     * Receives the reply body on the main thread; null means the request failed.
     */
    public interface AsyncResponse {
        void processFinish(String output);
    }
}
