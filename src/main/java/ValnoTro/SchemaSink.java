package ValnoTro;

/**
 * A sink that receives a schema.
 */
public interface SchemaSink extends Sink {
}
