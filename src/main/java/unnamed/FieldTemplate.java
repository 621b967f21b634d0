/*
 * Holds eight template fields of a layout element and turns them into JSON through the shared
 * built-in serializer. The constructor hands all eight fields to the ArgChecks helpers before
 * storing them unchanged. writeToJSON passes this object, with the built-in parsing context, to
 * the serializer obtained from the built-in parser component.
 */
package unnamed;

import com.yandex.div.internal.template.Field;
import com.yandex.div.json.JSONSerializable;
import com.yandex.div.json.JsonTemplate;
import com.yandex.div.serialization.BuiltInParserKt;

import org.json.JSONObject;

public final class FieldTemplate implements JSONSerializable, JsonTemplate {

    public final Field accessibilityField;

    public final Field alignmentHorizontalField;

    public final Field alignmentVerticalField;
    public final Field alphaField;

    public final Field animatorsField;
    public final Field backgroundField;
    public final Field borderField;
    public final Field columnSpanField;

    public FieldTemplate(Field accessibilityField, Field alignmentHorizontalField, Field alignmentVerticalField, Field alphaField, Field animatorsField, Field backgroundField, Field borderField, Field columnSpanField) {
        // The eight fields are split across two ArgChecks calls, five and then three, in
        // declaration order.
        ArgChecks.checkFields5(accessibilityField, alignmentHorizontalField, alignmentVerticalField, alphaField, animatorsField);
        ArgChecks.checkFields3(backgroundField, borderField, columnSpanField);
        this.accessibilityField = accessibilityField;
        this.alignmentHorizontalField = alignmentHorizontalField;
        this.alignmentVerticalField = alignmentVerticalField;
        this.alphaField = alphaField;
        this.animatorsField = animatorsField;
        this.backgroundField = backgroundField;
        this.borderField = borderField;
        this.columnSpanField = columnSpanField;
    }

    @Override
    public final JSONObject writeToJSON() {
        // The serializer is fetched through getValue on each call rather than kept in a field.
        return ((FieldTemplateSerializer) BuiltInParserKt.getBuiltInParserComponent().fieldTemplateSerializer.getValue()).writeJson(BuiltInParserKt.getBuiltInParsingContext(), this);
    }
}
