// Stand-in for Necesse's game client, which can't be had here; on a server it is not there (null).
package necesse.engine.network.client;

public class Client {
}
