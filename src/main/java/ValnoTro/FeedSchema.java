/*
 * Turns a script's text into its parts. loadText finds the text in the Location folder or among
 * the driver's built-in scripts. parse escapes stray '<' in attribute values, reads the XML,
 * splits rsb:info into the spec and columns, and keeps rsb:script as the body; load chains the
 * two. getColumns(String) walks rsb:info again and relies on parse having added its element
 * children to columns in that same order.
 */
package ValnoTro;

import java.io.File;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * A table or procedure script, parsed: its rsb:info as the table spec, its attr and input
 * elements as columns and parameters, and its body. The xs: and other: prefixes are undeclared,
 * so the script is read without namespaces.
 */
public class FeedSchema
{
    private final XmlNodeSpec spec;
    private final NodeSet columns;
    private final ColumnNode[] resultColumns;
    private final Element body;

    private FeedSchema( XmlNodeSpec spec, NodeSet columns, ColumnNode[] resultColumns, Element body )
    {
        this.spec = spec;
        this.columns = columns;
        this.resultColumns = resultColumns;
        this.body = body;
    }

    /**
     * The script of a table (extension ".rsd") or procedure (".rsb"): a file of that name in the
     * Location folder, else the driver's own.
     */
    public static String loadText( ConnectionProperties props, String name, String extension ) throws FeedException
    {
        String text = null;
        String location = props.getProperty( "Location" );
        if( !ConfigUtil.isEmpty( location ) )
        {
            File[] files = new File( location ).listFiles();
            // listFiles returns null when the folder does not exist or cannot be listed, which
            // ends the loop at once.
            for( int i = 0; files != null && i < files.length; i++ )
            {
                // The match ignores case, so name "Orders" with ".rsd" matches Orders.RSD. The
                // loop does not stop at a match, so when several files match, the last one listed
                // wins.
                if( files[i].isFile() && files[i].getName().equalsIgnoreCase( name + extension ) )
                {
                    try
                    {
                        text = new String( Files.readAllBytes( files[i].toPath() ), StandardCharsets.UTF_8 );
                    }
                    catch( Exception e )
                    {
                        // A file that matches but cannot be read aborts the lookup, and the
                        // built-in script is not tried then.
                        throw new FeedException( "rsb:script", "The script " + files[i] + " could not be read: " + ConfigUtil.getErrorMessage( e ) );
                    }
                }
            }
        }
        // Reached when no Location is set, no file matched or the folder could not be listed;
        // built-in scripts are looked up by the same name plus extension.
        if( text == null )
            text = ClaudeComplianceSchemas.getDefault().getSchema( name + extension );
        if( text == null )
            throw new FeedException( "rsb:script", "The table or procedure '" + name + "' was not found." );
        return text;
    }

    public static FeedSchema parse( String text ) throws FeedException
    {
        Element root;
        try
        {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Namespace-unaware parsing keeps prefixes such as rsb: in getNodeName, which every
            // name check here compares against.
            factory.setNamespaceAware( false );
            root = factory.newDocumentBuilder().parse( new InputSource( new StringReader( escapeAttributeValues( text ) ) ) ).getDocumentElement();
        }
        catch( Exception e )
        {
            throw new FeedException( "rsb:script", "The script is not well-formed: " + ConfigUtil.getErrorMessage( e ) );
        }
        Element info = null;
        Element body = null;
        for( Node n = root.getFirstChild(); n != null; n = n.getNextSibling() )
        {
            // When several rsb:info or rsb:script elements appear at the top level, the last of
            // each is kept.
            if( n instanceof Element && n.getNodeName().equals( "rsb:info" ) )
                info = (Element) n;
            else if( n instanceof Element && n.getNodeName().equals( "rsb:script" ) )
                body = (Element) n;
        }
        if( info == null )
            throw new FeedException( "rsb:script", "The script has no rsb:info." );
        ArrayList<ColumnNode> all = new ArrayList<ColumnNode>();
        ArrayList<ColumnNode> result = new ArrayList<ColumnNode>();
        for( Node n = info.getFirstChild(); n != null; n = n.getNextSibling() )
        {
            if( !(n instanceof Element) )
                continue;
            // Every element child of rsb:info becomes a column named by its name attribute, with
            // all its attributes as properties.
            ColumnNode column = new ColumnNode( ((Element) n).getAttribute( "name" ), attributes( (Element) n ) );
            all.add( column );
            // ispseudocolumn is read with false as the default, so an attr without it is a row
            // column.
            if( n.getNodeName().equals( "attr" ) && !ConfigUtil.parseBoolean( column.getProperty( "ispseudocolumn" ), false ) )
                result.add( column );
        }
        // Without an rsb:script element the whole root is the body, which FeedEngine.run walks
        // while skipping rsb:info.
        return new FeedSchema( new XmlNodeSpec( info.getAttribute( "title" ), attributes( info ) ),
                new NodeSet( all.toArray( new ColumnNode[0] ) ), result.toArray( new ColumnNode[0] ), body == null ? root : body );
    }

