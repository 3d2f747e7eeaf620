package ValnoTro;

/**
 * Something that runs SQL and hands back its rows, such as {@link DriverFacade}.
 */
public interface QueryRunner {
}
