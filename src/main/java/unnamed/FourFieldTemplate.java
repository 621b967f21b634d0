/*
 * Holds four template fields, kept in constructor order, and turns them into a JSONObject through
 * EdgeInsetsConverter using the library's built-in parsing context. The static initializer builds
 * constant expressions of 0L before any instance exists.
 */
package unnamed;

import com.yandex.div.internal.template.Field;
import com.yandex.div.json.JSONSerializable;
import com.yandex.div.json.JsonTemplate;
import com.yandex.div.json.expressions.Expression;
import com.yandex.div.serialization.BuiltInParserKt;

import org.json.JSONObject;

public final class FourFieldTemplate implements JSONSerializable, JsonTemplate {

    public final Field primaryField;

    public final Field secondaryField;

    public final Field tertiaryField;

    public final Field quaternaryField;

    static {
        Expression.Companion companion = Expression.Companion;
        Long defaultLong = 0L;
        companion.constant(defaultLong);
        companion.constant(defaultLong);
        companion.constant(defaultLong);
        companion.constant(defaultLong);
    }

    public FourFieldTemplate(Field expression1, Field expression2, Field expression3, Field expression4) {
        this.primaryField = expression1;
        this.secondaryField = expression2;
        this.tertiaryField = expression3;
        this.quaternaryField = expression4;
    }

    @Override
    public final JSONObject writeToJSON() {
        EdgeInsetsConverter mEdgeInsets = (EdgeInsetsConverter) BuiltInParserKt.getBuiltInParserComponent().F.getValue();
        // Passes this template itself, so the fields are serialized as they stand at call time.
        return EdgeInsetsConverter.toJson(BuiltInParserKt.getBuiltInParsingContext(),this);
    }

}
