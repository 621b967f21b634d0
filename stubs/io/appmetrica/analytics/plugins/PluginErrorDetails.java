package io.appmetrica.analytics.plugins;

/** Stand-in for io.appmetrica.analytics.plugins.PluginErrorDetails (AppMetrica): a type TaskRunnable names; never reached. */
public class PluginErrorDetails {
}
