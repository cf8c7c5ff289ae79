package electric.wsdl.tools;

import electric.application.web.WebApplication;
import electric.glue.IGLUELoggingConstants;
import electric.holder.Holders;
import electric.jaxrpc.JAXHolderType;
import electric.security.Login;
import electric.soap.rpc.Out;
import electric.soap.rpc.Parameter;
import electric.soap.wsdl.SOAPBinding;
import electric.soap.wsdl.SOAPMessageDecl;
import electric.soap.wsdl.SOAPOperation;
import electric.util.Context;
import electric.util.XURL;
import electric.util.array.ArrayUtil;
import electric.util.classloader.ClassLoaders;
import electric.util.command.Commands;
import electric.util.file.FileUtil;
import electric.util.jar.Jar;
import electric.util.java.JavaSource;
import electric.util.log.Log;
import electric.util.product.Product;
import electric.util.resourceloader.ResourceLoaders;
import electric.util.string.Strings;
import electric.util.tool.ToolUtil;
import electric.wsdl.Binding;
import electric.wsdl.IWSDLConstants;
import electric.wsdl.Part;
import electric.wsdl.Service;
import electric.wsdl.WSDL;
import electric.wsdl.WSDLException;
import electric.wsdl.loader.WSDLLoader;
import electric.xml.Document;
import electric.xml.Element;
import electric.xml.Elements;
import electric.xml.ParseException;
import electric.xml.io.Mappings;
import electric.xml.io.Type;
import electric.xml.io.accessors.FieldAccessor;
import electric.xml.io.array.ArrayType;
import electric.xml.io.complex.ComplexContent;
import electric.xml.io.complex.ComplexType;
import electric.xml.io.complex.SimpleContent;
import electric.xml.io.mapping.ILoaderConstants;
import electric.xml.io.model.All;
import electric.xml.io.model.Group;
import electric.xml.io.model.IModel;
import electric.xml.io.model.Sequence;
import electric.xml.io.schema.Schema;
import electric.xml.io.schema.SchemaElement;
import electric.xml.io.schema.SchemaException;
import electric.xml.io.schema.SchemaProperties;
import electric.xml.io.simple.SimpleType;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

/**
 * converts a WSDL file into appropriate Java and map files. One Java interface
 * is generated per SOAP Binding, while one Java class is generated for
 * every custom type specified in the WSDL file.
 * 
 * Usage instructions are available by typing "wsdl2java" at the command prompt.
 */
public class WSDL2Java implements ILoaderConstants, IWSDLConstants, IGLUELoggingConstants
{    
  /**
   * Interfaces are named with this prefix unless -y gives another one.
   */
  private static final String DEFAULT_INTERFACE_PREFIX = "I";
  private static final String DEFAULT_INTERFACE_SUFFIX = "";
  
  private static final String JAVA_EXTENSION = ".java";
  
  private String      url;
  private String      dir                  = "";
  private String      pkg;
  private String      mapPath;
  private String      mapDir;
  private String      namespacePrefix;
  private boolean     checkedExceptions;
  private boolean     generateAccessors;
  private boolean     verbose;
  private boolean     generateSkeleton;
  private String      interfacePrefix      = DEFAULT_INTERFACE_PREFIX;
  private boolean     generateFaults       = true;
  private boolean     forceExceptionInheritance = false;
  
  public static void main( String[] args )
    {
    if ( args.length == 0 )
      {
      printUsage();
      return;
      }
    
    try
      {
      WSDL2Java tool = new WSDL2Java();
      tool.processArgs(args);

      //start engine
      Product.startup();

      // Command-line runs use no interface suffix and no file listener.
      tool.wsdl2java( "", null );
      }
    catch ( Throwable e )
      {
      e.printStackTrace();
      printUsage();
      // Any failure prints the stack trace and usage, then exits with status -1.
      System.exit(-1);
      }
    
    System.exit(0);
    }

  private static void printUsage()
    {
    System.out.println("usage: wsdl2java [-Dname=value]* url [-a appname] [-c] [-d dir] [-i path] [-j namespace] [-l realm usr passwd] [-o dir/jar] [-p package] [-r] [-s] [-v] [-x cmdfile] [-y prefix]");
    System.out.println();
    System.out.println("where:");
    System.out.println("  -Dname=value        = set java system property");
    System.out.println("  url                 = path of wsdl");
    System.out.println("  -a appname          = read/write map files from appname\\WEB-INF\\maps");
    System.out.println("  -c                  = checked exceptions");
    System.out.println("  -d dir              = output directory for java files, '.' by default");
    System.out.println("  -f                  = turn off processing of wsdl fault declarations");
    System.out.println("  -F                  = be aggressive about forcing faults to inherit from java.lang.Exception");
    System.out.println("  -g                  = generate get/set methods");
    System.out.println("  -i path             = input path for map files, '.' by default");
    System.out.println("  -j prefix           = namespace prefix");
    System.out.println("  -l realm usr passwd = login credentials");
    System.out.println("  -o dir/jar          = output location for map files, '.' by default");
    System.out.println("  -p package          = set default package");
    System.out.println("  -r                  = generate JAX-RPC holders, false by default");
    System.out.println("  -s                  = generate server skeleton, false by default");
    System.out.println("  -v                  = verbose");
    System.out.println("  -x cmdfile          = command file to execute");
    System.out.println("  -y prefix           = interface prefix");
    System.out.println();
    System.out.println("examples:");
    System.out.println();
    System.out.println("wsdl2java http://services.xmethods.net/soap/urn:xmethods-delayed-quotes.wsdl -p examples.wsdl");
    System.out.println("  create java bindings and map files for service at specified wsdl, place into package examples.wsdl");
    }
  
