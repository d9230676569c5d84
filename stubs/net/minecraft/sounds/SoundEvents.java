// Stand-in for Minecraft's SoundEvents: the sounds the mod plays.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;

public final class SoundEvents {
    private static final SoundEvent PLING = new SoundEvent(Identifier.parse("block.note_block.pling"));
    public static final Holder<SoundEvent> NOTE_BLOCK_PLING = () -> PLING;

    private SoundEvents() {
    }
}
