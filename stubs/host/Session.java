// Stand-in host: one client paired with its integrated server, each side with its level and
// player. The stand-in network, block updates and clicks cross between these two sides.
package host;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

public final class Session {
    private static Session current;
    public final Level serverLevel = new Level(false);
    public final Level clientLevel = new Level(true);
    public final Player clientPlayer = new Player(clientLevel);
    public final ServerPlayer serverPlayer = new ServerPlayer(serverLevel, clientPlayer);
    public final Minecraft minecraft = new Minecraft(clientLevel, clientPlayer);

    private Session() {}

    /** Loads the mods once, then starts a new session with empty levels. */
    public static Session start() throws Exception {
        Loader.boot();
        current = new Session();
        return current;
    }

    public static Session current() {
        return current;
    }

    /** Sends the server's blocks to the client, as the game does when it sends a chunk. */
    public void sendChunk() {
        for (BlockEntity blockEntity : serverLevel.blockEntities()) {
            BlockEntity copy = blockEntity.getType().create(blockEntity.getBlockPos(), blockEntity.getBlockState());
            clientLevel.setBlock(copy.getBlockPos(), copy.getBlockState(), 3);
            clientLevel.setBlockEntity(copy);
            copy.handleUpdateTag(blockEntity.getUpdateTag(serverLevel.registryAccess()), clientLevel.registryAccess());
        }
    }
}
