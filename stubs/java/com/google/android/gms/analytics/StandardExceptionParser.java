// Stand-in for Google Analytics v4 (com.google.android.gms.analytics): describes an exception as
// "ExceptionClass {thread}" for an exception hit.
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.Collection;

public class StandardExceptionParser {
    public StandardExceptionParser(Context context, Collection<String> additionalPackages) {
    }

    public String getDescription(String threadName, Throwable t) {
        return t.getClass().getSimpleName() + " {" + threadName + "}";
    }
}
