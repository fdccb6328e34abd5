// Stand-in for the game's FriendlyByteBuf: a view of a netty buffer, with var-ints and whole tags.
package net.minecraft.network;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UncheckedIOException;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufInputStream;
import io.netty.buffer.ByteBufOutputStream;
import io.netty.buffer.DuplicatedByteBuf;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.codec.ByteBufCodecs;

@SuppressWarnings("deprecation")
public class FriendlyByteBuf extends DuplicatedByteBuf {
    public FriendlyByteBuf(ByteBuf source) {
        super(source);
    }

    public FriendlyByteBuf writeVarInt(int value) {
        ByteBufCodecs.VAR_INT.encode(this, value);
        return this;
    }

    public int readVarInt() {
        return ByteBufCodecs.VAR_INT.decode(this);
    }

    /** Writes the tag whole; the stand-in's wire form is Java serialization, not the game's. */
    public FriendlyByteBuf writeNbt(CompoundTag tag) {
        try (ObjectOutputStream out = new ObjectOutputStream(new ByteBufOutputStream(this))) {
            out.writeObject(tag);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return this;
    }

    public CompoundTag readNbt() {
        try (ObjectInputStream in = new ObjectInputStream(new ByteBufInputStream(this))) {
            return (CompoundTag) in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalStateException("bad tag", e);
        }
    }
}
