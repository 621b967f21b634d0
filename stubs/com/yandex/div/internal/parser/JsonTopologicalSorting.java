package com.yandex.div.internal.parser;

/** Stand-in for com.yandex.div.internal.parser.JsonTopologicalSorting (Yandex Div kit): the string check ResultHandler names (non-empty); never reached. */
public final class JsonTopologicalSorting {
    public static boolean a(String value) {
        return value.length() > 0;
    }
}
