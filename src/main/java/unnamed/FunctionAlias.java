/*
 * Marker subtype of the raw java.util.function.Function, adding no members of its own.
 */
package unnamed;

import java.util.function.Function;

public interface FunctionAlias extends Function {
}
