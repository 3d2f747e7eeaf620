package ValnoTro;

/**
 * A client of a service's API. The files name it only as a supertype; it has no members.
 */
public interface ApiClient {
}
