package unnamed;

/**
 * Stand-in for the consent SDK's form configuration: present when the last consent info update
 * found a form to show (FormLoader.currentConfig), absent otherwise.
 */
public final class FormConfig {
}
