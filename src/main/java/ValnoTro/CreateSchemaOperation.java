/*
 * Loads the schema script, then picks one destination. A file is written when WriteToFile is true
 * or unset; otherwise the caller's stream gets it if one was given; otherwise it goes base64 to
 * FileData. Only the file path checks permissions. Every path that succeeds ends by setting Result
 * to Success and emitting the row.
 */
package ValnoTro;

import java.io.IOException;
import java.io.OutputStream;

/**
 * The operation the CreateSchema procedure calls as coreCreateSchema: the script of the table
 * that TableName names (from the Location folder or the driver's own) goes to the file FileName.
 * With WriteToFile set to false it goes to the stream given as FileStream instead, or else base64
 * to the FileData output.
 */
public class CreateSchemaOperation implements Operation
{
    @Override
    public void execute( FeedContext context ) throws FeedException
    {
        Session session = context.getSession();
        ConnectionProperties props = context.getReader().getProperties();
        String script = FeedSchema.loadText( props, session.getInput( "TableName" ), ".rsd" );
        String fileName = session.getInput( "FileName" );
        OutputStream stream = (OutputStream) session.getInputObject( "stream:FileStream" );
        // An unset or unrecognized WriteToFile means true, so writing a file is the default.
        if( ConfigUtil.parseBoolean( session.getInput( "WriteToFile" ), true ) )
        {
            // Fails before any permission check or write, so no file is touched.
            if( ConfigUtil.isEmpty( fileName ) )
                throw ErrorFactory.createError( "CreateSchema writes the file that FileName names unless WriteToFile is false: give FileName, or set WriteToFile to false to have FileStream or FileData." );
            // Both createschema and diskio must be granted; either one set to false in
            // ProviderPermissions stops the write.
            props.checkPermission( "createschema", "CreateSchema" );
            props.checkPermission( "diskio", "CreateSchema" );
            FileStreams.write( session, script, fileName, FileStreams.CREATE, false );
        }
        else if( stream != null )
        {
            // The caller's stream is written but not closed; the caller keeps it.
            try
            {
                // The script is written as UTF-8 bytes.
                stream.write( ConfigUtil.toBytes( script ) );
            }
            catch( IOException e )
            {
                throw ErrorUtils.wrap( e );
            }
        }
        else
        {
            session.setOutput( "FileData", ConfigUtil.base64Encode( script ) );
        }
        // Reached from all three destinations; a thrown error skips both the Result output and
        // emit.
        session.setOutput( "Result", "Success" );
        session.emit();
    }
}