  private void processArgs( String[] args ) throws Throwable
    {
    for ( int i=0; i < args.length; i++ )
      {
      String arg = args[ i ];
      
      // Any argument without a leading dash is taken as the URL, so a later one replaces an
      // earlier one. Options that take values advance i past their arguments, and -l consumes
      // three.
      if ( !arg.startsWith("-") )
        //url is specified without a flag
        setUrl( arg );
      else
        {
        // A lone "-" has no option character to switch on.
        if ( arg.length() == 1 )
          throw new IllegalArgumentException("a plain - is not a valid argument");
        
        //switch is first char past -
        switch ( arg.charAt(1) )
          {
          case 'D':
            ToolUtil.setProperty( arg );
            break;
            
          case 'F':
            setForceExceptionInheritance( true );
            break;
            
          // A directory that does not exist as given is looked up under the application home. Map
          // files are then read from WEB-INF/maps, and written there unless -o came earlier.
          case 'a':
            {
              String value = Strings.getString( "a", args, ++i );
              File   file  = new File( value );
              
              if ( !file.exists() )
                //assume it is relative to app home
                file = new File( WebApplication.getAppHome(), value );
              
              if ( !file.exists() )
                throw new IllegalArgumentException("cannot find application directory at "+file.getAbsolutePath() );
              
              setMapPath( new File( file, "WEB-INF"+File.separator+"maps" ).getAbsolutePath() );
              
              if ( getMapDir() == null )
                setMapDir( getMapPath() );
            }
            break;
            
          case 'c':
            setCheckedExceptions( true );
            break;
            
          case 'd':
            {
              String value = Strings.getString( "d", args, ++i );
              
              // A trailing separator is added so the directory can be joined directly with file
              // names.
              if ( !value.endsWith("/") && !value.endsWith("\\") )
                value += File.separator;
              
              setDir( value );
            }
            break;
            
          case 'f':
            setGenerateFaults(false);
            break;
            
          case 'g':
            setGenerateAccessors(true);
            break;
            
          case 'i':
            setMapPath( Strings.getString( "i", args, ++i ) );
            break;
            
          case 'j':
            setNamespacePrefix( Strings.getString( "j", args, ++i ) );
            break;
            
          case 'l':
            {
              String realm     = Strings.getString( "l", args, ++i );
              String user      = Strings.getString( "l", args, ++i );
              String passwd    = Strings.getString( "l", args, ++i );
                
              Login.setCredentials( realm, user, passwd );
            }
            break;
            
          // -o applies only if no map directory is set yet. -a also sets it only when unset. So
          // whichever of -a and -o comes first decides the map output directory.
          case 'o':
            {
              String value = Strings.getString( "o", args, ++i );
              
              if ( getMapDir() == null )
                //use value unless already set on command line
                setMapDir( value );
            }
            break;
            
          case 'p':
            //default package
            setPkg( Strings.getString( "p", args, ++i ) );
            break;
            
          case 'r':
            Holders.setHolderType( new JAXHolderType() );
            break;
            
          case 's':
            setGenerateSkeleton( true );
            break;
            
          case 'v':
            setVerbose(true);
            break;
            
          case 'x':
            Commands.execute( Strings.getString( "x", args, ++i ) );
            break;
             
          case 'y':
            setInterfacePrefix( Strings.getString( "y", args, ++i ) );
            break;
             
          default:
            //not a valid argument
            throw new IllegalArgumentException("illegal argument "+arg.charAt(1));
          }
        }
      }
    
    // The defaults are applied only after all arguments are parsed, so they never override an
    // explicit option. Maps are read from "." and written to the current directory.
    if ( getMapPath() == null )
      setMapPath(".");

    if ( getMapDir() == null )
      setMapDir("");
    }
  
