/*
 * Registers itself with DriverManager when the class loads, and turns matching JDBC URLs into
 * connections. Two URL prefixes are claimed, a long one and a short one, each optionally preceded
 * by a product alias and a colon. acceptsURL decides which URLs are claimed. connect strips the
 * prefix, normalizes and optionally validates property names, and merges the caller's Properties,
 * definition defaults and parsed URL settings into two tables. The URL settings go in last, so
 * they win, and ConnectionManager builds the configuration behind a new connection that an
 * initializer then sets up. getPropertyInfo reports a fixed list of connection properties in which
 * URL values replace those from the properties argument, or returns an alias product's definitions
 * directly.
 */
package ValnoTro;

import cdata.jdbc.claudecompliance.ClaudeComplianceConnection;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * The <code>Driver</code> class is the implementation entry for the ClaudeComplianceDriver Driver.
 */
public class ClaudeComplianceDriver extends JdbcDriverBase implements Driver {
	/**
	 * Static fallback for the "rtk" setting. connect copies it into the settings only when it is
	 * non-null and neither the URL nor the Properties left a non-empty "rtk". Being public and
	 * static, one assignment affects every later connect on any instance of this driver loaded by
	 * the same class loader.
	 */
	public static String runtimeKey = null;

	/**
	 * Alias table shared with ProductRegistry. Every loop over it in this class starts at index 1,
	 * so the entry at index 0 is never tried as a URL prefix. Each other entry is matched as the
	 * alias, a colon, then one of the two driver prefixes. Matching is done on a lowercased URL
	 * with the alias appended as stored, so an alias containing uppercase letters can never match.
	 */
	private final static String[] productAliases = ProductRegistry.productAliases;

