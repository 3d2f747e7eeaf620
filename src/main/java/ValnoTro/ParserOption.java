package ValnoTro;

/**
 * Options of how a command's SQL is handled.
 */
public enum ParserOption {
  /**
   * "Disable" keeps the target's driver from resolving function escapes ({fn ...}) itself.
   */
  SourceResolvesFunctions
}
