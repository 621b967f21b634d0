package com.yandex.div.json;

/** Stand-in for com.yandex.div.json.ParsingErrorLogger (Yandex Div kit). */
public interface ParsingErrorLogger {
    void logError(Exception e);

    void logTemplateError(Exception e, String templateId);
}
