/*
 * Generates a schema script for one activity type from a single sample record fetched from the
 * service. execute resolves the output file and table name, fetches the sample, and reads the
 * first record's top-level keys. It then builds the script text: five fixed columns, one attr per
 * remaining field (nested objects flattened, arrays kept as aggregate strings) and an ActorId
 * pseudo-column input. The script goes to a file, a caller's stream or a base64 output, and the
 * handler then reports Result and TableName. Key names are always collected before the document is
 * queried again, because each select moves the parser's current node.
 */
package ValnoTro;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Hashtable;

public class CreateActivitySchemaHandler implements RowSource
{
	@Override
	public void execute(ConnectionProperties connProps, ContextProvider contextProvider, SessionFactory request) throws FeedException
	{
		Session session = request.getSession();
		String activityType = session.getInput("ActivityType");
		// The file name is normalised first because resolveTableName derives the table name from
		// it; an invalid extension fails here, before any request is sent.
		String fileName = resolveFileName(session.getInput("FileName"));
		String tableName = resolveTableName(connProps, activityType, fileName);

		String data = fetchActivityJson(connProps, activityType);
		String schema = buildSchema(data, activityType, tableName);

		writeOutput(session, connProps, fileName, schema);

		session.setOutput("Result", "Success");
		session.setOutput("TableName", tableName);
		session.emit();
	}

	private static String fetchActivityJson(ConnectionProperties connProps, String activityType) throws FeedException
	{
		// limit=1 asks for a single activity, which is all the schema needs; the type is
		// URL-encoded because it is placed in a query string.
		String relativePath = "activities?activity_types[]=" + ConfigUtil.urlEncode(activityType) + "&limit=1";
		String url = ComplianceHelper.getServiceUrl(connProps) + relativePath;
		HttpRequest req = ComplianceHelper.createRequest(connProps, url);
		HttpResponse resp = new HttpResponse(req);

		ContentHandler handler = new ContentHandler();
		resp.setOutput(handler);

		ComplianceHelper.executeOrThrow(resp);
		return ConfigUtil.bytesToString(handler.getBytes());
	}

	private static String buildSchema(String json, String activityType, String tableName) throws FeedException
	{
		try
		{
			JsonDocument p = new JsonDocument();
			p.setLenient(true);
			p.load(json);

			// Fails when there is no data node, when it is empty, or when its first element cannot
			// be selected; on success the cursor rests on that first record, whose children are
			// read next.
			if (!p.select("/json/data") || p.getChildCount() == 0 || !p.select("/json/data/[1]"))
			{
				throw ErrorFactory.create(327685, ErrorSource.DATA_SOURCE,
				 "No activities were returned for ActivityType '{0}', so a schema cannot be generated.",
				 new Object[]{activityType});
			}

			// Names are gathered before buildRsbScript runs because appendAttr selects other
			// paths, which moves the cursor off the first record; empty names are dropped.
			ArrayList keys = new ArrayList();
			int count = p.getChildCount();
			for (int i = 0; i < count; i++)
			{
				String key = p.getChildName(i);
				if (!ConfigUtil.isEmpty(key)) keys.add(key);
			}

			return buildRsbScript(p, keys, activityType, tableName);
		}
		catch (FeedException e)
		{
			// Rethrown unchanged so the no-activities error is not rewrapped as a parse failure by
			// the general catch below.
			throw e;
		}
		catch (Exception e)
		{
			throw ErrorFactory.create(327685, ErrorSource.DATA_SOURCE,
			 "Could not parse the Activity Feed response: {0}",
			 new Object[]{ConfigUtil.getErrorMessage(e)});
		}
	}

