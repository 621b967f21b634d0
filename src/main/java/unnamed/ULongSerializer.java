/*
 * Serializes an unsigned-long wrapper as an inline long, described as kotlin.ULong on top of the
 * long serializer.
 */
package unnamed;

public final class ULongSerializer implements TypeSerializer {
	public static final ULongSerializer INSTANCE = new ULongSerializer();
	public static final WrappedTypeDescriptor descriptor = SharedHelpers.inlineDescriptor(LongTypeSerializer.INSTANCE, "kotlin.ULong");

	@Override
	public final Object deserialize(ValueDecoder decoder) {
		return new ULongValue(decoder.decodeInline(descriptor).decodeLong());
	}

	@Override
	public final TypeDescriptor getDescriptor() {
		return descriptor;
	}

	@Override
	public final void serialize(ValueEncoder encoder, Object value) {
		// Only the stored long is written, and deserialize reads it back through the same inline
		// descriptor and wraps it again.
		long data = ((ULongValue) value).data;
		encoder.encodeInline(descriptor).encodeLong(data);
	}
}
