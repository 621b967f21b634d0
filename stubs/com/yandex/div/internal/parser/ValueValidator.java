package com.yandex.div.internal.parser;

/** Stand-in for com.yandex.div.internal.parser.ValueValidator (Yandex Div kit). */
public interface ValueValidator<T> {
    boolean isValid(T value);
}