	private static String buildRsbScript(JsonDocument p, ArrayList keys, String activityType, String tableName)
	{
		StringBuilder sb = new StringBuilder();

		sb.append("<rsb:script xmlns:rsb=\"http://www.script-ns.example/ns/rsbscript/2\">\r\n");
		sb.append("  <rsb:info title=\"").append(escapeXml(tableName)).append("\"");
		sb.append(" description=\"Generated view for ").append(escapeXml(activityType))
		 .append(" activities. This view was generated from one sample, always filters activity_types[] to this type, and supports server-side ORDER BY CreatedAt ASC or DESC.\"");
		// The base request path filters on this type; the value is URL-encoded and then
		// XML-escaped because it sits inside an XML attribute.
		sb.append(" other:get=\"activities?activity_types[]=").append(escapeXml(ConfigUtil.urlEncode(activityType))).append("\"");
		sb.append(" other:relativexpath=\"/json/data\" other:pagination=\"cursor\" other:maxlimit=\"5000\">\r\n");

		appendCommonAttrs(sb, activityType);

		// Raw keys that appendCommonAttrs already emits; the loop skips them so they do not appear
		// twice.
		Hashtable known = new Hashtable();
		known.put("id", "");
		known.put("created_at", "");
		known.put("organization_id", "");
		known.put("organization_uuid", "");
		known.put("type", "");

		// Lower-cased generated names that are already taken, including the fixed columns and the
		// ActorId input; e.g. a sample key actor_id becomes ActorId, whose lower form actorid is
		// found here, so no attr is emitted for it.
		Hashtable usedNames = new Hashtable();
		usedNames.put("id", "");
		usedNames.put("createdat", "");
		usedNames.put("organizationid", "");
		usedNames.put("organizationuuid", "");
		usedNames.put("type", "");
		usedNames.put("actorid", "");

		for (int i = 0; i < keys.size(); i++)
		{
			String key = (String)keys.get(i);
			if (known.containsKey(key)) continue;

			// toIdentifier gives the attr name, e.g. ip_address becomes IpAddress.
			appendAttr(sb, p, key, toIdentifier(key), usedNames);
		}

		sb.append("    <input name=\"ActorId\" xs:type=\"string\" readonly=\"true\"");
		sb.append(" ispseudocolumn=\"true\" other:internalname=\"actor_ids\"");
		sb.append(" other:arrayfilter=\"true\" other:filterable=\"true\"");
		sb.append(" other:supportedoperators=\"=,IN\"");
		sb.append(" desc=\"Filters with actor_ids[].\" />\r\n");
		sb.append("  </rsb:info>\r\n\r\n");
		sb.append("  <rsb:script method=\"GET\">\r\n");
		sb.append("    <rsb:set attr=\"operationName\" value=\"Select\" />\r\n");
		sb.append("    <rsb:call op=\"claudecomplianceadoProviderOperationCaller\">\r\n");
		sb.append("      <rsb:push />\r\n");
		sb.append("    </rsb:call>\r\n");
		sb.append("  </rsb:script>\r\n\r\n");
		sb.append("</rsb:script>\r\n");
		return sb.toString();
	}

	private static void appendCommonAttrs(StringBuilder sb, String activityType)
	{
		sb.append("    <attr name=\"Id\" xs:type=\"string\" key=\"true\"");
		sb.append(" other:xPath=\"/json/data/id\" desc=\"The activity ID.\" />\r\n");

		sb.append("    <attr name=\"CreatedAt\" xs:type=\"datetime\"");
		sb.append(" other:xPath=\"/json/data/created_at\" other:datefilter=\"created_at\"");
		sb.append(" other:filterable=\"true\" other:supportedoperators=\"&gt;,&gt;=,&lt;,&lt;=\"");
		sb.append(" desc=\"Activity time. Filterable with created_at ranges and sortable server-side in either direction.\" />\r\n");

		sb.append("    <attr name=\"OrganizationId\" xs:type=\"string\" isnullable=\"true\"");
		sb.append(" other:xPath=\"/json/data/organization_id\" other:internalname=\"organization_ids\"");
		sb.append(" other:arrayfilter=\"true\" other:filterable=\"true\"");
		sb.append(" other:supportedoperators=\"=,IN\"");
		sb.append(" desc=\"Organization ID filterable via organization_ids[].\" />\r\n");

		sb.append("    <attr name=\"OrganizationUuid\" xs:type=\"string\" isnullable=\"true\"");
		sb.append(" other:xPath=\"/json/data/organization_uuid\" other:internalname=\"organization_ids\"");
		sb.append(" other:arrayfilter=\"true\" other:filterable=\"true\"");
		sb.append(" other:supportedoperators=\"=,IN\"");
		sb.append(" desc=\"Organization UUID filterable via organization_ids[].\" />\r\n");

		sb.append("    <attr name=\"Type\" xs:type=\"string\"");
		sb.append(" other:xPath=\"/json/data/type\" desc=\"Always ")
		 .append(escapeXml(activityType)).append(".\" />\r\n");
	}

