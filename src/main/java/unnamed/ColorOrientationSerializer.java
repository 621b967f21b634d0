/*
 * Converts a ColorOrientationValue to and from a JSON object with two expression fields, "color"
 * and "orientation". toJson writes each expression through a to-string converter. deserialize
 * reads each field as an optional expression, using its own type helper and string converter, and
 * falls back to the matching ColorOrientationDefaults value.
 */
package unnamed;

import com.yandex.div.internal.parser.JsonExpressionParser;
import com.yandex.div.internal.parser.ParsingConvertersKt;
import com.yandex.div.internal.parser.TypeHelpersKt;
import com.yandex.div.json.expressions.Expression;
import com.yandex.div.serialization.Deserializer;
import com.yandex.div.serialization.ParsingContext;
import com.yandex.div.serialization.Serializer;

import org.json.JSONException;
import org.json.JSONObject;

public final class ColorOrientationSerializer implements Serializer, Deserializer {
    public static JSONObject toJson(ParsingContext context, ColorOrientationValue value) {
        // These getClass calls only force a NullPointerException when context or value is null.
        context.getClass();
        value.getClass();
        JSONObject result = new JSONObject();
        JsonExpressionParser.writeExpression(context, result, "color", value.color, ParsingConvertersKt.COLOR_INT_TO_STRING);
        JsonExpressionParser.writeExpression(context, result, "orientation", value.orientation, OrientationConverters.TO_STRING);
        return result;
    }

    @Override
    public final Object serialize(ParsingContext context, Object value) {
        // The cast throws ClassCastException for any value that is not a ColorOrientationValue.
        return toJson(context, (ColorOrientationValue) value);
    }

    @Override
    public final Object deserialize(ParsingContext context, Object value) throws JSONException {
        JSONObject obj = (JSONObject) value;
        context.getClass();
        obj.getClass();
        Expression colorDefault = ColorOrientationDefaults.COLOR_DEFAULT;
        Expression color = JsonExpressionParser.readOptionalExpression(context, obj, "color", TypeHelpersKt.TYPE_HELPER_COLOR, ParsingConvertersKt.STRING_TO_COLOR_INT, colorDefault);
        // A null result from the parser keeps COLOR_DEFAULT, so the constructed value gets the
        // default instead of null when nothing is read; orientation below follows the same rule.
        if (color != null) {
            colorDefault = color;
        }
        Expression orientationDefault = ColorOrientationDefaults.ORIENTATION_DEFAULT;
        Expression orientation = JsonExpressionParser.readOptionalExpression(context, obj, "orientation", ColorOrientationDefaults.ORIENTATION_TYPE_HELPER, OrientationConverters.FROM_STRING, orientationDefault);
        if (orientation != null) {
            orientationDefault = orientation;
        }
        return new ColorOrientationValue(colorDefault, orientationDefault);
    }
}