    /**
     * The scripts write '<' unescaped in attribute values (other:supportedoperators=">,>=,<,<="),
     * which XML does not allow: it is escaped before parsing.
     */
    private static String escapeAttributeValues( String text )
    {
        StringBuilder out = new StringBuilder( text.length() );
        boolean inTag = false;
        char quote = 0;
        for( int i = 0; i < text.length(); i++ )
        {
            char c = text.charAt( i );
            // Inside a quoted value every character is copied and only '<' is escaped, so a '>'
            // there does not end the tag.
            if( quote != 0 )
            {
                if( c == quote )
                    quote = 0;
                // Example: <a ops=">,<"/> comes out as <a ops=">,&lt;"/>, with the tag's own
                // brackets untouched.
                out.append( c == '<' ? "&lt;" : String.valueOf( c ) );
                continue;
            }
            // Quotes start a value only inside a tag; an apostrophe in text between tags is copied
            // as is.
            if( inTag && (c == '"' || c == '\'') )
                quote = c;
            else if( c == '<' )
                inTag = true;
            else if( c == '>' )
                inTag = false;
            out.append( c );
        }
        return out.toString();
    }

    private static Hashtable<String, String> attributes( Element element )
    {
        Hashtable<String, String> out = new Hashtable<String, String>();
        NamedNodeMap map = element.getAttributes();
        for( int i = 0; i < map.getLength(); i++ )
            out.put( map.item( i ).getNodeName(), map.item( i ).getNodeValue() );
        return out;
    }

    public XmlNodeSpec getSpec()
    {
        return spec;
    }

    /**
     * The columns and parameters (attr, input and output elements).
     */
    public NodeSet getColumns()
    {
        return columns;
    }

    /**
     * The columns of the table's rows (attr elements that are not pseudo columns).
     */
    public ColumnNode[] getResultColumns()
    {
        return resultColumns;
    }

    public Element getBody()
    {
        return body;
    }

    /**
     * The table or procedure script, parsed; see loadText.
     */
    public static FeedSchema load( ConnectionProperties props, String name, String extension ) throws FeedException
    {
        return parse( loadText( props, name, extension ) );
    }

    /**
     * The columns of the script's elements of one kind ("attr", "input" or "output"), in script
     * order.
     */
    public ColumnNode[] getColumns( String element )
    {
        ArrayList<ColumnNode> out = new ArrayList<ColumnNode>();
        int i = 0;
        // Starts from the document root, since body may be the rsb:script element rather than the
        // root.
        for( Node n = body.getOwnerDocument().getDocumentElement().getFirstChild(); n != null; n = n.getNextSibling() )
        {
            if( !(n instanceof Element) || !n.getNodeName().equals( "rsb:info" ) )
                continue;
            for( Node c = n.getFirstChild(); c != null; c = c.getNextSibling() )
            {
                if( !(c instanceof Element) )
                    continue;
                if( c.getNodeName().equals( element ) )
                    out.add( columns.getColumn( i ) );
                // i counts every element child of rsb:info, matched or not, so it stays the index
                // that element has in columns.
                i++;
            }
        }
        return out.toArray( new ColumnNode[0] );
    }

    /**
     * The names (without the extension) of the scripts with the extension in the Location folder.
     */
    public static ArrayList<String> getLocationNames( ConnectionProperties props, String extension )
    {
        ArrayList<String> names = new ArrayList<String>();
        String location = props.getProperty( "Location" );
        File[] files = ConfigUtil.isEmpty( location ) ? null : new File( location ).listFiles();
        for( int i = 0; files != null && i < files.length; i++ )
        {
            String name = files[i].getName();
            // The suffix test ignores case, and the name is cut by the extension's length, so
            // Orders.RSD with ".rsd" gives Orders.
            if( files[i].isFile() && name.toLowerCase().endsWith( extension.toLowerCase() ) )
                names.add( name.substring( 0, name.length() - extension.length() ) );
        }
        return names;
    }
}
