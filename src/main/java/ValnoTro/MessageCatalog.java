/*
 * Maps message texts to the text shown to users through one shared instance. The constructor fills
 * a Hashtable keyed by the message template; localize looks up a message only when the token is
 * MessageSupport.DEFAULT_TOKEN, and falls back to the input text when there is no non-empty entry.
 * The static format, createException and createBuilder helpers pass INSTANCE on to MessageSupport
 * or ErrorBuilder. Most entries map a template to itself; where an entry rewords the text it keeps
 * the same numbered placeholders, so the arguments callers pass still fill the right slots.
 */
package ValnoTro;

import java.util.Hashtable;

/**
 * Message catalog for database messages.
 */
public class MessageCatalog implements MessageLocalizer{

    /**
     * Public, static and not final, so code can reassign it; the helpers below read it on every
     * call. It is built during class initialization, before any helper can run.
     */
    public static MessageCatalog INSTANCE = new MessageCatalog();

    
    /**
     * Protected constructor.
     * This is a singleton.
     */
    protected MessageCatalog() {
        // Initialize the hash table.
        messages = new Hashtable<>();
        
		// Field initializers run before this constructor body, so the null initializer on the
		// field declared at the end of the class does not overwrite the table filled here.
		messages.put("Cannot read bytes from the stream.", "Cannot read bytes from the stream.");
		messages.put("Cannot write bytes to the stream.", "Cannot write bytes to the stream.");
		// The key is the text callers pass and the value is what localize returns, so rewording a
		// value changes user-visible text without touching any caller.
		messages.put("The request operation timed out.", "The request operation is timeout.");
		messages.put("This operation is not supported.", "The operation is not supported.");
		// An entry whose value equals its key gives the same result as no entry at all, because
		// localize falls back to the input text.
		messages.put("This query is not supported: '{0}'", "This query is not supported: '{0}'");
		messages.put("The {0} protocol is not supported in this version of {1}.", "The {0} protocol is not supported in this version of {1}.");
		messages.put("The remoting server can't write to the log file at '{0}'. Error: {1}.", "The remoting server can't write to the log file at '{0}'. Error: {1}.");
		messages.put("The connection string cannot be empty.", "The connection string cannot be empty.");
		messages.put("The database [{0}] connection string is {1}.", "The database [{0}] connection string is {1}.");
		messages.put("Connection test successful.", "Test connection successful.");
		// The value rewords the key but keeps {0} and {1}, so callers' arguments still fit.
		messages.put("{0} running on port {1}.", "{0} remoting server starts on port {1}.");
		messages.put("{0} remoting server is starting.", "{0} remoting server is starting.");
		messages.put("Local port: {0}.", "Local port: {0}.");
		messages.put("Error: {0}", "Error: {0}");
		messages.put("The remoting daemon cannot be started.", "The remoting daemon could not be started.");
		messages.put("Display this help and exit.", "Display this help and exit.");
		messages.put("The database that clients will use to connect. If multiple databases are specified in the config file, connections are allowed to only the database specified on the command line.", "The database that clients will use to connect. If multiple databases are specified in the config file, connections are allowed to only the database specified on the command line.");
		messages.put("The user allowed to connect. Use a configuration file to configure multiple users. If a user is specified on the command line, then only that user is given access.", "The user allowed to connect. Use a configuration file to configure multiple users. If a user is specified on the command line, then only that user is given access.");
		messages.put("The password for the user specified with the user option. If both user and password are set on the command line, the users section in the config file is ignored.", "The password for the user specified with the user option. If both user and password are set on the command line, the users section in the config file is ignored.");
		messages.put("The connection string used to connect to the data source being surfaced.  If no connection string is specified on the command line, the connection string is read from the config file.", "The connection string used to connect to the data source being surfaced.  If no connection string is specified on the command line, the connection string is read from the config file.");
		// These option help strings only describe defaults; the catalog itself applies no setting.
		messages.put("The port number to use to listen for TCP/IP connections. The default is 3306.", "The port number to use to listen for TCP/IP connections. The default is 3306.");
		messages.put("The maximum number of allowed TCP/IP connections. The default value is 25 connections.", "The maximum number of allowed TCP/IP connections. The default value is 25 connections.");
		messages.put("The session timeout time in seconds. The default is 20.", "The session timeout time in seconds. The default is 20.");
		messages.put("The path of the configuration file for the daemon.", "The path of configuration file for the daemon.");
		messages.put("The protocol used for remoting. The options are MYSQL or TDS. The default value is MYSQL.", "The protocol used for remoting. The options are: MYSQL or TDS. The default value is MYSQL.");
		messages.put("The path of the logfile.", "The path of the logfile.");
		messages.put("The verbosity of the log. The options are 1 (errors only) or 2 (informational). The default is 1.", "The verbosity of the log. The options are 1 (errors only), 2 (informational). The default is 1.");
		messages.put("The database to test the connection with. If this property is not specified, the default database is used.", "The database to test the connection with. If this property is not specified, the default database is used.");
		messages.put("Displays the NodeId of this machine.", "Displays the NodeId of this machine.");
		messages.put("Displays the version of the driver.", "Displays the version of the driver.");
		messages.put("Installs the license on this machine. This option will prompt you for the type of license and other details.", "Installs the license on this machine. This option will prompt you for the type of license and other details.");
		messages.put("Install remoting service.", "Install remoting service.");
		messages.put("Uninstall remoting service.", "Uninstall remoting service.");
		messages.put("Incoming connection request from {0}:{1}.", "Incoming connection request from: {0}:{1}.");
		messages.put("User {0} connected from {1}:{2}.", "User {0} connected from {1}:{2}.");
		// Reworded, but a single argument fills {0} in both forms.
		messages.put("The query failed: '{0}'.", "The query fails, the reason is '{0}'.");
		messages.put("The {0} was successful: {1} affected results ({2} ms).", "The {0} was successful: {1} affected results ({2} ms).");
		messages.put("The {0} failed. Error: {1}.", "The {0} failed. Error: {1}.");
		messages.put("The DSN '{0}' does not exist.", "The DSN '{0}' does not exist.");
		messages.put("The database '{0}' doesn't exist.", "The database '{0}' doesn't exist.");
		messages.put("Invalid operation.", "Invalid operation.");
		messages.put("Selected database '{0}'.", "Selected database '{0}'.");
		// The value is in a different language from the key, so localize returns that text for
		// this message; all three placeholders are kept.
		messages.put("Access denied for user '{0}'@'{1}'. {2}", "ユーザー'{0}'@'{1}'.{2}に対して、アクセスが却下されました。");
		messages.put("The user {0} does not have the permission for {1}", "The user {0} does not have the permission for {1}");
		messages.put("The '{0}' value for parameter {1} in function '{2}' is invalid.", "The '{0}' value for parameter {1} in function '{2}' is invalid.");
		messages.put("The Query on multiple databases is not supported.", "The Query on multiple databases is not supported.");
		// The scheduling diagnostics that follow map to themselves and use up to six placeholders,
		// {0} through {5}.
		messages.put("Enqueue {0},ts={1}(ms),total={2},used={3},len={4}.", "Enqueue {0},ts={1}(ms),total={2},used={3},len={4}.");
		messages.put("Schedule incoming packet,ts={0}(ms),wait={1}(ms),cost={2}(ms),n={3}.", "Schedule incoming packet,ts={0}(ms),wait={1}(ms),cost={2}(ms),n={3}.");
		messages.put("Failed attempt to schedule incoming packet,ts={0}(ms),wait={1}(ms),n={2}.", "Failed attempt to schedule incoming packet,ts={0}(ms),wait={1}(ms),n={2}.");
		messages.put("Create thread to schedule incoming packet,ts={0}(ms),total={1},used={2},n={3}", "Create thread to schedule incoming packet,ts={0}(ms),total={1},used={2},n={3}");
		messages.put("Thread to schedule {0} exited,ts={1}(ms),lifecycle={2}(ms),total={3},used={4},n={5}", "Thread to schedule {0} exited,ts={1}(ms),lifecycle={2}(ms),total={3},used={4},n={5}");
		messages.put("Fatal exception to schedule incoming packet,ts={0}(ms),n={1},{2}", "Fatal exception to schedule incoming packet,ts={0}(ms),n={1},{2}");
		messages.put("Invalid connection. The current connection could be disconnected or not be available.{0},{1}","Invalid connection. The current connection could be disconnected or not be available.{0},{1}");
		messages.put("No selected database.", "No selected database.");
		// The value differs from the key, so localize returns the replacement text whenever
		// callers pass exactly this key.
		messages.put("This application is unable to connect to CData Connect Cloud due to a large number of metadata requests. Please reach out to support@cdata.com for help resolving this issue.", "This application is unable to connect to Acme Gateway due to a large number of metadata requests. Please reach out to support@acme.example for help resolving this issue.");
		messages.put("Insufficient filtering condition in WHERE clause for system table '{0}'", "Insufficient filtering condition in WHERE clause for system table '{0}'");
		// The backslashes escape the quotes only in Java source; the stored text holds plain
		// double quotes.
		messages.put("Require more threads to schedule SMP packet,max={0},used={1},n={2}. Please set an appropriate value for \"MaxSmpThreadNum\".", "Require more threads to schedule SMP packet,max={0},used={1},n={2}. Please set an appropriate value for \"MaxSmpThreadNum\".");
		// Lookup is by exact string, so a caller whose text differs in spacing or punctuation gets
		// no match and sees its own text.
		messages.put("Please specify a valid catalog in the query.", "Please specify a valid catalog in the query.");        
    }

