/*
 * Declares how an IAppInit is built from named parameters and fetched later.
 */
package com.dalbelio.appinitsystem;

import java.util.HashMap;

public interface IAppInitFactory {
    IAppInit createImpl(HashMap<String, Object> parameters);

    IAppInit getImpl();
}
