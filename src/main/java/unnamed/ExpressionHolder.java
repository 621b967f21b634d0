/*
 * Holds two expressions and an environment as an immutable value that serializes to JSON.
 */
package unnamed;

import com.yandex.div.json.JSONSerializable;
import com.yandex.div.json.expressions.Expression;
import com.yandex.div.serialization.BuiltInParserKt;

import org.json.JSONObject;

public final class ExpressionHolder implements JSONSerializable {

    public final Expression firstExpression;

    public final ExpressionEnvironment environment;

    public final Expression secondExpression;

    public Integer hashCache;

    public ExpressionHolder(
            ExpressionEnvironment environment,
            Expression firstExpression,
            Expression secondExpression
    ) {
        this.firstExpression = firstExpression;
        this.environment = environment;
        this.secondExpression = secondExpression;
    }

    @Override
    public final JSONObject writeToJSON() {
        // Serialization goes through the built-in parser component. The serializer taken from its
        // Q value is cast to ExpressionHolderSerializer and given the built-in parsing context
        // together with this object.
        return ((ExpressionHolderSerializer) BuiltInParserKt.getBuiltInParserComponent().Q.getValue())
                .toJson(BuiltInParserKt.getBuiltInParsingContext(), this);
    }
}
