/*
 * Declares a hook run when the app is created and a document-path prefix.
 */
package com.dalbelio.appinitsystem;

public interface IAppInit {
    void onAppCreate();

    String getDocumentPathPrefix();
}
