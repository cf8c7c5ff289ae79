package electric.xml.io.tools;

import electric.util.classloader.ClassLoaders;
import electric.util.command.Commands;
import electric.util.file.FileUtil;
import electric.util.jar.Jar;
import electric.util.product.Product;
import electric.util.string.Strings;
import electric.util.tool.ToolUtil;
import electric.xml.Child;
import electric.xml.Document;
import electric.xml.Element;
import electric.xml.ParseException;
import electric.xml.io.Mappings;
import electric.xml.io.Namespaces;
import electric.xml.io.Type;
import electric.xml.io.array.ArrayType;
import electric.xml.io.mapping.ILoaderConstants;
import electric.xml.io.schema.ISchemaConstants;
import electric.xml.io.schema.SchemaException;
import electric.xml.io.schema.SchemaProperties;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Transforms classes into schemas
 */
public class Java2Schema implements ILoaderConstants, ISchemaConstants {
	private Vector classNames = new Vector();
	private String dir = "";
	private String outputPath = "";
	private String encodingStyle = null;
	private boolean readMapFiles = false;

	/**
	 * Form is:
	 * <p>
	 * 
	 * <pre>
	 * 
	 *      java electric.xml.io.tools.Java2Schema [-Dname=value]* classname+ [-d directory] [-i path] [-o dir/jar] [-x cmdfile]
	 *       
	 * 
	 * 
	 * </pre>
	 * 
	 * where:
	 * <p>
	 * 
	 * <pre>
	 * 
	 *     -Dname=value     - set java system property
	 *     classname        - name of java class
	 *     -d directory     - output path for schema files
	 *     -e encodingStyle - the encodingStyle to use for the schema
	 *     -i path          - input path for map files, '.' by default
	 *     -o dir/jar       - output path for map files
	 *     -x cmdfile       - command file to execute   
	 *  
	 * 
	 * 
	 * 
	 * </pre>
	 * 
	 * 
	 */
	public static void main(String[] args) {
		if (args.length == 0) {
			printUsage();
			return;
		}
		try {
			processArgs(args).java2schema();
		} catch (Throwable t) {
			// Any failure prints the trace and the usage text, then exits with status -1.
			t.printStackTrace();
			printUsage();
			System.exit(-1);
		}
	}

	private static void printUsage() {
		System.out
				.println("usage: java2schema [-Dname=value]* classname+ [-d directory] [-i path] [-o dir/jar] [-x cmdfile]");
		System.out.println();
		System.out.println("where:");
		System.out.println("  -Dname=value     = set java system property");
		System.out.println("  classname        = name of java class");
		System.out
				.println("  -d directory     = output path for schema files, '.' by default");
		System.out.println("  -e encodingStyle = the encodingStyle to use for the schema");
		System.out
				.println("  -i path          = input path for map files, '.' by default");
		System.out
				.println("  -o dir/jar       = output path for map files, '.' by default");
		System.out.println("  -x cmdfile       = command file to execute");
		System.out.println();
		System.out.println("examples:");
		System.out.println();
		System.out.println("java2schema examples.publish.Exchange");
		System.out
				.println("  creates schema and map files for examples.publish.Exchange");
	}

	/**
	 * Process the command line arguments and return a new Java2Schema
	 * instance.
	 */
	private static Java2Schema processArgs(String[] args) throws Throwable {
		// Mappings are cleared before the arguments are parsed because the -i option loads map
		// files during parsing. Clearing afterwards would discard them.
		Mappings.clear();

		Java2Schema j2s = new Java2Schema();

		for (int x = 0; x < args.length; x++) {
			String arg = args[x];

			// a java class, just add it
			if (!arg.startsWith("-")) {
				j2s.classNames.addElement(arg);
				continue;
			}

			if (arg.length() == 1) {
				throw new IllegalArgumentException(
						"a plain - is not a valid argument");
			}

			switch (arg.charAt(1)) {
			case 'D':
				// -D carries its value inside the same argument, so unlike the other options it
				// does not advance x.
				ToolUtil.setProperty(arg);

				break;

			case 'd':
				x++;
				j2s.dir = Strings.getString("d", args, x);

				// A trailing separator is added when the directory lacks one. Either '/' or '\' is
				// accepted as already present.
				if (!j2s.dir.endsWith("/") && !j2s.dir.endsWith("\\")) {
					j2s.dir += File.separator;
				}

				break;

			case 'e':
				x++;

				j2s.encodingStyle = Strings.getString("e", args, x);
				break;

			case 'i':
				x++;
				Mappings.readMappings(Strings.getString("i", args, x));
				// This flag stops java2schema from also reading the default map files on top of
				// the ones loaded by -i.
				j2s.readMapFiles = true;

				break;

			case 'o':
				x++;
				j2s.outputPath = Strings.getString("o", args, x);

				break;

			case 'x':
				x++;
				// The command file is executed as soon as -x is reached, so it only sees options
				// that appear before it.
				Commands.execute(Strings.getString("x", args, x));

				break;

			default:
				// Only the second character selects the option. For example "-dfoo" acts as -d and
				// still consumes the next argument as its value.
				throw new IllegalArgumentException("illegal argument "
						+ arg.charAt(1));
			}
		}

		return j2s;
	}

