/*
 * Names the four places an error can arise; ErrorBuilder records one of them.
 */
package ValnoTro;

/**
 * Where an error arose.
 */
public enum ErrorSource {
    HTTP, DATA_SOURCE, SQL, STMT
}
