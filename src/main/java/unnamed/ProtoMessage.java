/*
 * Writes single protocol buffer fields to a CodedOutput by type and holds a FieldMap of values
 * that can be frozen. writeField emits a tag with the type's wire type and then the value in that
 * type's encoding, with start and end group tags around group values. makeImmutable freezes nested
 * mutable messages through their registry schema before making the map's two backing maps
 * unmodifiable, and sets a flag so later calls return at once. equals compares maps key by key,
 * letting a LazyValue on either side decide equality, and hashCode delegates to the map.
 */
package unnamed;

import com.google.android.gms.internal.play_billing.zzfv;

import j$.util.DesugarCollections;

import java.util.Collections;
import java.util.Iterator;
import java.util.Map;

public final class ProtoMessage {
    public static final int DEFAULT_TAG = 0;
    /**
     * Set once makeImmutable has finished; later calls check it and return at once.
     */
    public boolean immutable;
    /**
     * Field values, read through a fixed part by entryAt up to arraySize plus an overflow map.
     */
    public final FieldMap fields;

    public ProtoMessage() {
        this.fields = new FieldMap();
    }

    public ProtoMessage(int mode) {
        FieldMap fieldMap = new FieldMap();
        this.fields = fieldMap;
        this.makeImmutable();
        this.makeImmutable();
    }

    /**
     * The value must be the Java type its case casts to or a ClassCastException follows; for
     * example the fixed64 cases need a Long and the boolean case a Boolean.
     */
    public static void writeField(CodedOutput output, FieldType type, int number, Object value) throws zzfv {
        // Groups have no length prefix: the body sits between a tag of wire type 3 and a matching
        // tag of wire type 4 with the same field number.
        if (type == FieldType.GROUP) {
            SerializableMessage message = (SerializableMessage) value;
            output.writeTag(number, 3);
            message.writeTo(output);
            output.writeTag(number, 4);
        } else {
            // Every other type writes one tag with the type's wire type, then the value encoded by
            // the case matching the type's ordinal.
            output.writeTag(number, type.wireType);
            switch (type.ordinal()) {
                case 0: {
                    // Doubles and floats are written as raw IEEE bits in fixed 8-byte and 4-byte
                    // form, so NaN payloads are kept.
                    output.writeFixed64(Double.doubleToRawLongBits((Double) value));
                    break;
                }
                case 1: {
                    output.writeFixed32(Float.floatToRawIntBits((Float) value));
                    break;
                }
                case 2: {
                    output.writeUInt64((Long) value);
                    break;
                }
                case 3: {
                    output.writeUInt64((Long) value);
                    break;
                }
                case 4: {
                    output.writeInt32((Integer) value);
                    break;
                }
                case 5: {
                    output.writeFixed64((Long) value);
                    break;
                }
                case 6: {
                    output.writeFixed32((Integer) value);
                    break;
                }
                case 7: {
                    // Booleans take a single byte, 1 for true and 0 for false.
                    output.writeByte(((Boolean) value).booleanValue() ? (byte) 1 : (byte) 0);
                    break;
                }
                case 8: {
                    // A ByteData value is written as its size then its bytes; any other value must
                    // be a String and goes through writeString.
                    if (value instanceof ByteData) {
                        ByteData bytes = (ByteData) value;
                        output.writeUInt32(bytes.size());
                        bytes.writeTo(output);
                    } else {
                        output.writeString((String) value);
                    }
                    break;
                }
                case 9: {
                    ((SerializableMessage) value).writeTo(output);
                    break;
                }
                case 10: {
                    SerializableMessage message = (SerializableMessage) value;
                    // Embedded messages are length-delimited: serializedSize is written first so a
                    // reader knows where the message ends.
                    output.writeUInt32(message.serializedSize());
                    message.writeTo(output);
                    break;
                }
                case 11: {
                    if (value instanceof ByteData) {
                        ByteData bytes = (ByteData) value;
                        output.writeUInt32(bytes.size());
                        bytes.writeTo(output);
                    } else {
                        // A raw byte array is written as its length then all its bytes, so a
                        // 3-byte array gives length 3 followed by those 3 bytes.
                        byte[] array = (byte[]) value;
                        int length = array.length;
                        output.writeUInt32(length);
                        output.writeBytes(array, 0, length);
                    }
                    break;
                }
                case 12: {
                    output.writeUInt32((Integer) value);
                    break;
                }
                case 13: {
                    // Enum values are written by their number; a plain Integer is taken as already
                    // being that number.
                    if (value instanceof EnumValue) {
                        EnumValue enumValue = (EnumValue) value;
                        output.writeInt32(enumValue.getNumber());
                    } else {
                        output.writeInt32((Integer) value);
                    }
                    break;
                }
                case 14: {
                    output.writeFixed32((Integer) value);
                    break;
                }
                case 15: {
                    output.writeFixed64((Long) value);
                    break;
                }
                case 16: {
                    // ZigZag encoding of a signed 32-bit value
                    int intValue = (Integer) value;
                    // intValue + intValue equals intValue << 1, so -1 gives -1 ^ -2 = 1, 1 gives 0
                    // ^ 2 = 2 and -3 gives -1 ^ -6 = 5, keeping small negatives short as varints.
                    output.writeUInt32(intValue >> 31 ^ intValue + intValue);
                    break;
                }
                case 17: {
                    // ZigZag encoding of a signed 64-bit value
                    long longValue = (Long) value;
                    // Same mapping on 64 bits; this is the last case so falling out of it ends the
                    // switch.
                    output.writeUInt64(longValue >> 63 ^ longValue + longValue);
                }
            }
        }
    }

