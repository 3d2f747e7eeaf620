/*
 * Plain mutable record of one handled response, with public fields and no behaviour.
 */
package ValnoTro;

/**
 * One piece of data a connection handled: where it came from, its status and its bytes.
 */
public class RequestResult {
    public String endpoint;
    public int statusCode;
    public byte[] body;
    public int headers;
}
