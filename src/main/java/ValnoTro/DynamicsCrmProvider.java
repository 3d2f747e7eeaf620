/*
 * Provider that claims connection strings through acceptsUrl, marks its capabilities active each
 * time a connection opens, and reports a table of SQL type descriptors. getTypeInfo always lists
 * fifteen built-in types and then asks the connected driver's metadata for its type names,
 * appending a UUID type only when the driver reports one. If that metadata cannot be fetched, the
 * built-in list is returned as it stands.
 */
package ValnoTro;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * DynamicsCRM data access interface.
 */
public class DynamicsCrmProvider extends AbstractProvider
{

   public DynamicsCrmProvider(ProviderConfig config)
   {
      super(config);
   }
   
   @Override
   public String getProviderName()
   {
      return "DynamicsCRM";
   }

   @Override
   protected void onConnectionOpen(boolean bReload) throws Exception
   {
      // The base class open runs first; initSettings then replaces capabilities with the result of
      // copyCapabilities and sets active on it, on every open including reloads.
      super.onConnectionOpen(bReload);
      this.initSettings();
   }

   public static boolean acceptsUrl(String url)
   {
      // True only for a non-empty string containing either marker text, compared without regard to
      // case; null or empty input gives false.
      return (!ConfigUtil.isEmpty(url)
       && ( ConfigUtil.containsIgnoreCase(url, "DynamicsCRM")
        || ConfigUtil.containsIgnoreCase(url, "cdata.jdbc.dynamicscrm.DynamicsCRMDriver")));
   }

   private void initSettings()
   {
      this.capabilities    = this.copyCapabilities();
      this.capabilities.active = true;
   }