  /**
   * converts the WSDL file
   * 
   * @param suffix the suffix to add to the interface names (e.g. 'Interface')
   * @param listener is notified as files get written.
   */
  public void wsdl2java( String suffix, IFileListener listener ) throws IOException, ClassNotFoundException, ParseException, WSDLException
    {
    // This starts from cleared mappings. Maps from mapPath, the default package and the namespace
    // prefix are then set before the WSDL is built and types are resolved.
    Mappings.clear();
    
    if ( url == null )
      throw new IllegalArgumentException("missing URL");

    Context       context = new Context();
    // The same Context is used for loading the bytes and for building the WSDL below.
    byte[]        data    = ResourceLoaders.loadResource( url, context );
    Document      doc     = new Document( data );
    
    if ( verbose )
      System.out.println( doc );
    
    String localName = Strings.getLocalJavaName( getServiceName( doc ) );
    
    //delete existing map file for the service
    File mapFile = new File( mapPath == null? "" : mapPath, localName+".map" );
    
    if ( mapFile.exists() )
      {
      mapFile.delete();
      
      if ( verbose )
        System.out.println("deleted file "+mapFile );
      }
    
    if ( interfacePrefix == null )
      interfacePrefix = "";
      
    if ( suffix == null )
      suffix = "";
    
    if ( mapPath != null )
      //read in existing maps, if any, in the map directory
      Mappings.readMappings( mapPath );

    if ( pkg == null )
      pkg = "";
    
    //set the default package
    Mappings.setDefaultPackage( pkg );
    
    if ( namespacePrefix != null )
      //set the namespace prefix if specified
      Mappings.setNamespacePrefix( namespacePrefix );
    
    WSDL wsdl = new WSDL( url, context, doc );
    
    //store the WSDL
    WSDLLoader.addToCache( url, wsdl );
    
    //get binding elements
    Binding[] bindings = wsdl.getBindings( soapBindingClass != null? soapBindingClass : (soapBindingClass=loadClass("electric.soap.wsdl.SOAPBinding")) );
    
    if ( bindings.length == 0 )
      throw new IOException("no SOAP bindings found in the WSDL file");
    
    // A helper is written only when there is exactly one SOAP binding and the WSDL declares at
    // least one service. With several bindings, every helper would share the one name
    // localName+"Helper".
    boolean singleService = bindings.length == 1 && wsdl.getServices().hasMoreElements();
      
    //write out java interfaces
    for ( int i=0; i < bindings.length; i++ )
      {
      SOAPBinding binding   = (SOAPBinding)bindings[ i ];
      String      typeName  = Strings.getLocalJavaName( binding.getPortType().getName() );
      // The port type is looked up in the mappings first. Without a mapping, its local name is
      // used, with no package.
      String      className = Mappings.getJavaName( wsdl.getTargetNamespace(), typeName );

      if ( className == null )
        className = typeName;
      
      // This local pkg hides the field, so each interface goes into the package of its own mapped
      // class name.
      String pkg       = Strings.getJavaPackage( className );
      String name      = Strings.getLocalJavaName( className );
      
      // The prefix and suffix are added only when the name lacks them. With the default prefix
      // "I", port type "StockQuote" gives "IStockQuote", and "IStockQuote" stays as it is. A null
      // prefix or suffix was turned into "" above, and every name starts and ends with "", so
      // nothing is added in that case.
      if ( !name.startsWith( interfacePrefix ) )
        name = interfacePrefix+name;
      
      if ( !name.endsWith( suffix ) )
        name += suffix;
      
      //write java interface
      writeInterface( this.dir, binding, pkg, name, checkedExceptions, listener, generateFaults );

      if ( singleService )
        {
        //generate helper
        writeHelper( this.dir, pkg, localName, name, this.url, listener );
        }
      
      // The skeleton is named after the mapped class name plus "Impl", without the interface
      // prefix or suffix. So "StockQuote" gives "StockQuoteImpl" next to "IStockQuote".
      if ( generateSkeleton )
        writeSkeleton( this.dir, binding, pkg, Strings.getLocalJavaName( className )+"Impl", checkedExceptions, listener, generateFaults );
      }
    
    //write java holders
    writeHolders( this.dir, bindings );
    
    //write java data structures and map file
    writeDataAndMapFile( this.dir, this.mapDir, localName, wsdl, listener );
    }
  
  private void writeInterface( String dir, SOAPBinding binding, String pkg, String interfaceName, boolean checkedExceptions, IFileListener listener, boolean generateFaults ) throws IOException
    {
    StringWriter serviceWriter = new StringWriter();
    writeInterface( binding, pkg, interfaceName, new PrintWriter( serviceWriter ), checkedExceptions, generateFaults );
    
    //place file in output directory
    FileUtil.saveFile( dir, interfaceName, serviceWriter.toString(), JAVA_EXTENSION, "interface" );
    
    if ( listener != null )
      listener.written( interfaceName+JAVA_EXTENSION, dir );
    }
  
  /**
   * writes a java interface for the SOAP Binding
   * 
   * @param binding the SOAP binding to generate Java interface for
   * @param pkg the package to place the binding into
   * @param name the name of the interface
   * @param out where to place java source
   * @param checkedExceptions true if methods should be declared to throw a RemoteException
   * @param generateFaults true if exceptions are declared for faults.
   */
  public void writeInterface( SOAPBinding binding, String pkg, String name, PrintWriter out, boolean checkedExceptions, boolean generateFaults ) throws SchemaException
    {
    out.println( "// "+getDescription() );
    
    if ( pkg != null )
      out.println("package "+pkg+";\n");
    
    if (checkedExceptions )
      out.println("import java.rmi.RemoteException;\n");    

    //determine if any of the operations are async
    SOAPOperation[] operations = binding.getSOAPOperations();
    
    // The Async import is emitted at most once, however many operations are async.
    for ( int j=0; j < operations.length; j++ )
      if ( operations[j].isAsync() )
        {
        //the Async class must be imported
        out.println("import electric.util.async.Async;\n");
        break;
        }
    
    out.println("public interface "+name );
    out.println("  {");
        
    for ( int i=0; i < operations.length; i++ )
      {
      // No modifier is written, because interface methods are implicitly public.
      String signature = getSignature( operations[ i ], pkg, generateFaults );
      out.print("  "+signature );

      // When faults are not generated, RemoteException is added here unless the signature
      // already declares a throws clause.
      if ( checkedExceptions && !generateFaults && signature.indexOf(" throws ") < 0 )
        //no fault declarations included, so add a default of RemoteException
        out.print(" throws RemoteException");
      
      out.println(";");
      }
      
    out.println("  }");
    }
  
