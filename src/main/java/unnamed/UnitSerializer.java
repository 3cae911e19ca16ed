/*
 * Serializes a fixed object as an empty structure. Writing emits only a structure begin and end.
 * Reading checks that no element follows and returns the instance given at construction. A
 * DescriptorLambda builds the descriptor lazily on first use.
 */
package unnamed;

import java.util.List;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlinx.serialization.KSerializer;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.CompositeDecoder;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;

public final class UnitSerializer implements KSerializer {
    public final List annotations;
    public final Lazy descriptorLazy;
    public final Unit unitValue;

    public UnitSerializer(Unit unitValue) {
        unitValue.getClass();
        this.unitValue = unitValue;
        this.annotations = CollectionsKt.emptyList();
        // PUBLICATION mode lets concurrent first calls each build a descriptor, but every caller
        // then sees the first one stored.
        this.descriptorLazy = LazyKt.lazy(LazyThreadSafetyMode.PUBLICATION, new DescriptorLambda(this, (byte) 1));
    }

    @Override
    public final Object deserialize(Decoder decoder) {
        decoder.getClass();
        SerialDescriptor descriptor = getDescriptor();
        CompositeDecoder composite = decoder.beginStructure(descriptor);
        // In sequential mode there are no element indices to read, so the check is skipped.
        // Otherwise the first index must be -1, the end marker, and an index such as 0 throws a
        // DecodingException carrying that index.
        if (!composite.decodeSequentially()) {
            int index = composite.decodeElementIndex(getDescriptor());
            if (index != -1) {
                throw new DecodingException(Strings.concat(index, "Unexpected index "));
            }
        }
        composite.endStructure(descriptor);
        // Returns the instance given to the constructor, not a new object.
        return this.unitValue;
    }

    @Override
    public final SerialDescriptor getDescriptor() {
        return (SerialDescriptor) this.descriptorLazy.getValue();
    }

    @Override
    public final void serialize(Encoder encoder, Object value) {
        encoder.getClass();
        // value is only null-checked; nothing from it is written.
        value.getClass();
        encoder.beginStructure(getDescriptor()).endStructure(getDescriptor());
    }

}
