/*
 * Declares how an IInApp is built from named parameters.
 */
package com.dalbelio.inappsystem;

import java.util.HashMap;

public interface IInAppFactory {
    IInApp createImpl(HashMap<String, Object> parameters);
}