  private void writeSkeleton( String dir, SOAPBinding binding, String pkg, String name, boolean checkedExceptions, IFileListener listener, boolean generateFaults ) throws IOException
    {
    StringWriter serviceWriter = new StringWriter();
    writeSkeleton( binding, pkg, name, new PrintWriter( serviceWriter ), checkedExceptions, generateFaults );
    
    //place file in output directory
    FileUtil.saveFile( dir, name, serviceWriter.toString(), JAVA_EXTENSION, "skeleton" );
    }
  
  /**
   * writes a skeleton implementation for the SOAP Binding
   * 
   * @param binding the SOAP binding to generate skeleton implementation for
   * @param pkg the package to place the class into
   * @param name the name of the class
   * @param out where to place java source
   * @param checkedExceptions true if methods should be declared to throw a RemoteException
   * @param generateFaults true if exceptions are declared for faults.
   */
  public void writeSkeleton( SOAPBinding binding, String pkg, String name, PrintWriter out, boolean checkedExceptions, boolean generateFaults ) throws SchemaException
    {
    out.println( "// "+getDescription() );
    
    if ( pkg != null )
      out.println("package "+pkg+";\n");
    
    if (checkedExceptions )
      out.println("import java.rmi.RemoteException;\n");    

    //determine if any of the operations are async
    SOAPOperation[] operations = binding.getSOAPOperations();
    
    for ( int j=0; j < operations.length; j++ )
      if ( operations[j].isAsync() )
        {
        //the Async class must be imported
        out.println("import electric.util.async.Async;\n");
        break;
        }
    
    out.println("public class "+name );
    out.println("  {");
        
    for ( int i=0; i < operations.length; i++ )
      {
      SOAPOperation operation = operations[ i ];
      
      if ( i > 0 )
        //blank line
        out.println();
        
      out.print("  public "+getSignature( operation, pkg, generateFaults ) );

      //start of method body
      out.println();
      out.println("    {");
      out.println("    // default implementation");
      
      //return value if non void
      if ( operations[i].getReturnValue() != null ) 
        {
        String javaName = getJavaName( operation.getReturnValue(), pkg );
        
        if ( javaName.equals("boolean") )
          out.println("    return false;");
        else if ( javaName.equals("byte") || javaName.equals("short") || javaName.equals("int") || javaName.equals("long") || javaName.equals("float") || javaName.equals("double") )
          out.println("    return 0;");
        else if ( javaName.equals("char") )
          out.println("    return '0';");
        else
          out.println("    return null;");
        }
      
      //end of method body
      out.println("    }");
      }
   
    out.println("  }");
    }
  
  
  /**
   * This builds a method header without modifiers. An async operation takes an extra trailing
   * Async parameter. For example, "int getQuote( String symbol, Async result )", or "void ping(
   * Async result )" when there are no parameters.
   */
  private String getSignature( SOAPOperation operation, String pkg, boolean generateFaults ) throws SchemaException
    {
    Parameter[]   params = operation.parameters;
    StringBuffer  buffer = new StringBuffer();
    
    if ( operation.getReturnValue() != null )
      buffer.append(getJavaName( operation.getReturnValue(), pkg )).append(' ');
    else
      buffer.append("void ");
      
    buffer.append(operation.getOperation().getName());
    
    if ( params.length != 0 )
      {
      buffer.append("( ");
      
      for ( int j=0; j < params.length; j++ )
        {
        buffer.append(getJavaName( params[ j ], pkg )).append(' ');
        buffer.append(params[ j ].getName());
        
        if ( j < params.length-1 )
          buffer.append(", ");
        }
        
      if ( operation.isAsync() )
        buffer.append(", Async result");
      
      buffer.append(" )");
      }
    else if ( operation.isAsync() )
      //must pass Async but has no normal params
      buffer.append("( Async result )");
    else
      buffer.append("()");
    
    //only declare exceptions if faults or checked exceptions are wanted
    if ( generateFaults || checkedExceptions )
      generateExceptionDeclarations( operation, buffer );

    return buffer.toString();
    }