	private static void appendAttr(StringBuilder sb, JsonDocument p, String key, String attrName, Hashtable<String, String> usedNames)
	{
		try
		{
			// Returns silently when the path does not exist in the first record.
			if (!p.select("/json/data/[1]/" + key)) return;

			int nodeType = p.getNodeType();
			// Node type 0 is handled as an object and 1 below as an array; any other node type is
			// written as a scalar.
			if (nodeType == 0)
			{
				// Object node: flatten its children into separate attributes.
				ArrayList childKeys = new ArrayList();
				int childCount = p.getChildCount();
				for (int i = 0; i < childCount; i++)
				{
					String childKey = p.getChildName(i);
					if (!ConfigUtil.isEmpty(childKey)) childKeys.add(childKey);
				}

				// Recursion starts only after every child name is collected, because each nested
				// select moves the cursor; paths and names concatenate, e.g. key actor with child
				// email_address gives path actor/email_address and attr ActorEmailAddress.
				for (int i = 0; i < childKeys.size(); i++)
				{
					String childKey = (String)childKeys.get(i);
					appendAttr(sb, p, key + "/" + childKey, attrName + toIdentifier(childKey), usedNames);
				}
				return;
			}

			// Uniqueness is checked case-insensitively and only for leaf fields; an empty name, as
			// from a key with no letters or digits, is skipped as well.
			String usedName = ConfigUtil.toLower(attrName);
			if (ConfigUtil.isEmpty(attrName) || usedNames.containsKey(usedName)) return;
			usedNames.put(usedName, "");

			// Arrays are always typed string and marked aggregate; scalars get a type inferred
			// from the sample value.
			boolean isArray = (nodeType == 1);
			sb.append("    <attr name=\"").append(escapeXml(attrName)).append("\"");
			sb.append(" xs:type=\"").append(isArray ? "string" : inferType(p, key)).append("\"");
			sb.append(" isnullable=\"true\"");
			// Unlike the path used while sampling, this xPath carries no [1] index.
			sb.append(" other:xPath=\"/json/data/").append(escapeXml(key)).append("\"");
			if (isArray) sb.append(" other:aggregate=\"true\"");
			sb.append(" desc=\"Type-specific field '").append(escapeXml(key));
			sb.append(isArray ? "' preserved as JSON because it is a variable-length array." : "'.");
			sb.append("\" />\r\n");
		}
		catch (Exception e)
		{
			// Skip nodes that cannot be read.
		}
	}

	private static String inferType(JsonDocument p, String key)
	{
		try
		{
			// Selecting again moves the cursor onto the field so its text can be read; a field
			// that cannot be selected defaults to string.
			if (!p.select("/json/data/[1]/" + key)) return "string";

			String value = ConfigUtil.decodeText(p.getValue(), true);
			// Checks run in the order bool, long, decimal, so "42" becomes long and never reaches
			// the decimal test.
			if (ConfigUtil.equalsIgnoreCase(value, "true") || ConfigUtil.equalsIgnoreCase(value, "false")) return "bool";

			try
			{
				Long.parseLong(value);
				return "long";
			}
			catch (Exception e)
			{
			}

			try
			{
				Double.parseDouble(value);
				// A successful double parse is not enough on its own: "3.5" and "1e3" become
				// decimal, but a 20-digit integer that overflows long has no dot or exponent and
				// falls through to string, as does an empty value.
				if (!ConfigUtil.isEmpty(value) && (value.indexOf('.') >= 0 || value.indexOf('e') >= 0 || value.indexOf('E') >= 0))
				{
					return "decimal";
				}
			}
			catch (Exception e)
			{
			}
		}
		catch (Exception e)
		{
		}
		return "string";
	}

