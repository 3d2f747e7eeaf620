package ValnoTro;

/**
 * The outcome of a command.
 */
public class CommandResult {
}