  /**
   * This appends the throws clause to the signature. With checked exceptions and two convertible
   * faults A and B, the result is " throws RemoteException,A,B". When getFaults returns null,
   * nothing is appended, not even RemoteException.
   */
  private void generateExceptionDeclarations( SOAPOperation operation, StringBuffer buffer )
    {
    SOAPMessageDecl[] faults = operation.getFaults();
    
    if ( faults == null )
      return;
    
    //mark whether first exception is being processed
    boolean firstException = true;
    
    if ( checkedExceptions )
      {
      //name java exception
      buffer.append(" throws RemoteException");
      firstException = false;
      }
    
    if ( generateFaults == false )
      return;
    
    //generate a throw declaration per wsdl fault
    for ( int i=0; i < faults.length; i++ )
      {
      //prepare java exception for fault
      SOAPMessageDecl fault     = faults[ i ];
      // The fault is converted through the WSDL that owns the binding, so wrapper types are added
      // there.
      String          exception = prepareJavaException( operation.getBinding().getWSDL(), fault );
      
      if ( exception == null )
        //could not process fault
        continue;
      
      // firstException records whether " throws " has already been written. Faults that cannot be
      // converted are skipped, so this cannot be decided from the loop index.
      if ( firstException )
        {
        buffer.append(" throws ");
        firstException = false;
        }
      else
        //separate additional exceptions
        buffer.append(",");
      
      //name java exception
      buffer.append(exception);
      }
    }

  private static Class soapBindingClass;
  private static Class exceptionClass;
  
  private String prepareJavaException( WSDL wsdl, SOAPMessageDecl fault )
    {
    try
      {
      if ( fault == null )
        {
        if ( Log.isLogging( WARNING_EVENT ) )
          Log.log( WARNING_EVENT, "fault is null" );
      
        return null;
        }
   
      if ( fault.messageDecl == null )
        {
        if ( Log.isLogging( WARNING_EVENT ) )
          Log.log( WARNING_EVENT, "fault.messageDecl is null" );
      
        return null;
        }
      
      if ( fault.messageDecl.getMessage() == null )
        {
        if ( Log.isLogging( WARNING_EVENT ) )
          Log.log( WARNING_EVENT, "fault.messageDecl.getMessage() is null" );
      
        return null;
        }
      
      // Only single-part fault messages are converted, because the Java exception is built from
      // that one part. Every rejection returns null, so the caller skips the fault instead of
      // failing.
      if ( fault.messageDecl.getMessage().getPartCount() != 1 )
        {
        if ( Log.isLogging( WARNING_EVENT ) )
          Log.log( WARNING_EVENT, "faults messages must have one part" );
      
        return null;
        }

      Part   part = fault.messageDecl.getMessage().getPart( 0 );
      Type   type = part.getImplicitType();
      // The message name, not the part name, names any wrapper type.
      String name = part.getMessage().getName();
      
      // Complex fault types are changed in place. If they cannot be made to extend Exception,
      // control falls through to the warning below and null is returned. Every other kind of type
      // is wrapped the same way, and the part is then re-pointed at the wrapper.
      if ( type instanceof ComplexType )
        {
        //ensure the complex type's model
        if ( mungeComplexException((ComplexType)type) )
          //safe to convert java name
          return type.getJavaName();
        }
      else if ( type instanceof SimpleType == false && type instanceof ArrayType == false )
        {
        type = mungeSimpleException( type, name, part.getName() );

        //update part to point to wrapped exception
        part.setType( type );
          
        //add manually to the wsdl
        wsdl.add( type );
        
        //safe to convert java name
        return type.getJavaName();
        }
      else
        {
        type = mungeSimpleException( type, name, part.getName() );

        //update part to point to wrapped exception
        part.setType( type );
          
        //add manually to the wsdl
        wsdl.add( type );
        
        //safe to convert java name
        return type.getJavaName();
        }
      }
    catch ( Throwable t )
      {
      if ( Log.isLogging( EXCEPTION_EVENT ) )
        Log.log( EXCEPTION_EVENT, "ignored exception while processing fault declaration", t );
      }

    if ( Log.isLogging( WARNING_EVENT ) )
      Log.log( WARNING_EVENT, "could not process fault with complexType" );
    
    return null;
    }

  /**
   * This wraps a fault part whose type is not complex in a new complex type. The new type is named
   * after the fault message, extends Exception, and holds one field named after the part. For
   * example, message "InvalidSymbol" with part "code" of type int gives a class InvalidSymbol
   * extends Exception with a field code.
   */
  private ComplexType mungeSimpleException( Type type, String name, String partName ) throws SchemaException
    {
    Schema      schema  = type.getSchema();
    ComplexType wrapper = new ComplexType( schema );
    
    wrapper.setName( name );
    wrapper.setAnonymous( false );
    
    //build complexContent with baseType of Exception
    ComplexContent content = new ComplexContent( wrapper );
    
    content.setBaseType( exceptionClass != null? exceptionClass : (exceptionClass=loadClass("java.lang.Exception")) );
    
    //build sequence
    All            all = new Sequence( wrapper );
    SchemaElement  e   = new SchemaElement( partName, type, schema.getQualifyElements() );
    
    e.setAccessor( new FieldAccessor( e, partName ) );
    all.addElement( e );
    
    content.setModel( all );
    wrapper.setModel( content );
    wrapper.setJavaName( Mappings.getJavaName( wrapper.getNamespace(), wrapper.getName() ) );

    return wrapper;
    }
  
