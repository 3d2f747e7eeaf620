package ValnoTro;

/**
 * The statement a channel runs.
 */
interface StatementHandle
{
}
