/*
 * Serializes a Kotlin Byte with kotlinx.serialization as one primitive byte, through a single
 * shared instance and a primitive descriptor named "kotlin.Byte".
 */
package unnamed;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;

public final class ByteSerializer implements KSerializer {
    public static final ByteSerializer INSTANCE;
    public static final PrimitiveDescriptor descriptor;

    static {
        INSTANCE = new ByteSerializer();
        descriptor = new PrimitiveDescriptor("kotlin.Byte", PrimitiveKinds.BYTE);
    }

    @Override
    public final Object deserialize(Decoder decoder) {
        // getClass() works as a null check, so a null decoder throws NullPointerException before
        // anything is read.
        decoder.getClass();
        return decoder.decodeByte();
    }

    @Override
    public final SerialDescriptor getDescriptor() {
        return ByteSerializer.descriptor;
    }

    @Override
    public final void serialize(Encoder encoder, Object value) {
        // Unboxing goes through Number, so any Number is narrowed to its low 8 bits: an Integer
        // 300 is written as 44. A non-Number value throws ClassCastException.
        byte byteValue = ((Number) value).byteValue();
        encoder.getClass();
        encoder.encodeByte(byteValue);
    }
}