  private boolean mungeComplexException( ComplexType type ) throws SchemaException, ClassNotFoundException
    {
    IModel model = type.getModel();
    
    // A complex type with no model becomes an exception with an empty sequence.
    if ( model == null )
      {
      //a model is needed
      ComplexContent content = new ComplexContent( type );

      //extend java.lang.Exception
      content.setBaseType( exceptionClass != null? exceptionClass : (exceptionClass=loadClass("java.lang.Exception")) );

      content.setModel( new Sequence( type ) );
      
      type.replaceModel( content );
      return true;
      }
    
    // Base types that already extend java.lang.Exception are accepted. Otherwise the base type is
    // made into an exception first. Anything thrown there, including a base type that is not a
    // ComplexType, ends up in the catch. The catch replaces the base with Exception only under -F,
    // and that drops the original base type.
    if ( model instanceof ComplexContent )
      {
      ComplexContent content  = (ComplexContent)model;
      Type           baseType = content.getBaseType();
      Class          javaClass = baseType.getJavaClass();
      
      if ( javaClass != null && (exceptionClass != null? exceptionClass : (exceptionClass=loadClass("java.lang.Exception"))).isAssignableFrom( javaClass ) )
        return true;
      else
        {
        try
          {
          mungeComplexException( (ComplexType)baseType );
          return true;
          }
        catch ( Throwable t )
          {
          if ( forceExceptionInheritance )
            {
            content.setBaseType( exceptionClass != null? exceptionClass : (exceptionClass=loadClass("java.lang.Exception")) );
            return true;
            }
          
          return false;
          }
        }
      }
    
    if ( model instanceof SimpleContent )
      {
      if ( Log.isLogging( WARNING_EVENT ) )
        Log.log( WARNING_EVENT, "fault with complexType/simpleContent not handled:"+type.getName() );

      return false;
      }
    
    // A Sequence counts as an All here, as mungeSimpleException shows. The particles are kept, but
    // they now sit inside complexContent whose base type is Exception.
    if ( model instanceof All )
      {
      All            all     = (All)model;
      ComplexContent content = new ComplexContent( type );
      
      //extend Exception
      content.setBaseType( exceptionClass != null? exceptionClass : (exceptionClass=loadClass("java.lang.Exception")) );
      
      //include model after extending Exception
      content.setModel( all );
      
      type.replaceModel( content );
      //fault has been taken care of
      return true;
      }
    
    if ( model instanceof Group )
      {
      if ( Log.isLogging( WARNING_EVENT ) )
        Log.log( WARNING_EVENT, "fault with complexContent/group not handled:"+type.getName() );

      return false;
      }
    
    if ( Log.isLogging( WARNING_EVENT ) )
      Log.log( WARNING_EVENT, "fault type handled:"+type.getName() );

    return false;
    }
  
  /**
   * The package is dropped when the type is in the target package or its name starts with
   * "java.lang", so those names need no import. With pkg "examples.wsdl", "examples.wsdl.Quote"
   * gives "Quote" and "java.lang.String" gives "String".
   */
  private String getJavaName( Parameter param, String pkg ) throws SchemaException
    {
    String name = param.getJavaName();
    
    //convert to local name if it shares the same package
    if ( ArrayUtil.equals( Strings.getJavaPackage( name ), pkg ) || name.startsWith( "java.lang" ) )
      name = Strings.getLocalJavaName( name );
    
    return name;
    }
 
  private void writeHolders( String dir, Binding[] bindings ) throws SchemaException, IOException
    {
    Vector types = getHolders( bindings );
    
    for ( Enumeration e = types.elements(); e.hasMoreElements(); )
      {
      Type type = (Type)e.nextElement();
      
      writeHolder( dir, type.getJavaName() );
      }
    }
  
  /**
   * This collects the distinct types of all Out parameters across all bindings, so each holder is
   * generated once.
   */
  private Vector getHolders( Binding[] soapBindings ) throws SchemaException
    {
    Vector types = new Vector();
    
    for ( int i=0; i < soapBindings.length; i++ )
      {
      SOAPBinding   binding   = (SOAPBinding)soapBindings[ i ];
      SOAPOperation operations[] = binding.getSOAPOperations();
      
      for ( int j=0; j < operations.length; j++ )
	{
	SOAPOperation operation = operations[ j ];
	Parameter     params[]   = operation.parameters;
	
	for ( int k=0; k < params.length; k++ )
	  {
	  Parameter param = params[ k ];
	  
	  if ( param instanceof Out )
	    {
	    if ( types.contains( param.getType() ) == false )
	      types.addElement( param.getType() );
	    }
	  }
	}
      }
    
    return types;
    }
  
  /**
   * No holder source is written when a class with the holder's name can already be loaded. Each
   * type gets both an out holder and an inout holder.
   */
  private void writeHolder( String dir, String javaName ) throws IOException
    {
    //generate out holder
    String className = Holders.getOutHolderClassName( javaName );
    
    try
      {
      ClassLoaders.loadClass( className );
      Log.log( className+" already exists" );
      }
    catch ( ClassNotFoundException cnfe )
      {
      FileUtil.saveFile( dir, Strings.getLocalJavaName( className ), Holders.getOutHolderJava( javaName ), JAVA_EXTENSION, "out holder" );
      }
    
    //generate inout holder
    className = Holders.getInOutHolderClassName( javaName );
    
    try
      {
      ClassLoaders.loadClass( className );
      Log.log( className+" already exists" );
      }
    catch ( ClassNotFoundException cnfe )
      {
      FileUtil.saveFile( dir, Strings.getLocalJavaName( className ), Holders.getInOutHolderJava( javaName ), JAVA_EXTENSION, "inout holder" );
      }
    }

