/*
 * Serializes the JSON null element. Encoding always writes a null, and decoding accepts only a
 * null literal and returns the single JsonNullValue instance. The descriptor is built once with
 * the null kind.
 */
package unnamed;

import kotlinx.serialization.json.internal.JsonDecodingException;

public final class JsonNullSerializer implements ValueSerializer {
    public static final JsonNullSerializer INSTANCE = new JsonNullSerializer();
    public static final BuiltTypeDescriptor DESCRIPTOR = Descriptors.build("kotlinx.serialization.json.JsonNull", DescriptorKind.NULL_KIND, new TypeDescriptor[0]);

    @Override
    public final void serialize(ValueEncoder encoder, Object value) {
        // The cast throws ClassCastException for anything other than a JsonNullValue, before the
        // encoder is checked.
        JsonNullValue obj = (JsonNullValue) value;
        JsonFormatChecks.verifyEncoder(encoder);
        encoder.encodeNull();
    }

    @Override
    public final Object deserialize(ValueDecoder decoder) {
        JsonFormatChecks.verifyDecoder(decoder);
        boolean notNull = decoder.hasNonNullValue();
        if (notNull) {
            throw new JsonDecodingException("Expected 'null' literal");
        } else {
            return JsonNullValue.INSTANCE;
        }
    }

    @Override
    public final TypeDescriptor getDescriptor() {
        return DESCRIPTOR;
    }
}
