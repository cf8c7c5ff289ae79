/*
 * Collects the parts of a Java class declaration through setters and add calls, then prints them
 * with write. Those parts are the package, class name, superclass, interfaces, fields and method
 * text. Fields are kept in insertion order for output and indexed by name so duplicates can be
 * rejected. Interfaces and methods are grown as arrays. write prints the header line, then each
 * field through JavaField.writeJava, then each method string verbatim inside braces.
 */
package electric.util.java;

import electric.util.array.ArrayUtil;

import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A JavaSource represents Java source code.
 *
 */
public final class JavaSource
{

    private String packageName;

    private String className;

    private String superclass;
    
    private String[] interfaces;

    /**
     * Holds the same JavaField objects as fields: this table answers duplicate checks by name, and
     * the vector keeps insertion order for write.
     */
    private Hashtable namesToFields;
    
    private Vector fields;

    private String[] methods;

    private boolean generateAccessors;
    
    public JavaSource()
    {
        // Arrays and collections start empty rather than null, so write can test their lengths
        // without null checks.
        interfaces = new String[0];
        namesToFields = new Hashtable();
        fields = new Vector();
        methods = new String[0];
    }
    
    public void setPackageName( String packageName )
    {
        this.packageName = packageName;
    }
    
    public void setClass( String className )
    {
        this.className = className;
    }

    public void setSuperclass( String superclass )
    {
        this.superclass = superclass;
    }

    public void addInterface( String anInterface )
    {
        interfaces = (String[])ArrayUtil.addElement( interfaces, anInterface );
    }

    public void setGenerateAccessors( boolean generateAccessors )
    {
        this.generateAccessors = generateAccessors;
    }
    
    public boolean isGenerateAccessors()
    {
        return generateAccessors;
    }    
    
    public void addField( JavaField field )
    {
        // Duplicates are detected by name only, and a rejected field is added to neither
        // collection.
        if ( namesToFields.containsKey( field.name ) ) {
            throw new IllegalArgumentException( "Duplicate field name detected in class "+className+"." );
        } else {
            namesToFields.put( field.name, field );
            fields.addElement( field );
        }
    }

    public void addMethod( String method )
    {
        methods = (String[])ArrayUtil.addElement( methods, method );
    }

    public void write( PrintWriter out )
    {
        if ( packageName != null )
        {
            out.println( "package "+packageName+";" );
            out.println();
        }

        // className is printed as given with no keyword before it, so it must already hold any
        // modifiers and the word class, e.g. "public class Foo".
        out.print( className );
        if ( superclass != null ) {
            out.print( " extends "+superclass );
        }

        if ( interfaces.length > 0 )
        {
            out.print( " implements " );
            for ( int i=0; i<interfaces.length; i++ )
            {
                if ( i>0 ) {
                    out.print( ", " );
                }
                out.print( interfaces[i] );
            }            
        }
        out.println();
        out.println( "  {" );
        
        //
        // write fields
        //
        Enumeration e = fields.elements();
        while ( e.hasMoreElements() )
        {
            JavaField field = (JavaField)e.nextElement();
            field.writeJava( out );
        }
        
        //
        // if no fields then no newline
        //
        if ( !fields.isEmpty() && ( methods.length > 0 || isGenerateAccessors() ) )
        {
            // A blank line separates fields from what follows only when fields exist and either
            // methods or accessor generation follow. With no fields, nothing is printed here.
            out.println();
        }
        
        //
        // write methods
        //
        for ( int i=0; i<methods.length; i++ )
        {
            // Blank lines go between methods, not before the first one, and each method string is
            // printed verbatim.
            if ( i>0 ) {
                out.println();
            }
            
            out.println( methods[i] );
        }

        out.println( "  }" );
    }    
}