	private static void writeOutput(Session session, ConnectionProperties connProps, String fileName, String schema) throws FeedException
	{
		// The stream is fetched up front but used only when no file name was given; a file name
		// takes precedence.
		OutputStream stream = (OutputStream)session.getInputObject("stream:FileStream");

		if (!ConfigUtil.isEmpty(fileName))
		{
			// Both permissions are checked before anything is written to disk.
			connProps.checkPermission("createschema", "CreateActivitySchema");
			connProps.checkPermission("diskio", "CreateActivitySchema");
			FileStreams.write(session, schema, fileName, FileStreams.CREATE, false);
			return;
		}

		if (stream != null)
		{
			try
			{
				// The stream is written to but not closed here.
				stream.write(ConfigUtil.toBytes(schema));
			}
			catch (IOException e)
			{
				throw ErrorUtils.wrap(e);
			}
			return;
		}

		// With neither a file nor a stream, the script is returned base64-encoded in the FileData
		// output.
		session.setOutput("FileData", ConfigUtil.base64Encode(schema));
	}

	private static String resolveFileName(String fileName) throws FeedException
	{
		// An empty name passes through unchanged, which leaves the output to the stream or
		// FileData.
		if (ConfigUtil.isEmpty(fileName)) return fileName;

		if (ConfigUtil.endsWith(fileName, ".rsd", true)) return fileName;

		// e.g. report becomes report.rsd and report.txt is rejected, while dir.v2/report has no
		// extension because only the part after the last separator is inspected.
		String ext = getExtension(fileName);
		if (ext.length() > 0)
		{
			throw ErrorFactory.create(0, ErrorSource.SQL,
			 "The FileName input '{0}' must name a .rsd schema file. Supply a name with no extension or one ending in .rsd.",
			 new Object[]{fileName});
		}

		return fileName + ".rsd";
	}

	private static String getExtension(String fileName)
	{
		int sep = Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\'));
		String baseName = (sep >= 0) ? fileName.substring(sep + 1) : fileName;
		int dot = baseName.lastIndexOf('.');
		// dot > 0 means a leading dot, as in .profile, is not taken as an extension.
		return (dot > 0 ? baseName.substring(dot) : "");
	}

	private static String resolveTableName(ConnectionProperties connProps, String activityType, String fileName)
	{
		if (!ConfigUtil.isEmpty(fileName))
		{
			// e.g. out/logins.rsd gives table logins; if stripping leaves nothing, the activity
			// type is used instead.
			String fileTable = stripExtension(fileName);
			if (!ConfigUtil.isEmpty(fileTable)) return fileTable;
		}

		return uniqueTableName(connProps, toIdentifier(activityType));
	}

	private static String stripExtension(String fileName)
	{
		int sep = Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\'));
		String name = (sep >= 0) ? fileName.substring(sep + 1) : fileName;
		int dot = name.lastIndexOf('.');
		if (dot > 0) name = name.substring(0, dot);
		return name;
	}

	private static String uniqueTableName(ConnectionProperties connProps, String baseName)
	{
		String tableName = baseName;
		int suffix = 1;
		// Appends _1, _2 and so on until a name is free, e.g. if UserLogin and UserLogin_1 both
		// exist the result is UserLogin_2.
		while (tableExists(connProps, tableName))
		{
			tableName = baseName + "_" + suffix;
			suffix++;
		}
		return tableName;
	}

	private static boolean tableExists(ConnectionProperties connProps, String tableName)
	{
		try
		{
			// A lookup that throws counts as no such table, so the name is treated as free.
			return (PropertyParser.parseSpec(connProps, tableName, true) != null);
		}
		catch (FeedException e)
		{
			return false;
		}
	}

	private static String toIdentifier(String value)
	{
		StringBuilder sb = new StringBuilder();
		boolean capitalizeNext = true;

		// Letters and digits are kept and every other character is dropped, capitalising the next
		// kept one; e.g. user_login-count becomes UserLoginCount, while fooBar keeps its inner
		// capital as FooBar.
		for (int i = 0; i < value.length(); i++)
		{
			char c = value.charAt(i);
			if (Character.isLetterOrDigit(c))
			{
				sb.append(capitalizeNext ? Character.toUpperCase(c) : c);
				capitalizeNext = false;
			}
			else
			{
				capitalizeNext = true;
			}
		}

		return sb.toString();
	}

	private static String escapeXml(String value)
	{
		return ConfigUtil.escapeXml(value);
	}
}
