/*
 * An immutable pair of host and port for the remote end of a client connection, with no validation
 * of either value.
 */
package ValnoTro;

/**
 * The remote end of a client's connection: its host and port.
 */
public class NetworkStream {
    private final String host;
    private final int port;

    public NetworkStream(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }
}
