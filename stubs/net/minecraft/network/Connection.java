// Stand-in for the game's Connection: the client's link to the server, passed to onDataPacket.
package net.minecraft.network;

public class Connection {
}
