/*
 * Immutable holder for the user name that a client gave when connecting, set in the constructor.
 */
package ValnoTro;

/**
 * What a client sent when it connected: its user name.
 */
public class RequestParameters {
    private final String user;

    public RequestParameters(String user) {
        this.user = user;
    }

    public String getUser() {
        return user;
    }
}
