package com.yandex.div.internal.parser;

import java.util.List;

/** Stand-in for com.yandex.div.internal.parser.ListValidator (Yandex Div kit). */
public interface ListValidator<T> {
    boolean isValid(List<T> list);
}
