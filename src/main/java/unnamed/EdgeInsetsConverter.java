/*
 * Converts a four-sided template of integer expressions to and from JSON under the keys bottom,
 * left, right and top. toJson writes each field as an expression field. deserialize reads each key
 * as an optional integer expression, validates it and falls back to the parent template's field.
 * The generic deserialize entry passes this converter to StringFormatter.deserializeTemplate.
 */
package unnamed;

import com.yandex.div.data.EntityTemplate;
import com.yandex.div.internal.parser.JsonFieldParser;
import com.yandex.div.internal.parser.ParsingConvertersKt;
import com.yandex.div.internal.parser.TypeHelpersKt;
import com.yandex.div.serialization.ParsingContext;
import com.yandex.div.serialization.ParsingContextKt;
import com.yandex.div.serialization.Serializer;
import com.yandex.div.serialization.TemplateDeserializer;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public final class EdgeInsetsConverter implements Serializer, TemplateDeserializer {
	public static JSONObject toJson(ParsingContext context, FourFieldTemplate value) {
		// Calling getClass on a null argument throws NullPointerException, so a null context or
		// value fails before any JSON is written.
		context.getClass();
		value.getClass();
		JSONObject jSONObject = new JSONObject();
		// Fields map to keys as follows: primaryField is bottom, secondaryField is left,
		// tertiaryField is right and quaternaryField is top. deserialize must use the same mapping
		// and the same constructor argument order.
		JsonFieldParser.writeExpressionField(context, jSONObject, "bottom", value.primaryField);
		JsonFieldParser.writeExpressionField(context, jSONObject, "left", value.secondaryField);
		JsonFieldParser.writeExpressionField(context, jSONObject, "right", value.tertiaryField);
		JsonFieldParser.writeExpressionField(context, jSONObject, "top", value.quaternaryField);
		return jSONObject;
	}

	@Override
	public final EntityTemplate deserialize(ParsingContext context, EntityTemplate parent, Object data) throws JSONException {
		FourFieldTemplate parentTemplate = (FourFieldTemplate) parent;
		JSONObject jSONObject = (JSONObject) data;
		// The override permission comes from the unrestricted context and the JSON, and it is
		// computed before the restricted context used for the field reads is made.
		boolean allowOverride = StringUtils.isPropertyOverrideAllowed(context, jSONObject);
		ParsingContext restrictPropertyOverride = ParsingContextKt.restrictPropertyOverride(context);
		// With no parent, each read gets null as its fallback. requireNonNull turns any null read
		// result into a NullPointerException, so no partial template is built.
		return new FourFieldTemplate(Objects.requireNonNull(JsonFieldParser.readOptionalFieldWithExpression(restrictPropertyOverride, jSONObject, "bottom", TypeHelpersKt.TYPE_HELPER_INT, allowOverride, parentTemplate != null ? parentTemplate.primaryField : null, ParsingConvertersKt.NUMBER_TO_INT, PropertyParsers.bottomValidator)), Objects.requireNonNull(JsonFieldParser.readOptionalFieldWithExpression(restrictPropertyOverride, jSONObject, "left", TypeHelpersKt.TYPE_HELPER_INT, allowOverride, parentTemplate != null ? parentTemplate.secondaryField : null, ParsingConvertersKt.NUMBER_TO_INT, PropertyParsers.leftValidator)), Objects.requireNonNull(JsonFieldParser.readOptionalFieldWithExpression(restrictPropertyOverride, jSONObject, "right", TypeHelpersKt.TYPE_HELPER_INT, allowOverride, parentTemplate != null ? parentTemplate.tertiaryField : null, ParsingConvertersKt.NUMBER_TO_INT, PropertyParsers.rightValidator)), Objects.requireNonNull(JsonFieldParser.readOptionalFieldWithExpression(restrictPropertyOverride, jSONObject, "top", TypeHelpersKt.TYPE_HELPER_INT, allowOverride, parentTemplate != null ? parentTemplate.quaternaryField : null, ParsingConvertersKt.NUMBER_TO_INT, PropertyParsers.topValidator)));
	}

	@Override
	public final Object serialize(ParsingContext parsingContext, Object obj) {
		return toJson(parsingContext, (FourFieldTemplate) obj);
	}

	@Override
	public final Object deserialize(ParsingContext parsingContext, Object obj) throws JSONException {
		return StringFormatter.deserializeTemplate(this, parsingContext, obj);
	}
}
