package ValnoTro;

/**
 * Options a command runs with.
 */
public class CommandOptions {
}