  private void writeHelper( String dir, String pkg, String serviceName, String interfaceName, String uri, IFileListener listener ) throws IOException
    {
    StringWriter stringWriter = new StringWriter();
    
    writeHelper( pkg, serviceName, interfaceName, uri, new PrintWriter( stringWriter ) );
    
    FileUtil.saveFile( dir, serviceName+"Helper", stringWriter.toString(), JAVA_EXTENSION, "helper" );

    if ( listener != null )
      listener.written( serviceName+"Helper"+JAVA_EXTENSION, dir );
    }
  
  /**
   * Generates the helper class used by client code to reference a particular service.
   * 
   * @param pkg the package name for the helper
   * @param serviceName the name of the helper (typically the service name with the Helper suffix)
   * @param interfaceName the name of the service interface
   * @param uri the path of the wsdl to register
   * @param out where to write java source
   */
  public void writeHelper( String pkg, String serviceName, String interfaceName, String uri, PrintWriter out )
    {
    // A URI with no protocol is taken as a file path and turned into an absolute file URL with
    // forward slashes. For example, "C:\wsdl\a.wsdl" becomes "file:/C:/wsdl/a.wsdl". If parsing
    // fails, the URI is kept as given.
    String url = uri;

    try
      {
      //try to extract the protocol
      if ( new XURL( uri ).getProtocol() == null )
	//assume that it is a relative file path
	url = "file:/"+Strings.replace( new File( uri ).getAbsolutePath(), "\\", "/" );
      }
    catch ( Exception e )
      {
      //keep the uri as given
      }
    
    out.println( "// "+getDescription() );
    
    if ( pkg != null )
      out.println("package "+pkg+";\n");

    out.println("import electric.registry.Registry;");
    out.println("import electric.registry.RegistryException;");
    out.println();
    out.println("public class "+serviceName+"Helper");
    out.println("  {");
    out.println("  public static "+interfaceName+" bind() throws RegistryException");
    out.println("    {");
    // The generated bind() defaults to the WSDL location used for this run.
    out.println("    return bind( \""+url+"\" );" );
    out.println("    }");
    out.println();
    out.println("  public static "+interfaceName+" bind( String url ) throws RegistryException");
    out.println("    {");
    out.println("    return ("+interfaceName+") Registry.bind( url, "+interfaceName+".class );");
    out.println("    }");
    out.println("  }");
    }
  
  /**
   * The map file is written only if at least one type produced a schema entry. When the bindings
   * use no types at all, neither data classes nor a map file are written.
   */
  private void writeDataAndMapFile( String dir, String mapDir, String mapFileName, WSDL wsdl, IFileListener listener ) throws SchemaException, IOException
    {
    //walk through types and generate classes and map file entries
    Enumeration types = wsdl.getTypesForBindings( soapBindingClass != null? soapBindingClass : (soapBindingClass=loadClass("electric.soap.wsdl.SOAPBinding")) );
    
    if ( types.hasMoreElements() == false )
      //there is nothing to generate
      return;
    
    //initialize document
    Document doc = new Document();
    doc.addComment( getDescription() );
    
    Element  root = doc.newRoot();
    
    root.setNamespace( "map", SchemaProperties.getTmeMap() );
    root.setName( "map", "mappings" );
    
    while ( types.hasMoreElements() )
      {
      Type type = (Type)types.nextElement();
      
      //skip types that are already mapped or standard
      if ( Mappings.getMapping( type.getNamespace(), type.getName() ) == null && type.isStandard() == false )
	{
	// Anonymous inhibited types get nothing at all. Named inhibited types still get a schema entry
	// but no Java class. Arrays get only a schema entry.
	if ( type.isAnonymous() && type.isInhibit() )
	  //anonymous inhibited types are skipped
	  continue;
	
	if ( type instanceof ArrayType )
	  //arrays only get a schema entry
	  type.appendSchema( root, true );
	else
	  {
	  if ( type.isInhibit() == false )
	    //don't write data structure if they are to be vetoed
	    writeDataStructure( dir, type, listener );

	  //include schema mapping
	  type.appendSchema( root, true );
	  }
	}
      }
    
    if ( root.hasChildren() )
      //save the map file
      writeMapFile( mapDir, mapFileName, doc );
    }
  
  /**
   * The header comment is written before the class source. The file is named after the local class
   * name and saved in dir.
   */
  private void writeDataStructure( String dir, Type type, IFileListener listener ) throws IOException
    {
    JavaSource source = new JavaSource();
    
    //generate accessors if requested
    source.setGenerateAccessors( generateAccessors );
    
    //write out java source to file
    StringWriter javaWriter = new StringWriter();
    PrintWriter  out        = new PrintWriter( javaWriter );
    
    out.println("// "+getDescription() );
    
    //write data structure
    type.writeJava( source );
    
    source.write( out );
    
    String className = Strings.getLocalJavaName( type.getJavaName() );
    
    FileUtil.saveFile( dir, className, javaWriter.toString(), JAVA_EXTENSION, "structure" );

    if ( listener != null )
      listener.written( className+JAVA_EXTENSION, dir );
    }
  
