// Stand-in for Necesse's network packet, which can't be had here: what the server sends a client.
package necesse.engine.network;

public abstract class Packet {
}
