/*
 * Holds two shared fixed long values, and each wraps its own constant expression of 12.
 */
package unnamed;

import com.yandex.div.json.expressions.Expression;

public abstract class DefaultLongValues {

    public static final FixedLongValue defaultLongValue = new FixedLongValue(Expression.Companion.constant(12L));

    public static final FixedLongValue secondaryDefaultValue = new FixedLongValue(Expression.Companion.constant(12L));

}
