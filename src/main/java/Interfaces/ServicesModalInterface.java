package Interfaces;

import Models.Service.Light;

import java.util.HashMap;

/**
 * How the service modals report their results back to the service row that opened them.
 */
public interface ServicesModalInterface {

    /**
     * requestCode is 1 for a quantity, 2 for a comment.
     */
    void modalSave(String data, int position, int requestCode);

    void lightModalSave(HashMap<Integer, Light> lightsByViewId, int position, int eventCode, int buttonId);

    void mapModalSave(int map, int position, int buttonId);
}