   /**
    * Gets the data type info.
    *
    * @return Type info list.
    */
   @Override
   protected Vector getTypeInfo() throws SQLException
   {
      Vector typeinfo = new Vector();
      // One variable is reused, but each block assigns a fresh TypeInfo before filling it, so
      // entries already added are not changed.
      TypeInfo  di;

      // VARCHAR
      di                  = new TypeInfo();
      di.typeName         = "VARCHAR";
      di.dataType         = Types.VARCHAR;
      // Integer.MAX_VALUE is used as the precision for the character and binary types, whose
      // createFormat takes a length.
      di.precision        = Integer.MAX_VALUE;
      
      // The single placeholder {0} corresponds to the one parameter named in createParams.
      di.createFormat     = "VARCHAR({0})";
      di.createParams     = "length";
      di.localTypeName    = "VARCHAR";
      di.caseSensitive    = false;
      di.searchable       = true;
      di.defaultPrecision = null;
      di.defaultScale     = null;
      typeinfo.add(di);

      // CHAR
      di                  = new TypeInfo();
      di.typeName         = "CHAR";
      di.dataType         = Types.CHAR;
      di.precision        = Integer.MAX_VALUE;
      
      di.createFormat     = "CHAR({0})";
      di.createParams     = "length";
      di.localTypeName    = "CHAR";
      di.caseSensitive    = false;
      di.searchable       = true;
      di.defaultPrecision = null;
      di.defaultScale     = null;
      typeinfo.add(di);

      // BIT
      di                  = new TypeInfo();
      di.typeName         = "BIT";
      // BIT is reported under the JDBC BOOLEAN type code with precision 1.
      di.dataType         = Types.BOOLEAN;
      di.precision        = 1; 
      
      di.createFormat     = "BIT";
      di.createParams     = null;
      di.localTypeName    = "BIT";
      di.caseSensitive    = true;
      di.searchable       = true;
      di.defaultPrecision = null;
      di.defaultScale     = null;
      typeinfo.add(di);

      // BINARY
      di                  = new TypeInfo();
      di.typeName         = "BINARY";
      di.dataType         = Types.BINARY;
      di.precision        = Integer.MAX_VALUE;
      
      di.createFormat     = "BINARY({0})";
      di.createParams     = "length";
      di.localTypeName    = "BINARY";
      di.caseSensitive    = false;
      di.searchable       = true;
      di.defaultPrecision = null;
      di.defaultScale     = null;
      typeinfo.add(di);

      // VARBINARY
      di                  = new TypeInfo();
      di.typeName         = "VARBINARY";
      di.dataType         = Types.VARBINARY;
      di.precision        = Integer.MAX_VALUE;
      
      di.createFormat     = "VARBINARY({0})";
      di.createParams     = "length";
      di.localTypeName    = "VARBINARY";
      di.caseSensitive    = false;
      di.searchable       = true;
      di.defaultPrecision = null;
      di.defaultScale     = null;
      typeinfo.add(di);

      // BIGINT
      di                  = new TypeInfo();
      di.typeName         = "BIGINT";
      di.dataType         = Types.BIGINT;
      // 19 here and 10 and 5 below are the decimal digit counts of the largest long, int and short
      // values: 9223372036854775807, 2147483647 and 32767.
      di.precision        = 19;
      
      di.createFormat     = "BIGINT";
      di.createParams     = null;
      di.localTypeName    = "BIGINT";
      di.caseSensitive    = true;
      di.searchable       = true;
      di.defaultPrecision = null;
      di.defaultScale     = null;
      typeinfo.add(di);

      // INTEGER
      di                  = new TypeInfo();
      di.typeName         = "INTEGER";
      di.dataType         = Types.INTEGER;
      di.precision        = 10;
      
      di.createFormat     = "INTEGER";
      di.createParams     = null;
      di.localTypeName    = "INTEGER";
      di.caseSensitive    = true;
      di.searchable       = true;
      di.defaultPrecision = null;
      di.defaultScale     = null;
      typeinfo.add(di);

      // SMALLINT
      di                  = new TypeInfo();
      di.typeName         = "SMALLINT";
      di.dataType         = Types.SMALLINT;
      di.precision        = 5;
      
      di.createFormat     = "SMALLINT";
      di.createParams     = null;
      di.localTypeName    = "SMALLINT";
      di.caseSensitive    = true;
      di.searchable       = true;
      di.defaultPrecision = null;
      di.defaultScale     = null;
      typeinfo.add(di);

      // FLOAT
      di                  = new TypeInfo();
      di.typeName         = "FLOAT";
      di.dataType         = Types.FLOAT;
      // 24 here and 53 for DOUBLE are the significand bit counts of IEEE single and double
      // precision.
      di.precision        = 24;
      
      di.createFormat     = "FLOAT";
      di.createParams     = null;
      di.localTypeName    = "FLOAT";
      di.caseSensitive    = true;
      di.searchable       = true;
      di.defaultPrecision = null;
      di.defaultScale     = null;
      typeinfo.add(di);

      // DOUBLE
      di                  = new TypeInfo();
      di.typeName         = "DOUBLE";
      di.dataType         = Types.DOUBLE;
      di.precision        = 53;
      
      di.createFormat     = "DOUBLE";
      di.createParams     = null;
      di.localTypeName    = "DOUBLE";
      di.caseSensitive    = true;
      di.searchable       = true;
      di.defaultPrecision = null;
      di.defaultScale     = null;
      typeinfo.add(di);

      // DECIMAL
      di                  = new TypeInfo();
      di.typeName         = "DECIMAL";
      di.dataType         = Types.DECIMAL;
      di.precision        = 38;
      
      // The two placeholders correspond in order to precision and scale, with defaults of 38 and
      // 0; DECIMAL is the only built-in type marked not searchable.
      di.createFormat     = "DECIMAL({0},{1})";
      di.createParams     = "precision, scale";
      di.localTypeName    = "DECIMAL";
      di.caseSensitive    = true;
      di.searchable       = false;
      di.defaultPrecision = "38";
      di.defaultScale     = "0";
      typeinfo.add(di);

      // DATE
      di                  = new TypeInfo();
      di.typeName         = "DATE";
      di.dataType         = Types.DATE;
      di.precision        = 3;
      
      di.createFormat     = "DATE";
      di.createParams     = null;
      di.localTypeName    = "DATE";
      di.caseSensitive    = true;
      di.searchable       = true;
      di.defaultPrecision = null;
      di.defaultScale     = null;
      typeinfo.add(di);

      // TIME
      di                  = new TypeInfo();
      di.typeName         = "TIME";
      di.dataType         = Types.TIME;
      di.precision        = 5;
      
      di.createFormat     = "TIME";
      di.createParams     = null;
      di.localTypeName    = "TIME";
      di.caseSensitive    = true;
      di.searchable       = true;
      di.defaultPrecision = null;
      di.defaultScale     = null;
      typeinfo.add(di);

      // TIMESTAMP
      di                  = new TypeInfo();
      // Two entries share createFormat TIMESTAMP and baseType Types.TIMESTAMP: this one keeps the
      // standard TIMESTAMP code under the name TimeZoneIndependent, while the next uses its own
      // dataType code with local name TIMESTAMP_TZ.
      di.typeName         = "TimeZoneIndependent";
      di.dataType         = Types.TIMESTAMP;
      di.baseType         = Types.TIMESTAMP;
      di.precision        = 8;
      
      di.createFormat     = "TIMESTAMP";
      di.createParams     = null;
      di.localTypeName    = "TIMESTAMP";
      di.caseSensitive    = true;
      di.searchable       = true;
      di.defaultPrecision = null;
      di.defaultScale     = null;
      typeinfo.add(di);

      // TIMESTAMP
      di                  = new TypeInfo();
      di.typeName         = "TIMESTAMP";
      // A provider-specific code rather than a java.sql.Types constant; baseType ties it back to
      // TIMESTAMP.
      di.dataType         = 132184;
      di.baseType         = Types.TIMESTAMP;
      di.precision        = 8;
      
      di.createFormat     = "TIMESTAMP";
      di.createParams     = null;
      di.localTypeName    = "TIMESTAMP_TZ";
      di.caseSensitive    = true;
      di.searchable       = true;
      di.defaultPrecision = null;
      di.defaultScale     = null;
      typeinfo.add(di);
      
      // UUID, if supported. Use connection.getMetaData().getTypeInfo() to determine if column 'TYPE_NAME' contains "UUID".

      ResultSet driverTypes = null;
      
      try
      {
         // A metadata failure is not fatal: the built-in list is returned without UUID.
         driverTypes = connection.getMetaData().getTypeInfo();
      }
      catch (Exception e)
      {
         // Could not get typeinfo, return what we have.
         return typeinfo;
      }
      
      List<String> lstTypeName = new ArrayList<String>();
      if (driverTypes != null)
      {
         try
         {
            // Names are upper-cased so a driver reporting uuid or Uuid still matches the check
            // below.
            while (driverTypes.next())
            {
               // Cache type names
               lstTypeName.add(driverTypes.getString("TYPE_NAME").toUpperCase());
            }
         }
         finally
         {
            // Closed in finally so the result set is released even when reading a row throws; that
            // SQLException then propagates from this method.
            driverTypes.close();
         }
      }
      
      // Only a type named exactly UUID, after upper-casing, adds this entry, and it is appended
      // after every built-in type.
      if (lstTypeName.contains("UUID"))
      {
         // UUID
         di                  = new TypeInfo();
         di.typeName         = "UUID";
         // Another provider-specific code, not a java.sql.Types constant.
         di.dataType         = 66647;
         di.precision        = 16;
         
         di.createFormat     = "UUID";
         di.createParams     = null;
         di.localTypeName    = "UUID";
         di.caseSensitive    = false;
         di.searchable       = false;
         di.defaultPrecision = null;
         di.defaultScale     = null;
         typeinfo.add(di);
      }
      
      return typeinfo;
   }

}