    /**
     * Change the tokenized message to a localized message.
     * @param token The token
     * @param tokenizedMessage The tokenized message.
     * @return The localized message.
     */
    @Override
    public String localize (String token, String tokenizedMessage) {
        // Starts as the input, so unknown text, a non-default token or an empty table value all
        // return the message unchanged.
        String message = tokenizedMessage;

        // A null token throws NullPointerException here; with the default token a null message
        // also throws, because Hashtable rejects null keys.
        if (token.equals(MessageSupport.DEFAULT_TOKEN)) {
            String locMessage = messages.get(tokenizedMessage);
            // Example: with the default token, "Connection test successful." returns "Test
            // connection successful."; an entry whose value was empty would be skipped and the key
            // returned.
            if (!ConfigUtil.isEmpty(locMessage)) {
                message = locMessage;
            }
        }

        return message;
    }
    
    /**
     * Format the given message with the given parameters.
     */
    public static String format (String message, Object... arguments) {
        // Passes the shared catalog along with the message and arguments; the formatting itself is
        // done in MessageSupport.
        return MessageSupport.format(INSTANCE, message, arguments);
    }

    /**
     * Create an exception of the given type using the given message and arguments.
     * This is a convenience method that avoids the task of looking up an exception
     * class.
     */
    public static FeedException createException (String token, String message,
                                                 Object... arguments) {

        // The token is passed through unchanged; with localize, only DEFAULT_TOKEN triggers a
        // table lookup.
        return MessageSupport.createException(INSTANCE, token, message, arguments);
    }

    /**
     * Create an exception builder with the given message and arguments.
     * This is a convenience method that avoids the task of looking up an exception
     * class.
     */
    public static ErrorBuilder.Builder createBuilder (String message,
                                                        Object... arguments) {

        // Each call returns a new builder, so one caller's additions do not affect another's.
        return new ErrorBuilder.Builder().withMessage(INSTANCE, message, arguments);
    }
    
    //---------------------------------------------------------------------
    // 
    // Private members
    //
    //---------------------------------------------------------------------
    
    private java.util.Hashtable<String,String> messages = null;
}
