package com.dalbelio.inappsystem;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Passed to the external in-app activity inside its Intent, so it is Serializable.
 */
public interface InAppCallbackExternalSystem extends Serializable {
    /**
     * Any state an implementation holds must be Serializable too, or putting it in the Intent
     * fails.
     */
    void callback(HashMap<String, Object> data);
}
