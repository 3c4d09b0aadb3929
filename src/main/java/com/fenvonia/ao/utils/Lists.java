/*
 * Creates an empty mutable ArrayList whose element type is inferred at the call site.
 */
package com.fenvonia.ao.utils;

import java.util.ArrayList;

public class Lists {

    public static <T> ArrayList<T> newArrayList() {
        return new ArrayList<>();
    }
}