	// DriverManager loads the class through META-INF/services; the driver registers itself then.
	static {
		// Registration runs once, during class initialization. A SQLException from DriverManager
		// is rethrown as ExceptionInInitializerError, so the class fails to load instead of
		// staying loaded but unregistered.
		try {
			java.sql.DriverManager.registerDriver(new ClaudeComplianceDriver());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	/**
	 * A constructor for <code>ClaudeComplianceDriver</code>.
	*/
	public ClaudeComplianceDriver() throws SQLException { 
	}
	
	
	/**
	 * 
	 * The <code>acceptsURL()</code> method returns true if the driver can open
     * a connection at the URL given in <code>url</code>
	 *
	 */
	public boolean acceptsURL(final String url) throws SQLException{
		// The prefix-only setting is read through ConfigUtil on every call and defaults to
		// "false". When it parses as true, a URL starting with the short prefix is refused and
		// only the long prefix passes. The alias-prefixed forms in the loop below are tested
		// without consulting it.
		boolean useCDataPrefixOnly = Boolean.parseBoolean(ConfigUtil.getProperty("cdata.jdbc.useCDataPrefixOnly", "false"));

		// Null and empty URLs are refused up front, so the lowercasing below never sees null.
		// connect depends on this, because it calls acceptsURL before touching the URL.
		if ((url == null) || (url.length()==0)) 
			return false;
		// The prefix tests run on a lowercased copy, so matching ignores case and a short prefix
		// written in mixed case is accepted. A URL that is exactly a prefix, with nothing after
		// it, is accepted here too.
		String urlLC = url.toLowerCase();
		if (urlLC.startsWith("jdbc:cdata:claudecompliance:") || (useCDataPrefixOnly == false && urlLC.startsWith("jdbc:claudecompliance:")))
			return true;
		// also accept URLs prefixed with a product alias
		for (int i=1; i<productAliases.length; i++) {
			if (urlLC.startsWith(productAliases[i] + ":" + "jdbc:cdata:claudecompliance:") || urlLC.startsWith(productAliases[i] + ":" + "jdbc:claudecompliance:"))
				return true;
		}
		// Unclaimed URLs return false rather than throwing, which lets DriverManager move on to
		// other registered drivers.
		return false;
	}

	/**
	 * Builds a new list on each call, so a caller may change its copy without affecting the next.
	 * The names are already in normalized form (lowercase, no spaces or underscores). That matters
	 * because connect adds them to the validation set and looks them up by these exact strings.
	 * One entry, "serialization.format", keeps a dot.
	 */
	private static ArrayList<String> getExtraPropertyNames() {
		ArrayList<String> list = new ArrayList<String>();
		list.add("allownormalizebitasbool");
		list.add("allowreadonlycolumnsinupdate");
		list.add("appendzerosuffixtodecimal");
		list.add("booleanasbit");
		list.add("booleancolumnsize");
		list.add("cachecommandtimeout");
		list.add("cachedbhaspoolingenabled");
		list.add("cacheoptions");
		list.add("cacheschema");
		list.add("cachestatusconnection");
		list.add("cachestatusprovider");
		list.add("cachetransactionsize");
		list.add("charset");
		list.add("checkpromptmode");
		list.add("class");
		list.add("clientculture");
		list.add("connecttimeout");
		list.add("contentbidiformatstr");
		list.add("convertdatetimetogmt");
		list.add("culture");
		list.add("customizeddefaultcatalogname");
		list.add("customizeddefaultschemaname");
		list.add("customizedlog");
		list.add("database");
		list.add("datestringformat");
		list.add("datetimestringformat");
		list.add("dbtable");
		list.add("decimalroundingmode");
		list.add("defaultbinarysize");
		list.add("defaultcolumnsize");
		list.add("defaultdecimalprecision");
		list.add("defaultdecimalscale");
		list.add("defaultlongvarcharcolumnsize");
		list.add("defaulttimestampscale");
		list.add("disabletelemetry");
		list.add("driver");
		list.add("driverconfigonly");
		list.add("emptydatevalue");
		list.add("enabledscripttypes");
		list.add("enableexecspschemaonlyquery");
		list.add("enableloosecriteriaevaluation");
		list.add("enablemultipesyncs");
		list.add("enablepowerbicriteriamodifier");
		list.add("encalgo");
		list.add("enciv");
		list.add("enckey");
		list.add("enckeylen");
		list.add("excludeembeddedschemas");
		list.add("executestoredprocforschema");
		list.add("fetchsize");
		list.add("hideconnectionstringinlog");
		list.add("hidecustomerdatainexceptions");
		list.add("hideproperties");
		list.add("httpversion");
		list.add("identifierquotestring");
		list.add("ignoretypeerrors");
		list.add("ignoretypes");
		list.add("includespresultcolumns");
		list.add("includesynonyms");
		list.add("invariantdecimalstring");
		list.add("jar");
		list.add("javatruststorepassword");
		list.add("javatruststorepath");
		list.add("javatruststoreprovider");
		list.add("javatruststoretype");
		list.add("jdbcdriverclassname");
		list.add("jdbcurl");
		list.add("logprefix");
		list.add("maxbinarysize");
		list.add("maxkeycolumnsize");
		list.add("maxprecision");
		list.add("maxthreads");
		list.add("metadatabidiformatstr");
		list.add("metadatasources");
		list.add("minimumdatetime");
		list.add("oauthencryptkey");
		list.add("odadriverclass");
		list.add("odajndiname");
		list.add("odapassword");
		list.add("odapropertyconfigid");
		list.add("odaurl");
		list.add("odauser");
		list.add("oemkey");
		list.add("password");
		list.add("platformsslvalidatormode");
		list.add("pli");
		list.add("preferreddateformats");
		list.add("preferredtimeformats");
		list.add("preloaddatalocation");
		list.add("prompt");
		list.add("providerpermissions");
		list.add("pwd");
		list.add("query");
		list.add("querycache");
		list.add("queryenginemode");
		list.add("readonly");
		list.add("refreshmetadataonschemadiscovery");
		list.add("remarksreporting");
		list.add("replaceinvaliddateswithnull");
		list.add("replaceinvalidvalueswithnull");
		list.add("replicateignoredeletederrors");
		list.add("replicateinterval");
		list.add("replicatestartdate");
		list.add("reportmetadataexceptions");
		list.add("requiresecurehttptransport");
		list.add("returncatalog");
		list.add("returnschema");
		list.add("returnviewsastables");
		list.add("rowsetbuffer");
		list.add("rowsetbuffertempdir");
		list.add("schemacacheduration");
		list.add("selectmethod");
		list.add("serialization.format");
		list.add("setbigstringtryclob");
		list.add("sqldbmsname");
		list.add("sslcert");
		list.add("supportaccesslinkedmode");
		list.add("supportenhancedsql");
		list.add("supportnativedatatype");
		list.add("supportscatalogsintabledefinitions");
		list.add("supportsschemasintabledefinitions");
		list.add("testpooledconnection");
		list.add("throwskeynotfound");
		list.add("timestringformat");
		list.add("transactionasbatch");
		list.add("uid");
		list.add("url");
		list.add("usecacheinaccesslinkedmode");
		list.add("usecolumnlabelascolumnname");
		list.add("useinternalsecurityapi");
		list.add("useplatformsslvalidator");
		list.add("user");
		list.add("useragent");
		list.add("userid");
		list.add("username");
		list.add("userviewsschemaname");
		list.add("validatestoredprocedureparameters");
		list.add("webservertimeout");
		return list;
	}

	/**
	 * 
	 * The <code>connect()</code> method attempts to open a connection to the
     * driver at the URL given in <code>url</code>
     * 
	 *
	 */
	public Connection connect(String url, Properties prop) throws SQLException {
		// Following the JDBC driver contract, a URL this driver does not claim yields null rather
		// than an exception, so DriverManager can try the next driver.
		if (!acceptsURL(url)) {
			return null;
		}

		// Set of allowed normalized names. Each normalized key from the Properties or the URL is
		// passed to validatePropertyName together with this set, unless the data part starts with
		// "novalidation:". The set is rebuilt on every connect and then widened with the extra
		// names.
		HashSet<String> connectionValidKeys = new HashSet<String>();
		connectionValidKeys.add("apikey");
		connectionValidKeys.add("autocache");
		connectionValidKeys.add("browsableschemas");
		connectionValidKeys.add("cacheconnection");
		connectionValidKeys.add("cachedriver");
		connectionValidKeys.add("cachelocation");
		connectionValidKeys.add("cachemetadata");
		connectionValidKeys.add("cachetolerance");
		connectionValidKeys.add("connectionlifetime");
		connectionValidKeys.add("connectonopen");
		connectionValidKeys.add("firewallautodetect");
		connectionValidKeys.add("firewallpassword");
		connectionValidKeys.add("firewallport");
		connectionValidKeys.add("firewallserver");
		connectionValidKeys.add("firewalltype");
		connectionValidKeys.add("firewalluser");
		connectionValidKeys.add("location");
		connectionValidKeys.add("logfile");
		connectionValidKeys.add("logmodules");
		connectionValidKeys.add("maxlogfilecount");
		connectionValidKeys.add("maxlogfilesize");
		connectionValidKeys.add("maxrows");
		connectionValidKeys.add("offline");
		connectionValidKeys.add("organizationuuid");
		connectionValidKeys.add("other");
		connectionValidKeys.add("pagesize");
		connectionValidKeys.add("poolidletimeout");
		connectionValidKeys.add("poolmaxsize");
		connectionValidKeys.add("poolminsize");
		connectionValidKeys.add("poolwaittime");
		connectionValidKeys.add("proxyauthscheme");
		connectionValidKeys.add("proxyautodetect");
		connectionValidKeys.add("proxyexceptions");
		connectionValidKeys.add("proxypassword");
		connectionValidKeys.add("proxyport");
		connectionValidKeys.add("proxyserver");
		connectionValidKeys.add("proxyssltype");
		connectionValidKeys.add("proxyuser");
		connectionValidKeys.add("pseudocolumns");
		connectionValidKeys.add("rtk");
		connectionValidKeys.add("sslservercert");
		connectionValidKeys.add("tables");
		connectionValidKeys.add("timeout");
		connectionValidKeys.add("useconnectionpooling");
		connectionValidKeys.add("userdefinedviews");
		connectionValidKeys.add("verbosity");
		connectionValidKeys.add("views");

		// The same extra list is used twice. First it widens the allowed set, and later it copies
		// any of these names the caller supplied into the settings, with no default.
		ArrayList<String> extraProperties = getExtraPropertyNames();
		for (String e : extraProperties)
			connectionValidKeys.add(e);
		

		// pd stays null unless an alias prefix matches. dataPart holds what remains of the URL
		// after its prefix, and isDriverOnly records the "config:" form.
		PropertyDefinitions pd = null;
		String dataPart = "";
		boolean isDriverOnly = false;

		// The "config:" form must be tested before the plain long prefix, which would also match
		// it. For example, the long prefix followed by "config:Timeout=5" leaves dataPart
		// "Timeout=5" and marks the connection as driver-config-only.
		if (url.toLowerCase().startsWith("jdbc:cdata:claudecompliance:config:")) {
			dataPart = url.substring("jdbc:cdata:claudecompliance:config:".length());
			isDriverOnly = true;
		} else if (url.toLowerCase().startsWith("jdbc:cdata:claudecompliance:") && url.length() > "jdbc:cdata:claudecompliance:".length()) {
			// The length checks require text after the prefix. A URL that is exactly a prefix
			// falls through to the alias loop, matches nothing there, and connects with an empty
			// dataPart.
			dataPart = url.substring("jdbc:cdata:claudecompliance:".length());
		} else if (url.toLowerCase().startsWith("jdbc:claudecompliance:") && url.length() > "jdbc:claudecompliance:".length()) {
			dataPart = url.substring("jdbc:claudecompliance:".length());
		} else {
			// Alias URLs also select that product's property definitions. For each alias the short
			// form is tried before the long one, and the first alias that matches ends the loop.
			String urlLC = url.toLowerCase();
			for (int i=1; i<productAliases.length; i++) {
				String product = productAliases[i];
				String shortPrefix = product + ":" + "jdbc:claudecompliance:";
				String cdataPrefix = product + ":" + "jdbc:cdata:claudecompliance:";
				if (urlLC.startsWith(shortPrefix)) {
					// The substring is cut from the original URL rather than the lowercased copy,
					// so setting names and values keep their case even though matching ignored it.
					dataPart = url.substring(shortPrefix.length());
					pd = ProductRegistry.getPropertyDefinitions(product);
					break;
				}
				if (urlLC.startsWith(cdataPrefix)) {
					dataPart = url.substring(cdataPrefix.length());
					pd = ProductRegistry.getPropertyDefinitions(product);
					break;
				}
			}
		}

		// A leading "novalidation:" turns off the name check for both the caller's Properties and
		// the URL settings, and is stripped before parsing. For example, the short prefix followed
		// by "novalidation:Foo=1" lets Foo through unchecked. The test runs on the original text,
		// so the marker is case-sensitive and recognized only directly after the prefix.
		boolean shouldValidate = true;
		if (dataPart.startsWith("novalidation:")) {
			shouldValidate = false;
			dataPart = dataPart.substring("novalidation:".length());
		}

		// the caller's properties, keys normalized
		Properties normTemp = new Properties();

		// defined holds the values that become the connection settings. corrected receives every
		// normalized key with its value, from both the Properties and the URL. Both are
		// Hashtables, which reject null keys and values.
		Hashtable<String, Object> defined = new Hashtable<String, Object>();
		Hashtable<String, Object> corrected = new Hashtable<String, Object>();

		// supplied properties and defaults are merged only when the lookup finds nothing for this data part
		if (ConnectionManager.getInstance().find(dataPart) == null) {
			// When the lookup returns non-null, this whole block is skipped. normTemp then stays
			// empty, so the initializer later receives no caller properties, and defined holds
			// only what the URL supplies.
			for (Object key : prop.keySet()) {
				// Keys are cast to String, so a non-String key throws ClassCastException here,
				// outside the try below, and reaches the caller unconverted. Normalizing removes
				// spaces and lowercases, so "Proxy Server" becomes "proxyserver".
				String normKey = ((String) key).replace(" ", "").toLowerCase();
				// Keys starting with "_persist_" keep their underscores and skip validation. Every
				// other key loses its underscores, so "Proxy_Server" also becomes "proxyserver"
				// before it is checked. A validation exception thrown here is not inside the try,
				// so it propagates unchanged.
				if (!normKey.startsWith("_persist_")) {
					normKey = normKey.replace("_", "");
					if (shouldValidate) {
						validatePropertyName(connectionValidKeys, normKey.toLowerCase());
					}
				}
				// Keys that normalize to the same name overwrite each other. With both "Timeout"
				// and "time_out" present, whichever the key-set iteration reaches last wins.
				normTemp.put(normKey, prop.get(key));
				corrected.put(normKey, prop.get(key));
				// Only on the alias path are caller values copied into defined immediately, as
				// strings or as InputStream objects. Otherwise they reach defined only through the
				// definition loop or the extra-name loop below.
				if (pd != null) {
					putPropertyValue(defined, normKey, normTemp.get(normKey));
				}
			}
			// Without an alias, the generic "jdbc" definitions are used and pdFound becomes false.
			// That limits the loop below to rows that apply to the driver. If no definitions exist
			// at all, a SQLException is thrown outside the try block.
			boolean pdFound = true;
			if (pd == null) {
				pd = ProductRegistry.getPropertyDefinitions("jdbc");
				pdFound = false;
			}
			if (pd == null) {
				throw new SQLException("No property definitions found for product: " + "jdbc");
			}
			// Each row gives a name in column 0 and a default in column 3. The name is only
			// lowercased, so a caller value is picked up only when the normalized key equals that
			// lowercased name. When the caller gave nothing, the row's default is stored instead,
			// if it has one.
			while (pd.next()) {
				if (!pdFound & !pd.appliesToDriver())
					continue;
				putProperty(defined, pd.getColumn(0), normTemp, pd.getColumn(0).toLowerCase(), pd.getColumn(3));
			}
			// Extra names carry no default, so they land in defined only when the caller supplied
			// them.
			for (String propName : extraProperties) {
				putProperty(defined, propName, normTemp, propName.toLowerCase(), null);
			}
		}

		try {
			// The data part is resolved first and the result parsed into name/value pairs.
			// Exceptions from either step, like those from everything else up to the end of the
			// try, are converted in the catch below.
			String p = ConnectionUtil.resolveConnectionString(dataPart);
			Hashtable parsed = PropertyParser.parse(p);
			for (Enumeration keys = parsed.keys(); keys.hasMoreElements(); ) {
				String connkey = (String) keys.nextElement();
				String val = (String)parsed.get(connkey);
				// URL values are trimmed and, because they are written after the Properties and
				// defaults, they replace them. For example, Properties timeout=30 with a URL
				// setting "Timeout=90" leaves defined timeout as "90".
				val = val.trim();
				// URL keys get the same normalization as Properties keys, so "Pool Max Size" and
				// "pool_max_size" both become "poolmaxsize".
				String normKey = connkey.replace(" ", "").toLowerCase();
				if (!normKey.startsWith("_persist_")) {
					normKey = normKey.replace("_", "");
					if (shouldValidate) {
						validatePropertyName(connectionValidKeys, normKey.toLowerCase());
					}
				}
				defined.put(normKey, val);
				corrected.put(normKey, val);
			}
			// The static runtimeKey is used only when nothing usable came in: "rtk" is absent or
			// its string form is empty. A non-empty rtk from the URL or Properties is always kept.
			if (runtimeKey != null && (defined.get("rtk") == null || defined.get("rtk").toString().isEmpty())) {
				defined.put("rtk", runtimeKey);
			}
			// For the "config:" form, the lowercased flag "driverconfigonly" is set to "true"
			// after the URL values are stored, so it replaces any value the URL gave for that
			// name.
			if (isDriverOnly) {
				defined.put("DriverConfigOnly".toLowerCase(), "true");
			}

			// The resolved string p is passed here, not dataPart. The result is cast to
			// ConnectionConfiguration, and any other type ends in the catch below.
			ConnectionConfiguration config = (ConnectionConfiguration)ConnectionManager.getInstance().createConfiguration("JDBC Driver", p, defined, corrected);
			// The connection is built from the configuration. The initializer then receives this
			// driver and the normalized caller properties, and only after that the URL.
			ClaudeComplianceConnection conn = new ClaudeComplianceConnection(config);

			ConnectionInitializer initializer = (ConnectionInitializer)ConnectionUtil.getInitializer(conn);
			initializer.initialize(this, normTemp);

			// setUrl receives url, not dataPart, so the stored URL keeps the prefix and any alias,
			// "config:" or "novalidation:" parts.
			initializer.setUrl(url);

			return conn;
		} catch (Exception jex) {
			// Any Exception raised inside the try, checked or unchecked, leaves as the
			// SQLException built by ConnectionUtil.toSQLException. This includes
			// ClassCastException from the casts on the configuration and the initializer.
			throw ConnectionUtil.toSQLException(jex);
		}
	}

	/**
	 * 
	 * Gets the major version of the driver.
	 * 
	 */
	public int getMajorVersion() {
		return 26;
	}

	/**
	 * 
	 * Gets the minor version of the driver.
	 * 
	 */
	public int getMinorVersion() {
		return 0;
	}

	/**
	 * 
	 * Gets information about the possible properties for this driver.
     * 
	 */
	public DriverPropertyInfo[] getPropertyInfo(String url, Properties properties)
			throws SQLException {
		// A null Properties is replaced by an empty one, so each lookup below falls back to its
		// default.
		if (properties == null){
			properties = new Properties();
		}

		// Prefix handling mirrors connect except for the "config:" and "novalidation:" forms,
		// which are not stripped here. The text after the long or short prefix becomes connString.
		String connString = "";
		if (url.toLowerCase().startsWith("jdbc:cdata:claudecompliance:") && url.length() > "jdbc:cdata:claudecompliance:".length()) {
			connString = url.substring("jdbc:cdata:claudecompliance:".length());
		} else if (url.toLowerCase().startsWith("jdbc:claudecompliance:") && url.length() > "jdbc:claudecompliance:".length()) {
			connString = url.substring("jdbc:claudecompliance:".length());
		} else {
			// For an alias URL the answer comes straight from that product's definitions. Neither
			// the URL's own settings nor the properties argument affect it.
			String urlLC = url.toLowerCase();
			for (int i=1; i<productAliases.length; i++) {
				String product = productAliases[i];
				if (urlLC.startsWith(product + ":" + "jdbc:claudecompliance:") || urlLC.startsWith(product + ":" + "jdbc:cdata:claudecompliance:")) {
					return toPropertyInfos(ProductRegistry.getPropertyDefinitions(product));
				}
			}
		}

		// connProps stays empty for a URL that starts with neither driver prefix. In that case
		// every entry below is built from the properties argument and the defaults alone.
		Hashtable connProps = new Hashtable();		

		if (url != null && (url.toLowerCase().startsWith("jdbc:claudecompliance:") || url.toLowerCase().startsWith("jdbc:cdata:claudecompliance:"))) {
			try {
				// Resolving and parsing failures are rethrown as SQLException through the same
				// converter connect uses.
				String p = ConnectionUtil.resolveConnectionString(connString);
				connProps = PropertyParser.parse(p);
			} catch (Exception e) {
				throw ConnectionUtil.toSQLException(e);
			}
		}

		// Unlike connect, underscores are not removed from the keys here. A URL setting
		// "Proxy_Server=h" therefore does not match ProxyServer, and its value is not reported.
		Hashtable passed = new Hashtable();
		for (Enumeration keys = connProps.keys(); keys.hasMoreElements(); ) {
			String key = (String) keys.nextElement();
			String val = (String)connProps.get(key);
			val = val.trim();
			// Keys are lowercased with spaces removed, and values are trimmed. When a URL value
			// matches a name below, the value is kept and only its metadata is overwritten, so it
			// wins over the properties argument.
			passed.put(key.replace(" ", "").toLowerCase(), new ConnectionProperty(key, val, false, null, null));
		}

		// p collects one ConnectionProperty per supported setting in a fixed order, and that order
		// becomes the order of the returned array. Each block below follows one pattern: take the
		// lowercase key's value or a default from properties, split the choice list, then either
		// reuse the URL entry or build a new one.
		List p = new ArrayList();
		String name;
		String value;
		boolean required;
		String shortDescription;
		String[] choices;


		// Only APIKey is marked required. Every other block sets required to false.
		name = "APIKey";
		// Properties.getProperty looks up the lowercase key exactly. A properties argument holding
		// "APIKey" is therefore not seen, and the empty default is used. A value that is not a
		// String is also treated as absent.
		value = properties.getProperty("apikey", "").toString();
		shortDescription = "Specifies the Compliance Access Key used to authenticate to the Claude Compliance API.";
		// Splitting "" on commas yields a one-element array, which the choice test below turns
		// into null. Free-text properties therefore report no choices, and so would a list with
		// just one choice.
		choices = "".split(",");
		required = true;

		ConnectionProperty prop0 = null;
		name = name.toLowerCase();
		if (passed.containsKey(name)) {
			prop0 = (ConnectionProperty)passed.get(name);
			prop0.description = shortDescription;
			prop0.name = "APIKey";
			prop0.required = required;
			// A URL entry is reused in place: its value stays, while its name, description,
			// required flag and choices are replaced. The reported name is the canonical spelling
			// whatever case the URL used.
			prop0.choices = (choices.length == 1 ? null : choices);
		} else {
			prop0 = new ConnectionProperty("APIKey", value, required, shortDescription, (choices.length == 1 ? null : choices));
		}
		p.add(prop0);

		name = "OrganizationUUID";
		value = properties.getProperty("organizationuuid", "").toString();
		shortDescription = "Specifies the UUID of the organization that the provider uses to scope organization-level views.";
		choices = "".split(",");
		required = false;

		ConnectionProperty prop1 = null;
		name = name.toLowerCase();
		if (passed.containsKey(name)) {
			prop1 = (ConnectionProperty)passed.get(name);
			prop1.description = shortDescription;
			prop1.name = "OrganizationUUID";
			prop1.required = required;
			prop1.choices = (choices.length == 1 ? null : choices);
		} else {
			prop1 = new ConnectionProperty("OrganizationUUID", value, required, shortDescription, (choices.length == 1 ? null : choices));
		}
		p.add(prop1);

		name = "SSLServerCert";
		value = properties.getProperty("sslservercert", "").toString();
		shortDescription = "Specifies the certificate to be accepted from the server when connecting using TLS/SSL.";
		choices = "".split(",");
		required = false;

		ConnectionProperty prop2 = null;
		name = name.toLowerCase();
		if (passed.containsKey(name)) {
			prop2 = (ConnectionProperty)passed.get(name);
			prop2.description = shortDescription;
			prop2.name = "SSLServerCert";
			prop2.required = required;
			prop2.choices = (choices.length == 1 ? null : choices);
		} else {
			prop2 = new ConnectionProperty("SSLServerCert", value, required, shortDescription, (choices.length == 1 ? null : choices));
		}
		p.add(prop2);

		name = "FirewallAutoDetect";
		// Boolean settings report their defaults as the strings "False" or "True". Nothing here
		// parses them or checks their values.
		value = properties.getProperty("firewallautodetect", "False").toString();
		shortDescription = "Specifies whether the provider detects proxy settings from the environment, rather than using the firewall connection properties you specify manually.";
		choices = "".split(",");
		required = false;

		ConnectionProperty prop3 = null;
		name = name.toLowerCase();
		if (passed.containsKey(name)) {
			prop3 = (ConnectionProperty)passed.get(name);
			prop3.description = shortDescription;
			prop3.name = "FirewallAutoDetect";
			prop3.required = required;
			prop3.choices = (choices.length == 1 ? null : choices);
		} else {
			prop3 = new ConnectionProperty("FirewallAutoDetect", value, required, shortDescription, (choices.length == 1 ? null : choices));
		}
		p.add(prop3);

		name = "FirewallType";
		value = properties.getProperty("firewalltype", "NONE").toString();
		shortDescription = "Specifies the protocol the provider uses to tunnel traffic through a proxy-based firewall.";
		// This is a real choice list: four names split from the comma string and reported as
		// choices. A value from the URL is not checked against them, so "FirewallType=HTTP" is
		// reported as HTTP alongside these four choices.
		choices = "NONE,TUNNEL,SOCKS4,SOCKS5".split(",");
		required = false;

		ConnectionProperty prop4 = null;
		name = name.toLowerCase();
		if (passed.containsKey(name)) {
			prop4 = (ConnectionProperty)passed.get(name);
			prop4.description = shortDescription;
			prop4.name = "FirewallType";
			prop4.required = required;
			prop4.choices = (choices.length == 1 ? null : choices);
		} else {
			prop4 = new ConnectionProperty("FirewallType", value, required, shortDescription, (choices.length == 1 ? null : choices));
		}
		p.add(prop4);

		name = "FirewallServer";
		value = properties.getProperty("firewallserver", "").toString();
		shortDescription = "Identifies the IP address, DNS name, or host name of a proxy used to traverse a firewall and relay user queries to network resources.";
		choices = "".split(",");
		required = false;

		ConnectionProperty prop5 = null;
		name = name.toLowerCase();
		if (passed.containsKey(name)) {
			prop5 = (ConnectionProperty)passed.get(name);
			prop5.description = shortDescription;
			prop5.name = "FirewallServer";
			prop5.required = required;
			prop5.choices = (choices.length == 1 ? null : choices);
		} else {
			prop5 = new ConnectionProperty("FirewallServer", value, required, shortDescription, (choices.length == 1 ? null : choices));
		}
		p.add(prop5);

		name = "FirewallPort";
		// FirewallPort reports "0" when unset. No numeric parsing or range check happens in this
		// method.
		value = properties.getProperty("firewallport", "0").toString();
		shortDescription = "Specifies the TCP port to be used for a proxy-based firewall.";
		choices = "".split(",");
		required = false;

		ConnectionProperty prop6 = null;
		name = name.toLowerCase();
		if (passed.containsKey(name)) {
			prop6 = (ConnectionProperty)passed.get(name);
			prop6.description = shortDescription;
			prop6.name = "FirewallPort";
			prop6.required = required;
			prop6.choices = (choices.length == 1 ? null : choices);
		} else {
			prop6 = new ConnectionProperty("FirewallPort", value, required, shortDescription, (choices.length == 1 ? null : choices));
		}
		p.add(prop6);

		name = "FirewallUser";
		value = properties.getProperty("firewalluser", "").toString();
		shortDescription = "Identifies the user ID of the account authenticating to a proxy-based firewall.";
		choices = "".split(",");
		required = false;

		ConnectionProperty prop7 = null;
		name = name.toLowerCase();
		if (passed.containsKey(name)) {
			prop7 = (ConnectionProperty)passed.get(name);
			prop7.description = shortDescription;
			prop7.name = "FirewallUser";
			prop7.required = required;
			prop7.choices = (choices.length == 1 ? null : choices);
		} else {
			prop7 = new ConnectionProperty("FirewallUser", value, required, shortDescription, (choices.length == 1 ? null : choices));
		}
		p.add(prop7);

		name = "FirewallPassword";
		// Password values, whether from properties or the URL, are placed in the returned info
		// unchanged.
		value = properties.getProperty("firewallpassword", "").toString();
		shortDescription = "Specifies the password of the user account authenticating to a proxy-based firewall.";
		choices = "".split(",");
		required = false;

		ConnectionProperty prop8 = null;
		name = name.toLowerCase();
		if (passed.containsKey(name)) {
			prop8 = (ConnectionProperty)passed.get(name);
			prop8.description = shortDescription;
			prop8.name = "FirewallPassword";
			prop8.required = required;
			prop8.choices = (choices.length == 1 ? null : choices);
		} else {
			prop8 = new ConnectionProperty("FirewallPassword", value, required, shortDescription, (choices.length == 1 ? null : choices));
		}
		p.add(prop8);

		name = "ProxyAutoDetect";
		value = properties.getProperty("proxyautodetect", "False").toString();
		shortDescription = "Specifies whether the provider checks your system proxy settings for existing proxy server configurations, rather than using a manually specified proxy server.";
		choices = "".split(",");
		required = false;

		ConnectionProperty prop9 = null;
		name = name.toLowerCase();
		if (passed.containsKey(name)) {
			prop9 = (ConnectionProperty)passed.get(name);
			prop9.description = shortDescription;
			prop9.name = "ProxyAutoDetect";
			prop9.required = required;
			prop9.choices = (choices.length == 1 ? null : choices);
		} else {
			prop9 = new ConnectionProperty("ProxyAutoDetect", value, required, shortDescription, (choices.length == 1 ? null : choices));
		}
		p.add(prop9);

		name = "ProxyServer";
		value = properties.getProperty("proxyserver", "").toString();
		shortDescription = "Identifies the hostname or IP address of the proxy server through which you want to route HTTP traffic.";
		choices = "".split(",");
		required = false;

		ConnectionProperty prop10 = null;
		name = name.toLowerCase();
		if (passed.containsKey(name)) {
			prop10 = (ConnectionProperty)passed.get(name);
			prop10.description = shortDescription;
			prop10.name = "ProxyServer";
			prop10.required = required;
			prop10.choices = (choices.length == 1 ? null : choices);
		} else {
			prop10 = new ConnectionProperty("ProxyServer", value, required, shortDescription, (choices.length == 1 ? null : choices));
		}
		p.add(prop10);

		name = "ProxyPort";
		// ProxyPort falls back to "80", while FirewallPort above falls back to "0".
		value = properties.getProperty("proxyport", "80").toString();
		shortDescription = "Identifies the TCP port on your specified proxy server that has been reserved for routing HTTP traffic to and from the client.";
		choices = "".split(",");
		required = false;

		ConnectionProperty prop11 = null;
		name = name.toLowerCase();
		if (passed.containsKey(name)) {
			prop11 = (ConnectionProperty)passed.get(name);
			prop11.description = shortDescription;
			prop11.name = "ProxyPort";
			prop11.required = required;
			prop11.choices = (choices.length == 1 ? null : choices);
		} else {
			prop11 = new ConnectionProperty("ProxyPort", value, required, shortDescription, (choices.length == 1 ? null : choices));
		}
		p.add(prop11);

		name = "ProxyAuthScheme";
		// The default "BASIC" is given separately from the five-name choice list, so changing one
		// does not change the other.
		value = properties.getProperty("proxyauthscheme", "BASIC").toString();
		shortDescription = "Specifies the authentication method the provider uses when authenticating to the proxy server specified in the ProxyServer connection property.";
		choices = "BASIC,DIGEST,NONE,NEGOTIATE,NTLM".split(",");
		required = false;

		ConnectionProperty prop12 = null;
		name = name.toLowerCase();
		if (passed.containsKey(name)) {
			prop12 = (ConnectionProperty)passed.get(name);
			prop12.description = shortDescription;
			prop12.name = "ProxyAuthScheme";
			prop12.required = required;
			prop12.choices = (choices.length == 1 ? null : choices);
		} else {
			prop12 = new ConnectionProperty("ProxyAuthScheme", value, required, shortDescription, (choices.length == 1 ? null : choices));
		}
		p.add(prop12);

		name = "ProxyUser";
		value = properties.getProperty("proxyuser", "").toString();
		shortDescription = "Provides the username of a user account registered with the proxy server specified in the ProxyServer connection property.";
		choices = "".split(",");
		required = false;

		ConnectionProperty prop13 = null;
		name = name.toLowerCase();
		if (passed.containsKey(name)) {
			prop13 = (ConnectionProperty)passed.get(name);
			prop13.description = shortDescription;
			prop13.name = "ProxyUser";
			prop13.required = required;
			prop13.choices = (choices.length == 1 ? null : choices);
		} else {
			prop13 = new ConnectionProperty("ProxyUser", value, required, shortDescription, (choices.length == 1 ? null : choices));
		}
		p.add(prop13);

		name = "ProxyPassword";
		value = properties.getProperty("proxypassword", "").toString();
		shortDescription = "Specifies the password of the user specified in the ProxyUser connection property.";
		choices = "".split(",");
		required = false;

		ConnectionProperty prop14 = null;
		name = name.toLowerCase();
		if (passed.containsKey(name)) {
			prop14 = (ConnectionProperty)passed.get(name);
			prop14.description = shortDescription;
			prop14.name = "ProxyPassword";
			prop14.required = required;
			prop14.choices = (choices.length == 1 ? null : choices);
		} else {
			prop14 = new ConnectionProperty("ProxyPassword", value, required, shortDescription, (choices.length == 1 ? null : choices));
		}
		p.add(prop14);

		name = "ProxySSLType";
		value = properties.getProperty("proxyssltype", "AUTO").toString();
		shortDescription = "Specifies the SSL type to use when connecting to the proxy server specified in the ProxyServer connection property.";
		// The fallback "AUTO" is one of the four ProxySSLType choices, but it is passed to
		// getProperty on its own rather than taken from the list.
		choices = "AUTO,ALWAYS,NEVER,TUNNEL".split(",");
		required = false;

		ConnectionProperty prop15 = null;
		name = name.toLowerCase();
		if (passed.containsKey(name)) {
			prop15 = (ConnectionProperty)passed.get(name);
			prop15.description = shortDescription;
			prop15.name = "ProxySSLType";
			prop15.required = required;
			prop15.choices = (choices.length == 1 ? null : choices);
		} else {
			prop15 = new ConnectionProperty("ProxySSLType", value, required, shortDescription, (choices.length == 1 ? null : choices));
		}
		p.add(prop15);

		name = "ProxyExceptions";
		value = properties.getProperty("proxyexceptions", "").toString();
		shortDescription = "Specifies a semicolon-separated list of destination hostnames or IPs that are exempt from connecting through the proxy server set in the ProxyServer connection property.";
		choices = "".split(",");
		required = false;

		ConnectionProperty prop16 = null;
		name = name.toLowerCase();
		if (passed.containsKey(name)) {
			prop16 = (ConnectionProperty)passed.get(name);
			prop16.description = shortDescription;
			prop16.name = "ProxyExceptions";
			prop16.required = required;
			prop16.choices = (choices.length == 1 ? null : choices);
		} else {
			prop16 = new ConnectionProperty("ProxyExceptions", value, required, shortDescription, (choices.length == 1 ? null : choices));
		}
		p.add(prop16);

		name = "Logfile";
		value = properties.getProperty("logfile", "").toString();
		shortDescription = "Specifies the file path to the log file where the provider records its activities, such as authentication, query execution, and connection details.";
		choices = "".split(",");
		required = false;

		ConnectionProperty prop17 = null;
		name = name.toLowerCase();
		if (passed.containsKey(name)) {
			prop17 = (ConnectionProperty)passed.get(name);
			prop17.description = shortDescription;
			prop17.name = "Logfile";
			prop17.required = required;
			prop17.choices = (choices.length == 1 ? null : choices);
		} else {
			prop17 = new ConnectionProperty("Logfile", value, required, shortDescription, (choices.length == 1 ? null : choices));
		}
		p.add(prop17);

		name = "Verbosity";
		// Verbosity's default "1" is a string, and the 1 to 5 range named in the description is
		// not enforced here.
		value = properties.getProperty("verbosity", "1").toString();
		shortDescription = "Specifies the verbosity level of the log file, which controls the amount of detail logged. Supported values range from 1 to 5.";
		choices = "".split(",");
		required = false;

		ConnectionProperty prop18 = null;
		name = name.toLowerCase();
		if (passed.containsKey(name)) {
			prop18 = (ConnectionProperty)passed.get(name);
			prop18.description = shortDescription;
			prop18.name = "Verbosity";
			prop18.required = required;
			prop18.choices = (choices.length == 1 ? null : choices);
		} else {
			prop18 = new ConnectionProperty("Verbosity", value, required, shortDescription, (choices.length == 1 ? null : choices));
		}
		p.add(prop18);

		name = "LogModules";
		value = properties.getProperty("logmodules", "").toString();
		shortDescription = "Specifies the core modules to include in the log file. Use a semicolon-separated list of module names. By default, all modules are logged.";
		choices = "".split(",");
		required = false;

		ConnectionProperty prop19 = null;
		name = name.toLowerCase();
		if (passed.containsKey(name)) {
			prop19 = (ConnectionProperty)passed.get(name);
			prop19.description = shortDescription;
			prop19.name = "LogModules";
			prop19.required = required;
			prop19.choices = (choices.length == 1 ? null : choices);
		} else {
			prop19 = new ConnectionProperty("LogModules", value, required, shortDescription, (choices.length == 1 ? null : choices));
		}
		p.add(prop19);

		name = "MaxLogFileSize";
		// The size default "100MB" is reported as text; no unit parsing happens in this method.
		value = properties.getProperty("maxlogfilesize", "100MB").toString();
		shortDescription = "Specifies the maximum size of a single log file in bytes. For example, '10 MB'. When the file reaches the limit, the provider creates a new log file with the date and time appended to the name.";
		choices = "".split(",");
		required = false;

		ConnectionProperty prop20 = null;
		name = name.toLowerCase();
		if (passed.containsKey(name)) {
			prop20 = (ConnectionProperty)passed.get(name);
			prop20.description = shortDescription;
			prop20.name = "MaxLogFileSize";
			prop20.required = required;
			prop20.choices = (choices.length == 1 ? null : choices);
		} else {
			prop20 = new ConnectionProperty("MaxLogFileSize", value, required, shortDescription, (choices.length == 1 ? null : choices));
		}
		p.add(prop20);

		name = "MaxLogFileCount";
		// MaxLogFileCount, like MaxRows further down, defaults to "-1", and this method passes the
		// string through without interpreting it.
		value = properties.getProperty("maxlogfilecount", "-1").toString();
		shortDescription = "Specifies the maximum number of log files the provider retains. When the limit is reached, the oldest log file is deleted to make space for a new one.";
		choices = "".split(",");
		required = false;

		ConnectionProperty prop21 = null;
		name = name.toLowerCase();
		if (passed.containsKey(name)) {
			prop21 = (ConnectionProperty)passed.get(name);
			prop21.description = shortDescription;
			prop21.name = "MaxLogFileCount";
			prop21.required = required;
			prop21.choices = (choices.length == 1 ? null : choices);
		} else {
			prop21 = new ConnectionProperty("MaxLogFileCount", value, required, shortDescription, (choices.length == 1 ? null : choices));
		}
		p.add(prop21);

		name = "Location";
		// The Location and CacheLocation defaults contain a literal "%APPDATA%". This method does
		// not expand environment variables, so callers see that text as it stands.
		value = properties.getProperty("location", "%APPDATA%\\CData\\ClaudeCompliance Data Provider\\Schema").toString();
		shortDescription = "Specifies the location of a directory containing schema files that define tables, views, and stored procedures. Depending on your service's requirements, this may be expressed as either an absolute path or a relative path.";
		choices = "".split(",");
		required = false;

		ConnectionProperty prop22 = null;
		name = name.toLowerCase();
		if (passed.containsKey(name)) {
			prop22 = (ConnectionProperty)passed.get(name);
			prop22.description = shortDescription;
			prop22.name = "Location";
			prop22.required = required;
			prop22.choices = (choices.length == 1 ? null : choices);
		} else {
			prop22 = new ConnectionProperty("Location", value, required, shortDescription, (choices.length == 1 ? null : choices));
		}
		p.add(prop22);

		name = "BrowsableSchemas";
		value = properties.getProperty("browsableschemas", "").toString();
		shortDescription = "Optional setting that restricts the schemas reported to a subset of all available schemas. For example, BrowsableSchemas=SchemaA,SchemaB,SchemaC .";
		choices = "".split(",");
		required = false;

		ConnectionProperty prop23 = null;
		name = name.toLowerCase();
		if (passed.containsKey(name)) {
			prop23 = (ConnectionProperty)passed.get(name);
			prop23.description = shortDescription;
			prop23.name = "BrowsableSchemas";
			prop23.required = required;
			prop23.choices = (choices.length == 1 ? null : choices);
		} else {
			prop23 = new ConnectionProperty("BrowsableSchemas", value, required, shortDescription, (choices.length == 1 ? null : choices));
		}
		p.add(prop23);

		name = "Tables";
		value = properties.getProperty("tables", "").toString();
		shortDescription = "Specifies the list of tables you want reported in the metadata, instead of retrieving all the available tables from the data source. For example, Tables=TableA,TableB,TableC.";
		choices = "".split(",");
		required = false;

		ConnectionProperty prop24 = null;
		name = name.toLowerCase();
		if (passed.containsKey(name)) {
			prop24 = (ConnectionProperty)passed.get(name);
			prop24.description = shortDescription;
			prop24.name = "Tables";
			prop24.required = required;
			prop24.choices = (choices.length == 1 ? null : choices);
		} else {
			prop24 = new ConnectionProperty("Tables", value, required, shortDescription, (choices.length == 1 ? null : choices));
		}
		p.add(prop24);

		name = "Views";
		value = properties.getProperty("views", "").toString();
		shortDescription = "Specifies the list of views you want reported in the metadata, instead of retrieving all the available views from the data source. For example, Views=ViewA,ViewB,ViewC.";
		choices = "".split(",");
		required = false;

		ConnectionProperty prop25 = null;
		name = name.toLowerCase();
		if (passed.containsKey(name)) {
			prop25 = (ConnectionProperty)passed.get(name);
			prop25.description = shortDescription;
			prop25.name = "Views";
			prop25.required = required;
			prop25.choices = (choices.length == 1 ? null : choices);
		} else {
			prop25 = new ConnectionProperty("Views", value, required, shortDescription, (choices.length == 1 ? null : choices));
		}
		p.add(prop25);

		name = "AutoCache";
		value = properties.getProperty("autocache", "False").toString();
		shortDescription = "Specifies whether the content of tables targeted by SELECT queries is automatically cached to the specified cache database.";
		choices = "".split(",");
		required = false;

		ConnectionProperty prop26 = null;
		name = name.toLowerCase();
		if (passed.containsKey(name)) {
			prop26 = (ConnectionProperty)passed.get(name);
			prop26.description = shortDescription;
			prop26.name = "AutoCache";
			prop26.required = required;
			prop26.choices = (choices.length == 1 ? null : choices);
		} else {
			prop26 = new ConnectionProperty("AutoCache", value, required, shortDescription, (choices.length == 1 ? null : choices));
		}
		p.add(prop26);

		name = "CacheDriver";
		value = properties.getProperty("cachedriver", "").toString();
		shortDescription = "The driver class of a JDBC driver. The specified driver is used to connect to the target database for all caching operations.";
		choices = "".split(",");
		required = false;

		ConnectionProperty prop27 = null;
		name = name.toLowerCase();
		if (passed.containsKey(name)) {
			prop27 = (ConnectionProperty)passed.get(name);
			prop27.description = shortDescription;
			prop27.name = "CacheDriver";
			prop27.required = required;
			prop27.choices = (choices.length == 1 ? null : choices);
		} else {
			prop27 = new ConnectionProperty("CacheDriver", value, required, shortDescription, (choices.length == 1 ? null : choices));
		}
		p.add(prop27);

		name = "CacheConnection";
		value = properties.getProperty("cacheconnection", "").toString();
		shortDescription = "Specifies the connection string for the specified cache database.";
		choices = "".split(",");
		required = false;

		ConnectionProperty prop28 = null;
		name = name.toLowerCase();
		if (passed.containsKey(name)) {
			prop28 = (ConnectionProperty)passed.get(name);
			prop28.description = shortDescription;
			prop28.name = "CacheConnection";
			prop28.required = required;
			prop28.choices = (choices.length == 1 ? null : choices);
		} else {
			prop28 = new ConnectionProperty("CacheConnection", value, required, shortDescription, (choices.length == 1 ? null : choices));
		}
		p.add(prop28);

		name = "CacheLocation";
		value = properties.getProperty("cachelocation", "%APPDATA%\\CData\\ClaudeCompliance Data Provider").toString();
		shortDescription = "Specifies the path to the cache when caching to a file.";
		choices = "".split(",");
		required = false;

		ConnectionProperty prop29 = null;
		name = name.toLowerCase();
		if (passed.containsKey(name)) {
			prop29 = (ConnectionProperty)passed.get(name);
			prop29.description = shortDescription;
			prop29.name = "CacheLocation";
			prop29.required = required;
			prop29.choices = (choices.length == 1 ? null : choices);
		} else {
			prop29 = new ConnectionProperty("CacheLocation", value, required, shortDescription, (choices.length == 1 ? null : choices));
		}
		p.add(prop29);

		name = "CacheTolerance";
		// CacheTolerance falls back to "600". The dependency on AutoCache named in its description
		// is not checked here.
		value = properties.getProperty("cachetolerance", "600").toString();
		shortDescription = "Notes the tolerance, in seconds, for stale data in the specified cache database. Requires AutoCache to be set to True.";
		choices = "".split(",");
		required = false;

		ConnectionProperty prop30 = null;
		name = name.toLowerCase();
		if (passed.containsKey(name)) {
			prop30 = (ConnectionProperty)passed.get(name);
			prop30.description = shortDescription;
			prop30.name = "CacheTolerance";
			prop30.required = required;
			prop30.choices = (choices.length == 1 ? null : choices);
		} else {
			prop30 = new ConnectionProperty("CacheTolerance", value, required, shortDescription, (choices.length == 1 ? null : choices));
		}
		p.add(prop30);

		name = "Offline";
		value = properties.getProperty("offline", "False").toString();
		shortDescription = "Gets the data from the specified cache database instead of live Claude Compliance data.";
		choices = "".split(",");
		required = false;

		ConnectionProperty prop31 = null;
		name = name.toLowerCase();
		if (passed.containsKey(name)) {
			prop31 = (ConnectionProperty)passed.get(name);
			prop31.description = shortDescription;
			prop31.name = "Offline";
			prop31.required = required;
			prop31.choices = (choices.length == 1 ? null : choices);
		} else {
			prop31 = new ConnectionProperty("Offline", value, required, shortDescription, (choices.length == 1 ? null : choices));
		}
		p.add(prop31);

		name = "CacheMetadata";
		value = properties.getProperty("cachemetadata", "False").toString();
		shortDescription = "Determines whether the provider caches table metadata to a file-based cache database.";
		choices = "".split(",");
		required = false;

		ConnectionProperty prop32 = null;
		name = name.toLowerCase();
		if (passed.containsKey(name)) {
			prop32 = (ConnectionProperty)passed.get(name);
			prop32.description = shortDescription;
			prop32.name = "CacheMetadata";
			prop32.required = required;
			prop32.choices = (choices.length == 1 ? null : choices);
		} else {
			prop32 = new ConnectionProperty("CacheMetadata", value, required, shortDescription, (choices.length == 1 ? null : choices));
		}
		p.add(prop32);

		name = "ConnectionLifeTime";
		value = properties.getProperty("connectionlifetime", "0").toString();
		shortDescription = "Specifies the maximum lifetime of a connection in seconds. When the specified time elapses, the provider closes the connection.";
		choices = "".split(",");
		required = false;

		ConnectionProperty prop33 = null;
		name = name.toLowerCase();
		if (passed.containsKey(name)) {
			prop33 = (ConnectionProperty)passed.get(name);
			prop33.description = shortDescription;
			prop33.name = "ConnectionLifeTime";
			prop33.required = required;
			prop33.choices = (choices.length == 1 ? null : choices);
		} else {
			prop33 = new ConnectionProperty("ConnectionLifeTime", value, required, shortDescription, (choices.length == 1 ? null : choices));
		}
		p.add(prop33);

		name = "ConnectOnOpen";
		value = properties.getProperty("connectonopen", "False").toString();
		shortDescription = "Specifies whether the provider establishes a connection to Claude Compliance immediately upon opening the connection. Set ConnectOnOpen to True if immediate connectivity verification is necessary.";
		choices = "".split(",");
		required = false;

		ConnectionProperty prop34 = null;
		name = name.toLowerCase();
		if (passed.containsKey(name)) {
			prop34 = (ConnectionProperty)passed.get(name);
			prop34.description = shortDescription;
			prop34.name = "ConnectOnOpen";
			prop34.required = required;
			prop34.choices = (choices.length == 1 ? null : choices);
		} else {
			prop34 = new ConnectionProperty("ConnectOnOpen", value, required, shortDescription, (choices.length == 1 ? null : choices));
		}
		p.add(prop34);

		name = "MaxRows";
		value = properties.getProperty("maxrows", "-1").toString();
		shortDescription = "Specifies the maximum number of rows returned for queries that do not include either aggregation or GROUP BY.";
		choices = "".split(",");
		required = false;

		ConnectionProperty prop35 = null;
		name = name.toLowerCase();
		if (passed.containsKey(name)) {
			prop35 = (ConnectionProperty)passed.get(name);
			prop35.description = shortDescription;
			prop35.name = "MaxRows";
			prop35.required = required;
			prop35.choices = (choices.length == 1 ? null : choices);
		} else {
			prop35 = new ConnectionProperty("MaxRows", value, required, shortDescription, (choices.length == 1 ? null : choices));
		}
		p.add(prop35);

		name = "Other";
		value = properties.getProperty("other", "").toString();
		shortDescription = "Specifies advanced connection properties for specialized scenarios. Use this property only under the guidance of our Support team to address specific issues.";
		choices = "".split(",");
		required = false;

		ConnectionProperty prop36 = null;
		name = name.toLowerCase();
		if (passed.containsKey(name)) {
			prop36 = (ConnectionProperty)passed.get(name);
			prop36.description = shortDescription;
			prop36.name = "Other";
			prop36.required = required;
			prop36.choices = (choices.length == 1 ? null : choices);
		} else {
			prop36 = new ConnectionProperty("Other", value, required, shortDescription, (choices.length == 1 ? null : choices));
		}
		p.add(prop36);

		name = "PageSize";
		value = properties.getProperty("pagesize", "5000").toString();
		shortDescription = "Specifies the maximum number of records requested per page from Claude Compliance.";
		choices = "".split(",");
		required = false;

		ConnectionProperty prop37 = null;
		name = name.toLowerCase();
		if (passed.containsKey(name)) {
			prop37 = (ConnectionProperty)passed.get(name);
			prop37.description = shortDescription;
			prop37.name = "PageSize";
			prop37.required = required;
			prop37.choices = (choices.length == 1 ? null : choices);
		} else {
			prop37 = new ConnectionProperty("PageSize", value, required, shortDescription, (choices.length == 1 ? null : choices));
		}
		p.add(prop37);

		name = "PoolIdleTimeout";
		// The pool settings are gathered independently. Nothing here checks that PoolMinSize is at
		// most PoolMaxSize, or that UseConnectionPooling is on when they are given.
		value = properties.getProperty("poolidletimeout", "60").toString();
		shortDescription = "Specifies the maximum idle time, in seconds, that a connection can remain in the pool before being closed. " + " Requires UseConnectionPooling=True.";
		choices = "".split(",");
		required = false;

		ConnectionProperty prop38 = null;
		name = name.toLowerCase();
		if (passed.containsKey(name)) {
			prop38 = (ConnectionProperty)passed.get(name);
			prop38.description = shortDescription;
			prop38.name = "PoolIdleTimeout";
			prop38.required = required;
			prop38.choices = (choices.length == 1 ? null : choices);
		} else {
			prop38 = new ConnectionProperty("PoolIdleTimeout", value, required, shortDescription, (choices.length == 1 ? null : choices));
		}
		p.add(prop38);

		name = "PoolMaxSize";
		value = properties.getProperty("poolmaxsize", "100").toString();
		shortDescription = "Specifies the maximum number of connections allowed in the connection pool.";
		choices = "".split(",");
		required = false;

		ConnectionProperty prop39 = null;
		name = name.toLowerCase();
		if (passed.containsKey(name)) {
			prop39 = (ConnectionProperty)passed.get(name);
			prop39.description = shortDescription;
			prop39.name = "PoolMaxSize";
			prop39.required = required;
			prop39.choices = (choices.length == 1 ? null : choices);
		} else {
			prop39 = new ConnectionProperty("PoolMaxSize", value, required, shortDescription, (choices.length == 1 ? null : choices));
		}
		p.add(prop39);

		name = "PoolMinSize";
		value = properties.getProperty("poolminsize", "1").toString();
		shortDescription = "Specifies the minimum number of connections to be maintained in the connection pool at all times.";
		choices = "".split(",");
		required = false;

		ConnectionProperty prop40 = null;
		name = name.toLowerCase();
		if (passed.containsKey(name)) {
			prop40 = (ConnectionProperty)passed.get(name);
			prop40.description = shortDescription;
			prop40.name = "PoolMinSize";
			prop40.required = required;
			prop40.choices = (choices.length == 1 ? null : choices);
		} else {
			prop40 = new ConnectionProperty("PoolMinSize", value, required, shortDescription, (choices.length == 1 ? null : choices));
		}
		p.add(prop40);

		name = "PoolWaitTime";
		value = properties.getProperty("poolwaittime", "60").toString();
		shortDescription = "Specifies the maximum number of seconds a connection request waits for an available connection in the pool. If the wait exceeds this time, an error is returned.";
		choices = "".split(",");
		required = false;

		ConnectionProperty prop41 = null;
		name = name.toLowerCase();
		if (passed.containsKey(name)) {
			prop41 = (ConnectionProperty)passed.get(name);
			prop41.description = shortDescription;
			prop41.name = "PoolWaitTime";
			prop41.required = required;
			prop41.choices = (choices.length == 1 ? null : choices);
		} else {
			prop41 = new ConnectionProperty("PoolWaitTime", value, required, shortDescription, (choices.length == 1 ? null : choices));
		}
		p.add(prop41);

		name = "PseudoColumns";
		value = properties.getProperty("pseudocolumns", "").toString();
		shortDescription = "Specifies the pseudocolumns to expose as table columns, expressed as a string in the format 'TableName=ColumnName;TableName=ColumnName'.";
		choices = "".split(",");
		required = false;

		ConnectionProperty prop42 = null;
		name = name.toLowerCase();
		if (passed.containsKey(name)) {
			prop42 = (ConnectionProperty)passed.get(name);
			prop42.description = shortDescription;
			prop42.name = "PseudoColumns";
			prop42.required = required;
			prop42.choices = (choices.length == 1 ? null : choices);
		} else {
			prop42 = new ConnectionProperty("PseudoColumns", value, required, shortDescription, (choices.length == 1 ? null : choices));
		}
		p.add(prop42);

		name = "RTK";
		// RTK is reported like any other property. The static runtimeKey fallback that connect
		// applies is not used here, so the value comes only from properties or the URL.
		value = properties.getProperty("rtk", "").toString();
		shortDescription = "Specifies the runtime key for licensing the provider. If unset or invalid, the provider defaults to the standard licensing method. This property is only required in environments where the standard licensing method is unsupported or requires a runtime key.";
		choices = "".split(",");
		required = false;

		ConnectionProperty prop43 = null;
		name = name.toLowerCase();
		if (passed.containsKey(name)) {
			prop43 = (ConnectionProperty)passed.get(name);
			prop43.description = shortDescription;
			prop43.name = "RTK";
			prop43.required = required;
			prop43.choices = (choices.length == 1 ? null : choices);
		} else {
			prop43 = new ConnectionProperty("RTK", value, required, shortDescription, (choices.length == 1 ? null : choices));
		}
		p.add(prop43);

		name = "Timeout";
		value = properties.getProperty("timeout", "60").toString();
		shortDescription = "Specifies the maximum time, in seconds, that the provider waits for a server response before throwing a timeout error.";
		choices = "".split(",");
		required = false;

		ConnectionProperty prop44 = null;
		name = name.toLowerCase();
		if (passed.containsKey(name)) {
			prop44 = (ConnectionProperty)passed.get(name);
			prop44.description = shortDescription;
			prop44.name = "Timeout";
			prop44.required = required;
			prop44.choices = (choices.length == 1 ? null : choices);
		} else {
			prop44 = new ConnectionProperty("Timeout", value, required, shortDescription, (choices.length == 1 ? null : choices));
		}
		p.add(prop44);

		name = "UseConnectionPooling";
		value = properties.getProperty("useconnectionpooling", "False").toString();
		shortDescription = "Enables the connection pooling feature, which allows the provider to reuse existing connections instead of creating new ones for each request.";
		choices = "".split(",");
		required = false;

		ConnectionProperty prop45 = null;
		name = name.toLowerCase();
		if (passed.containsKey(name)) {
			prop45 = (ConnectionProperty)passed.get(name);
			prop45.description = shortDescription;
			prop45.name = "UseConnectionPooling";
			prop45.required = required;
			prop45.choices = (choices.length == 1 ? null : choices);
		} else {
			prop45 = new ConnectionProperty("UseConnectionPooling", value, required, shortDescription, (choices.length == 1 ? null : choices));
		}
		p.add(prop45);

		name = "UserDefinedViews";
		// UserDefinedViews is the last of the 47 entries, so a property added after this block
		// appears last in the returned array.
		value = properties.getProperty("userdefinedviews", "").toString();
		shortDescription = "Specifies a filepath to a JSON configuration file that defines custom views. The provider automatically detects and uses the views specified in this file.";
		choices = "".split(",");
		required = false;

		ConnectionProperty prop46 = null;
		name = name.toLowerCase();
		if (passed.containsKey(name)) {
			prop46 = (ConnectionProperty)passed.get(name);
			prop46.description = shortDescription;
			prop46.name = "UserDefinedViews";
			prop46.required = required;
			prop46.choices = (choices.length == 1 ? null : choices);
		} else {
			prop46 = new ConnectionProperty("UserDefinedViews", value, required, shortDescription, (choices.length == 1 ? null : choices));
		}
		p.add(prop46);


		// Each collected entry becomes a DriverPropertyInfo through createPropertyInfo. A name
		// equal to "user" or "password", ignoring case, gets a trailing space appended before that
		// conversion.
		List<DriverPropertyInfo> output = new ArrayList<DriverPropertyInfo>();
		for (int i = 0; i < p.size(); i++) {
			ConnectionProperty property = (ConnectionProperty)p.get(i);
			String propertyName = property.name;
			if (propertyName.equalsIgnoreCase("user")) propertyName += " ";
			else if (propertyName.equalsIgnoreCase("password")) propertyName += " ";
			output.add(this.createPropertyInfo(propertyName, property.value, property.required, property.description, property.choices));
		}
		return output.toArray(new DriverPropertyInfo[0]);
	}

	/**
	 * Reads the definition cursor to its end and builds one DriverPropertyInfo per row. Column 0
	 * is the name, 3 the value, 4 the choices, 5 the description and 6 the required flag. Column 4
	 * is split only when it contains a comma, so "A,B" gives two choices while "A" or "" gives
	 * null. Required is true only when column 6 reads "true" in any case.
	 */
	private DriverPropertyInfo[] toPropertyInfos(PropertyDefinitions pd) {
		List<DriverPropertyInfo> l = new ArrayList<DriverPropertyInfo>();
		while (pd.next()) {
			String choicesStr = pd.getColumn(4);
			String[] choices = null;
			if (choicesStr.indexOf(",") > -1) {
				choices = choicesStr.split(",");
			}
			l.add(createPropertyInfo(pd.getColumn(0), pd.getColumn(3), pd.getColumn(6).equalsIgnoreCase("true"), pd.getColumn(5), choices));
		}
		return l.toArray(new DriverPropertyInfo[l.size()]);

	}

	/**
	 * Copies one setting from p into h under key. If ConfigUtil.matchesName pairs the key with
	 * "CustomizedLog", the raw object is copied only when present, and no default is ever stored.
	 * InputStream values are kept as objects rather than converted to strings. Otherwise a present
	 * value is stored as its string form, and an absent one falls back to defaultValue. A null
	 * default leaves h untouched, which keeps unsupplied extra names out of the settings.
	 */
	private static void putProperty(Hashtable h, String propName, Properties p, String key, String defaultValue) {
		Object o = p.get(key);
		if (ConfigUtil.matchesName("CustomizedLog", key)) {
			if (p.containsKey(key)) {
				h.put(key, o);
			}
			return;
		} else if (o instanceof InputStream) {
			h.put(key, o);
			return;
		}
		// containsKey is tested rather than o != null. Properties cannot hold null values, so a
		// present key always has a non-null o here.
		if (p.containsKey(key)) {
			h.put(key, o.toString());
		} else if (defaultValue != null) {
			h.put(key, defaultValue);
		}
	}

	/**
	 * Called only on the alias path in connect. InputStream values go in unchanged and everything
	 * else as toString. A null o would throw, but values taken from Properties are never null.
	 */
	private static void putPropertyValue(Hashtable h, String key, Object o) {
		if (o instanceof InputStream) {
			h.put(key, o);
			return;
		}
		h.put(key, o.toString());
	}

	private DriverPropertyInfo createPropertyInfo(String name,
			String value,
			boolean required,
			String description,
			String[] choices)
	{
		// The value is assigned after construction, so a null value stays null instead of becoming
		// the text "null".
		DriverPropertyInfo dpi = new DriverPropertyInfo(name, null);
		dpi.value = value == null ? null : value.toString();
		dpi.required = required;
		dpi.description = description;
		dpi.choices = choices;
		return dpi;
	}



	/**
	 * 
	 * Reports whether this driver is a JDBC Compliant <sup>TM</sup> driver.
	 *
	 */
	public boolean jdbcCompliant() {
		// Reports false, so the driver does not claim JDBC compliance.
		return false;
	}


	@Override
	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		// No parent logger is offered. Every call throws SQLFeatureNotSupportedException, so
		// callers must handle that instead of expecting a Logger.
		throw new SQLFeatureNotSupportedException("Not supported yet.");
	}

	/**
	 * Mutable holder used only inside getPropertyInfo. Its fields are public so that URL entries
	 * in passed can have their name, description, required flag and choices overwritten in place
	 * while keeping the parsed value. As an inner class, each instance also holds a reference to
	 * the driver that created it.
	 */
	class ConnectionProperty {
		public String name;
		public String value;
		public boolean required;
		public String description;
		public String[] choices;
		public ConnectionProperty(String name, String value, boolean required, String description, String[] choices) {
			this.name = name;
			this.value = value;
			this.required = required;
			this.description = description;
			this.choices = choices;
		}
	}

}