   private void writeMapFile( String mapDir, String serviceName, Document document ) throws IOException
    {
    if ( mapDir == null )
      mapDir = "";
    
    //write out map files
    String data = document.toString();
  
    // A mapDir ending in ".jar" stores the map as an entry inside that jar. Any other value is
    // treated as a directory, and an empty value means the current directory.
    if ( mapDir.endsWith(".jar") )
      Jar.saveFile( mapDir, serviceName+".map", data );
    else
      {
      //make sure map directory ends with file separator
      if ( mapDir.length() > 0 && !mapDir.endsWith( FILE_SEPARATOR ) )
        mapDir += FILE_SEPARATOR;
  
      FileUtil.saveFile( mapDir, serviceName, data, ".map", "map" );
      }
    }
  
  /**
   * returns the service name for the specified WSDL
   */
  public String getServiceName( Document wsdlDocument )
    {
    Object      o        = null;
    Elements    elements = wsdlDocument.getRoot().getElements( "service" );
    String      name     = elements.hasMoreElements()? elements.next().getAttribute( "name" ) : wsdlDocument.getRoot().getElement("binding").getAttribute( "name" );
    
    name = Strings.getLocalJavaName( name );
    
    String      namespace = wsdlDocument.getRoot().getAttribute("targetNamespace");
    
    if ( namespace != null && Mappings.getPackage( namespace ) != null )
      //service is part of a package
      name = Mappings.getJavaName( namespace, name );    // name is already a local name
    
    return name;
    }
  
  /**
   * returns the service name for the binding
   */
  public String getServiceName( WSDL wsdl )
    {
    Object          o        = null;
    Enumeration     services = wsdl.getServices();
    // Without a service, the first SOAP binding supplies the name.
    String          name     = services.hasMoreElements()? ((Service)services.nextElement()).getName() : wsdl.getBindings( soapBindingClass != null? soapBindingClass : (soapBindingClass=loadClass("electric.soap.wsdl.SOAPBinding")) )[ 0 ].getName();
    
    name = Strings.getLocalJavaName( name );
    
    if ( Mappings.getPackage( wsdl.getTargetNamespace() ) != null )
      //service is part of a package
      name = Mappings.getJavaName( wsdl.getTargetNamespace(), name );    // name is already a local name
    
    return name;
    }
  
  /**
   * The current date is included, so generated files differ from run to run even when their
   * content is the same.
   */
  private static String getDescription()
    {
    return "generated by "+Product.getShortDescription()+" (wsdl2java) on "+new Date();
    }
  
  public String getUrl()
    {
    return url;
    }

  public void setUrl(String url)
    {
    this.url = url;
    }

  public String getDir()
    {
    return dir;
    }

  public void setDir( String dir )
    {
    this.dir = dir;
    }

  public String getPkg()
    {
    return pkg;
    }

  public void setPkg( String pkg )
    {
    this.pkg = pkg;
    }

  public String getMapPath()
    {
    return mapPath;
    }

  public void setMapPath( String mapPath )
    {
    this.mapPath = mapPath;
    }

  public String getMapDir()
    {
    return mapDir;
    }

  public void setMapDir( String mapDir )
    {
    this.mapDir = mapDir;
    }

  public String getNamespacePrefix()
    {
    return namespacePrefix;
    }

  public void setNamespacePrefix(String namespacePrefix)
    {
    this.namespacePrefix = namespacePrefix;
    }
  
  public void setGenerateSkeleton( boolean generateSkeleton )
    {
    this.generateSkeleton = generateSkeleton;
    }

  public boolean isCheckedExceptions()
    {
    return checkedExceptions;
    }

  public void setCheckedExceptions( boolean checkedExceptions )
    {
    this.checkedExceptions = checkedExceptions;
    }

  public boolean isGenerateAccessors()
    {
    return generateAccessors;
    }

  public void setGenerateAccessors( boolean generateAccessors )
    {
    this.generateAccessors = generateAccessors;
    }

  public boolean isVerbose()
    {
    return verbose;
    }

  public void setVerbose( boolean verbose )
    {
    this.verbose = verbose;
    }

  
  public String getInterfacePrefix()
    {
    return interfacePrefix;
    }

  
  public void setInterfacePrefix(String interfacePrefix)
    {
    this.interfacePrefix = interfacePrefix;
    }

  public boolean isGenerateFaults()
    {
    return generateFaults;
    }

  public void setGenerateFaults( boolean generateFaults )
    {
    this.generateFaults = generateFaults;
    }

  
  public boolean isForceExceptionInheritance()
    {
    return forceExceptionInheritance;
    }

  
  public void setForceExceptionInheritance( boolean forceExceptionInheritance )
    {
    this.forceExceptionInheritance = forceExceptionInheritance;
    }

/**
  *  loads class, wraps exceptions as NoClassDefFoundError
  */
  static Class loadClass( String name )
    {
    try
      {
      return Class.forName( name );
      }
    catch ( ClassNotFoundException e )
      {
      throw new NoClassDefFoundError( e.getMessage() );
      }
    }

}
