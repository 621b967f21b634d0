package com.yandex.div.internal.parser;

import java.util.List;

/** Stand-in for com.yandex.div.internal.parser.JsonParsers (Yandex Div kit): the list check ResultHandler names (non-empty); never reached. */
public final class JsonParsers {
    public static boolean c(List list) {
        return !list.isEmpty();
    }
}
