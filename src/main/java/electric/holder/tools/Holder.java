/*
 * Command-line tool that writes Java source files for holder classes. main first parses every
 * argument into static state (class names, output directory and the holder type in Holders), and
 * only then runs holder(), which calls writeHolder for each class name. Because parsing finishes
 * before any generation, a -r flag anywhere on the line applies to all class names. writeHolder
 * asks Holders for the out and in-out holder names and source, and saves each as a .java file.
 */
package electric.holder.tools;

import electric.holder.Holders;
import electric.jaxrpc.JAXHolderType;
import electric.util.array.ArrayUtil;
import electric.util.file.FileUtil;
import electric.util.string.Strings;

import java.io.File;
import java.io.IOException;

/**
 * used to generate holder classes
 */
public class Holder
{

  /** names of the classes to generate holders for */
  private static String[] classNames = new String[0];

  /** destination */
  private static String dir = "";

  /**
   * main
   */
  public static void main( String[] args )
  {
    // With no arguments, only the usage text is printed and the method returns normally.
    if ( args.length == 0 )
    {
      printUsage();
      return;
    }

    // Any failure while parsing or writing prints the stack trace and usage, then exits with
    // status -1.
    try
    {
      processArgs( args );

      holder();
    } catch ( Throwable t )
    {
      t.printStackTrace();

      printUsage();

      System.exit( -1 );
    }
  }

  /**
   * print usage
   */
  private static void printUsage()
  {
    System.out.println( "usage: holder classname+ [-d directory] [-r]" );
    System.out.println();
    System.out.println( "where:" );
    System.out
        .println( "  classname    = name of java class (can end with [], [][], etc.)" );
    System.out.println( "  -d directory = output directory, '.' by default" );
    System.out
        .println( "  -r           = generate JAX-RPC holders, false by default" );
    System.out.println();
    System.out.println( "examples:" );
    System.out.println();
    System.out
        .println( "holder -d \\electric\\src\\examples\\holders examples.holders.Foo" );
    System.out
        .println( "  create holders for examples.holders.Foo, place in specified directory" );
    System.out.println();
    System.out.println( "holder examples.holders.Foo[]" );
    System.out
        .println( "  create holders for array of examples.holders.Foo, place in current directory" );
  }

  /**
   * process arguments passed on command line
   */
  private static void processArgs( String args[] ) throws Throwable
  {
    for ( int i = 0; i < args.length; i++ )
    {
      String arg = args[ i ];

      if ( !arg.startsWith( "-" ) )
      {
        classNames = (String[])ArrayUtil.addElement( classNames, arg );
      } else
      {
        // A bare "-" is rejected here, because the charAt(1) below would otherwise fail on it.
        if ( arg.length() == 1 )
        {
          throw new IllegalArgumentException( "a plain - is not a valid argument" );
        } else
        {
          // Only the second character is checked, so "-dir" is treated the same as "-d".
          switch ( arg.charAt( 1 ) )
          {
            case 'd':
            {
              // The pre-increment takes the following argument as the directory, so it is not also
              // read as a class name.
              dir = Strings.getString( "d", args, ++i );

              // Adds a separator only when none is present, so "out" becomes "out" plus
              // File.separator.
              if ( !dir.endsWith( "/" ) && !dir.endsWith( "\\" ) )
              {
                dir += File.separator;
              }

              break;
            }

            case 'r':
            {
              // Replaces the static holder type used by every later Holders call, including those
              // in writeHolder.
              Holders.setHolderType( new JAXHolderType() );

              break;
            }

            default:
            {
              throw new IllegalArgumentException( "illegal argument " + arg.charAt( 1 ) );
            }
          }
        }
      }
    }
  }

  /**
   * write the holders for each class named on the command line
   */
  private static void holder() throws IOException
  {
    for ( int i = 0; i < classNames.length; i++ )
    {
      writeHolder( classNames[ i ] );
    }
  }

  /**
   * write out a holder class, if needed
   */
  private static void writeHolder( String name ) throws IOException
  {
    String holderName = Holders.getOutHolderClassName( name );

    // A null name means no out holder is written for this type; the in-out check below is made
    // independently.
    if ( holderName != null )
    {
      String localName = Strings.getLocalJavaName( holderName );

      FileUtil.saveFile( dir, localName, Holders.getOutHolderJava( name ), ".java" );
    }

    holderName = Holders.getInOutHolderClassName( name );

    if ( holderName != null )
    {
      String localName = Strings.getLocalJavaName( holderName );

      FileUtil.saveFile( dir, localName, Holders.getInOutHolderJava( name ), ".java" );
    }
  }
}