	/**
	 * Transform java classes into schemas.
	 */
	private void java2schema() throws IOException, ClassNotFoundException,
			ParseException {
		if (!readMapFiles) {
			Mappings.readMappings();
		}
		if (classNames.isEmpty()) {
			throw new IllegalArgumentException("missing class names");
		}
		writeSchemasAndMap();
	}

	/**
	 * Write out the schemas and maps
	 */
	private void writeSchemasAndMap() throws IOException, ClassNotFoundException {
		// The closure is built once and shared, so the schema files and the map file cover the
		// same set of types.
		Hashtable closure = getClosure();
		writeSchemas(closure);
		writeMappings(closure);
	}

	/**
	 * Get a hashtable with all dependencies
	 */
	private Hashtable getClosure() throws ClassNotFoundException, SchemaException {
		Namespaces namespaces = new Namespaces(SchemaProperties
				.getDefaultSchema(), encodingStyle);

		Hashtable closure = new Hashtable();
		Enumeration enumeration = classNames.elements();

		// add all dependencies for each top level class
		while (enumeration.hasMoreElements()) {
			String className = (String) enumeration.nextElement();

			// Every top-level class adds its types and their dependencies into the same table.
			namespaces.getTypeWithJavaClass(ClassLoaders.loadClass(className))
					.addAllDependencies(closure);
		}

		return closure;
	}

	/**
	 * Write out all the types (less the standard ones) to .xsd files
	 */
	private void writeSchemas(Hashtable types) throws ClassNotFoundException,
			IOException {
		Enumeration elements = types.elements();

		while (elements.hasMoreElements()) {
			Type type = (Type) elements.nextElement();

			if (!type.isStandard()) {
				// Array types are saved under their schema type name. Other types are saved under
				// the local name of their Java class.
				if (type instanceof ArrayType) {
					writeSchema(type.getName(), type);
				} else {
					String name = Strings.getLocalJavaName(type
							.getJavaClassWithCheck().getName());

					writeSchema(name, type);
				}
			}
		}
	}

	/**
	 * write out the type to an .xsd file
	 */
	private void writeSchema(String name, Type type) throws IOException {
		Child schema = getSchema(type);

		// save it out
		FileUtil.saveFile(dir, name, schema.toString(), ".xsd");
	}

	/**
	 * create the schema for the type
	 */
	private static Document getSchema(Type type) throws SchemaException {
		Document schema = new Document();

		schema.addComment(getDescription());

		Element root = schema.newRoot();
		root.setNamespace("xsd", type.getNamespaces().getVersion());

		// The targetNamespace attribute is left off entirely when the type has no namespace.
		if (!type.getNamespace().equals("")) {
			root.setAttribute("targetNamespace", type.getNamespace());
		}

		root.setName("xsd", "schema");

		// append its definition
		type.appendSchema(root, false);

		return schema;
	}

	/**
	 * Generates and writes out the mappings for all the given types.
	 * 
	 * @param types
	 *          Hashtable of types
	 */
	private void writeMappings(Hashtable types) throws IOException {
		writeMappings(getMappings(types));
	}

	/**
	 * Generate the mappings.
	 */
	private static Document getMappings(Hashtable types) throws SchemaException {
		Document mappings = new Document();

		mappings.addComment(getDescription());

		Element root = mappings.newRoot();

		root.setNamespace("map", SchemaProperties.getTmeMap());
		root.setName("map", "mappings");

		Enumeration enumeration = types.elements();
		while (enumeration.hasMoreElements()) {
			Type type = (Type) enumeration.nextElement();
			// Unlike writeSchemas, this also skips inhibited and unnamed types, so the map can
			// hold fewer entries than there are .xsd files.
			if (!type.isStandard() && !type.isInhibit() && type.getName() != null) {
				type.appendSchema(root, true);
			}
		}

		return mappings;
	}

	/**
	 * save the mappings to disk, either as a .map file or directly into a jar
	 * file
	 */
	private void writeMappings(Document mappings) throws IOException {
		// the map file is named after the first class name
		String name = Strings.getLocalJavaName((String) classNames.elementAt(0));

		// save to disk
		String xml = mappings.toString();

		// A path ending in .jar stores the map as an entry inside that jar instead of writing a
		// file.
		if (outputPath.endsWith(".jar")) {
			Jar.saveFile(outputPath, name + ".map", xml);
		} else {
			// make sure path has trailing /
			if (outputPath.length() > 0
					&& !outputPath.endsWith(ILoaderConstants.FILE_SEPARATOR)) {
				// The separator is only added to a non-empty path, so an empty path still means
				// the current directory.
				outputPath += ILoaderConstants.FILE_SEPARATOR;
			}

			FileUtil.saveFile(outputPath, name, xml, ".map");
		}
	}

	/**
	 * returns a description of java2schema, used in the generated files
	 */
	private static String getDescription() {
		// The timestamp makes every generated file differ between runs, even when the input is
		// unchanged.
		return "generated by " + Product.getShortDescription()
				+ " (java2schema) on " + new Date();
	}
}
