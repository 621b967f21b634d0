/*
 * Wraps a template Field so it can be written to JSON. writeToJSON gets the serializer from the
 * built-in parser component and passes it the built-in parsing context together with this wrapper.
 */
package unnamed;

import com.yandex.div.internal.template.Field;
import com.yandex.div.json.JSONSerializable;
import com.yandex.div.json.JsonTemplate;
import com.yandex.div.serialization.BuiltInParserKt;
import com.yandex.div.serialization.ParsingContext;

import org.json.JSONObject;

public final class FieldJsonTemplate implements JSONSerializable, JsonTemplate {

  public final Field field;

  public FieldJsonTemplate(Field field) {
    // getClass() throws a NullPointerException when field is null, so the stored field is never
    // null.
    field.getClass();
    this.field = field;
  }

  @Override // com.yandex.div.json.JSONSerializable
  public final JSONObject writeToJSON() {
    FieldTemplateSerializer serializer =
        (FieldTemplateSerializer) BuiltInParserKt.getBuiltInParserComponent().R5.getValue();
    ParsingContext context = BuiltInParserKt.getBuiltInParsingContext();
    // This throws if the component returned no serializer, even though write itself is called
    // statically.
    serializer.getClass();
    return FieldTemplateSerializer.write(context, this);
  }
}
