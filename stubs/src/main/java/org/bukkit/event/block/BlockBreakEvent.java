// Stand-in for the Bukkit server API, which no registry here serves: only what the plug-in calls.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;

public class BlockBreakEvent
{
    private final Block block;
    private final Player player;

    public BlockBreakEvent(Block block, Player player)
    {
        this.block = block;
        this.player = player;
    }

    public Block getBlock()
    {
        return block;
    }

    public Player getPlayer()
    {
        return player;
    }
}