    public final void makeImmutable() {
        if (this.immutable) {
            return;
        }
        FieldMap fieldMap = this.fields;
        int arraySize = fieldMap.arraySize;
        // Nested mutable messages in the fixed part are frozen by their schema and then marked,
        // before the map itself is made read-only.
        for (int i = 0; i < arraySize; i++) {
            Object value = fieldMap.entryAt(i).value;
            if (value instanceof MutableMessage) {
                MutableMessage message = (MutableMessage) value;
                SchemaRegistry.INSTANCE.schemaFor(message.getClass()).makeImmutable(message);
                message.markImmutable();
            }
        }
        // Overflow entries get the same treatment as the fixed-part entries.
        Iterator iterator = fieldMap.overflowEntries().iterator();
        while (iterator.hasNext()) {
            Object value = ((Map.Entry) iterator.next()).getValue();
            if (value instanceof MutableMessage) {
                MutableMessage message = (MutableMessage) value;
                SchemaRegistry.INSTANCE.schemaFor(message.getClass()).makeImmutable(message);
                message.markImmutable();
            }
        }
        if (!fieldMap.immutable) {
            if (fieldMap.arraySize > 0) {
                fieldMap.entryAt(0).getClass();
                throw null;
            }
            Iterator overflowIterator = fieldMap.overflowEntries().iterator();
            if (overflowIterator.hasNext()) {
                ((Map.Entry) overflowIterator.next()).getKey().getClass();
                FieldErrors.fail();
                return;
            }
        }

        if (!fieldMap.immutable) {
            // Empty backing maps are replaced by the shared empty map and non-empty ones wrapped
            // as unmodifiable views, then the map is flagged so this runs only once.
            fieldMap.overflowMap = fieldMap.overflowMap.isEmpty() ? Collections.EMPTY_MAP : DesugarCollections.unmodifiableMap(fieldMap.overflowMap);
            fieldMap.descendingMap = fieldMap.descendingMap.isEmpty() ? Collections.EMPTY_MAP : DesugarCollections.unmodifiableMap(fieldMap.descendingMap);
            fieldMap.immutable = true;
        }

        // Set last, so an exception above leaves the message still mutable.
        this.immutable = true;
    }

    @Override
    public final Object clone() {
        ProtoMessage copy = new ProtoMessage();
        FieldMap fieldMap = this.fields;
        if (fieldMap.arraySize > 0) {
            fieldMap.entryAt(0).getClass();
            throw null;
        }
        Iterator iterator = fieldMap.overflowEntries().iterator();
        // An empty field map gives a fresh empty message as the copy.
        if (!iterator.hasNext()) {
            return copy;
        }
        Map.Entry entry = (Map.Entry) iterator.next();
        if (entry.getKey() == null) {
            entry.getValue();
            throw null;
        }
        FieldErrors.fail();
        return null;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ProtoMessage)) {
            return false;
        }
        // Equal only to another ProtoMessage with the same size, the same key set and matching
        // values for every key.
        FieldMap otherFields = ((ProtoMessage) o).fields;
        FieldMap ownFields = this.fields;
        if (ownFields.size() != otherFields.size()) {
            return false;
        }
        if (!ownFields.keySet().equals(otherFields.keySet())) {
            return false;
        }

        for (Map.Entry entry : (Iterable<Map.Entry>) (EntrySet) ownFields.entrySet()) {
            Object key = entry.getKey();
            Object val1 = entry.getValue();
            Object val2 = otherFields.get(key);
            // Identical references, including both null, match; exactly one null fails; otherwise
            // the equals of a LazyValue operand is used, the left one first, so a plain value
            // against a LazyValue is judged by the LazyValue.
            if ((val1 == val2) ? false : (val1 != null && val2 != null) ? (val1 instanceof LazyValue) ? !val1.equals(val2) : (val2 instanceof LazyValue) ? !val2.equals(val1) : !val1.equals(val2) : true) {
                return false;
            }
        }

        return true;
    }

    @Override
    public final int hashCode() {
        return this.fields.hashCode();
    }

    static {
        // Creating an instance at class load runs makeImmutable on an empty field map.
        new ProtoMessage(0);
    }
}
