package electric.xml.io.tools;

import electric.util.XURL;
import electric.util.classloader.ClassLoaders;
import electric.util.command.Commands;
import electric.util.file.FileUtil;
import electric.util.io.Streams;
import electric.util.jar.Jar;
import electric.util.java.JavaSource;
import electric.util.product.Product;
import electric.util.string.Strings;
import electric.util.tool.ToolUtil;
import electric.xml.Document;
import electric.xml.Element;
import electric.xml.ParseException;
import electric.xml.io.Mappings;
import electric.xml.io.Namespaces;
import electric.xml.io.Type;
import electric.xml.io.array.ArrayType;
import electric.xml.io.mapping.ILoaderConstants;
import electric.xml.io.schema.Schema;
import electric.xml.io.schema.SchemaProperties;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;
import java.util.Enumeration;

/**
 * Is a command line application that generates java classes from a schema file.
 * Schema2Java can be used offline or as part of a build process of a system.
 * <p>
 * To generate java code, simply call Schema2Java with a schema file.
 * 
 * <pre>
 * schema2java book.xsd
 * </pre>
 * 
 * This would create:
 * <ul>
 * <li>.java for each type defined in the schema
 * <li>book.map - the mapping file for all generated structures
 * </ul>
 * By default these files are placed into the current directory. To place them
 * into different directories and packages:
 * 
 * <pre>
 * schema2java book.xsd -p examples.schema.book -d ../examples/schema/book
 * </pre>
 * 
 * This would create the necessary java classes in package
 * examples.schema.book and place them in ../examples/schema/book.
 * <p>
 * 
 * @see electric.xml.io.tools.Java2Schema
 * @see electric.util.command.Commands
 *  
 */
public class Schema2Java implements ILoaderConstants {
	/**
	 * All state is static, so a second run in the same JVM starts with the url, flags and paths
	 * left by the first.
	 */
	private static String url;
	private static String dir = "";
	private static String outputPath = "";
	private static String name;
	private static boolean generateAccessors;
	private static boolean verbose = false;

	/**
	 * Form is:
	 * <p>
	 * 
	 * <pre>
	 * 
	 *     java electric.xml.io.tools.Schema2Java [-Dname=value]* url+ [-d directory] [-i path] [-o dir/jar] [-p package] [-v] [-x cmdfile]
	 * 
	 * </pre>
	 * 
	 * where:
	 * <p>
	 * 
	 * <pre>
	 * 
	 *     -Dname=value - set java system property
	 *     url          - url of xml schema to process
	 *     -d directory - output path for java files
	 *     -g           - generate get/set methods
	 *     -i path      - input path for map files, '.' by default
	 *     -o dir/jar   - output path for map file
	 *     -p package   - package to place java code
	 *     -v           - verbose
	 *     -x cmdfile   - command file to execute   
	 * 
	 * </pre>
	 */
	public static void main(String[] args) {
		if (args.length == 0) {
			printUsage();
			return;
		}

		try {
			processArgs(args);
			// processArgs must run first because schema2java reads only the static fields it sets.
			schema2java();
		} catch (Throwable t) {
			t.printStackTrace();
			printUsage();

			System.exit(-1);
		}
	}

	private static void printUsage() {
		System.out
				.println("usage: schema2java [-Dname=value]* url+ [-d directory] [-i path] [-o dir/jar] [-p package] [-v] [-x cmdfile]");
		System.out.println();
		System.out.println("where:");
		System.out.println("  -Dname=value = set java system property");
		System.out.println("  url          = url of xml schema to process");
		System.out.println("  -d directory = output path for java files, '.' by default");
		System.out.println("  -g           = generate get/set methods");
		System.out.println("  -i path      = input path for map files, '.' by default");
		System.out.println("  -o dir/jar   = output path for map files, '.' by default");
		System.out.println("  -p package   = package to place java code, none by default");
		System.out.println("  -v           = verbose");
		System.out.println("  -x cmdfile   = command file to execute");
		System.out.println();
		System.out.println("examples:");
		System.out.println();
		System.out.println("schema2java Book.xsd -p examples.serialization");
		System.out
				.println("  creates java files from Book.xsd, places them into examples.serialization package");
	}

	/**
	 * Process command line arguments
	 * <p>
	 * 
	 * <pre>
	 *     java electric.xml.io.tools.Schema2Java [-Dname=value]* url+ [-d directory] [-i path] [-o dir/jar] [-p package] [-v] [-x cmdfile]
	 * </pre>
	 * 
	 * where:
	 * 
	 * <pre>
	 *     -Dname=value - set java system property这里是要设置系统属性
	 *     url          - url of xml schema to process    xsd的url
	 *     -d directory - output path for java files    输出目录
	 *     -g           - generate get/set methods
	 *     -i path      - input path for map files, '.' by default
	 *     -o dir/jar   - output path for map files   输出map
	 *     -p package   - package to place java code   java包
	 *     -v           - verbose   
	 *     -x cmdfile   - command file to execute   
	 * </pre>
	 * 
	 * examples:
	 * <p>
	 * 
	 * <pre>
	 *     schema2java  Book.xsd -p examples.serialization  creates java files from Book.xsd, places
	 * them into examples.serialization package
	 * </pre>
	 */
	private static void processArgs(String[] args) throws Throwable {
		String mappingsPath = null;
		String javaPackage = null;

		for (int i = 0; i < args.length; i++) {
			String arg = args[i];

			// the schema url
			if (!arg.startsWith("-")) {
				// Each bare argument replaces the previous one, so only the last URL given is
				// processed.
				url = arg;
				continue;
			}

			if (arg.length() == 1) {
				throw new IllegalArgumentException(
						"a plain - is not a valid argument");
			}

			switch (arg.charAt(1)) {
			case 'D':
				ToolUtil.setProperty(arg);
				break;

			case 'd':
				i++;
				dir = Strings.getString("d", args, i);

				if (!dir.endsWith("/") && !dir.endsWith("\\")) {
					dir += File.separator;
				}

				break;

			case 'g':
				generateAccessors = true;

				break;

			case 'i':
				i++;
				mappingsPath = Strings.getString("i", args, i);

				break;

			case 'o':
				i++;
				outputPath = Strings.getString("o", args, i);

				break;

			case 'p':
				i++;
				javaPackage = Strings.getString("p", args, i);

				break;

			case 'v':
				verbose = true;

				break;

			case 'x':
				i++;
				Commands.execute(Strings.getString("x", args, i));

				break;

			default:
				throw new IllegalArgumentException("illegal argument "
						+ arg.charAt(1));
			}
		}

		if (url == null) {
			throw new IllegalArgumentException("missing URL");
		}

		// name of the schema, used for the map file
		name = Strings.head(Strings.tail(url, '/'), '.');

		// clear any previous file
		File check = new File(outputPath.equals("") ? "." : outputPath, name + ".map");

		// A stale map is deleted up front because schema2java writes no map when nothing is
		// mapped. Without this an old file would survive.
		if (check.exists()) {
			check.delete();
		}

		// clear possible mappings
		Mappings.clear();

		// A missing -p becomes the empty package, meaning generated classes have no package
		// declaration.
		if (javaPackage == null) {
			javaPackage = "";
		}

		Mappings.setDefaultPackage(javaPackage);

		if (mappingsPath == null) {
			Mappings.readMappings();
		} else {
			Mappings.readMappings(mappingsPath);
		}
	}

	/**
	 * 将xsd文件转化为响应的java bean
	 * 
	 * @throws IOException
	 * @throws ParseException
	 */
	private static void schema2java() throws ParseException, IOException {
		Schema schema = loadSchema(url);

		Document map = new Document();
		map.addComment(getDescription());

		Element root = map.newRoot();
		root.setNamespace("map", SchemaProperties.getTmeMap());
		root.setName("map", "mappings");

		Enumeration enumeration = schema.getNamespaces().getItems(Type.class);

		while (enumeration.hasMoreElements()) {
			Type type = (Type) enumeration.nextElement();

			// Types that already have a mapping from the map files read earlier get neither a Java
			// file nor a new map entry.
			if (Mappings.getMapping(type.getNamespace(), type.getName()) != null) {
				continue;
			}

			if (type.isStandard() || type.getName() == null) {
				continue;
			}

			// Array types only get a map entry, never a Java class.
			if (type instanceof ArrayType) {
				type.appendSchema(root, true);
			} else {
				// Inhibited types get no Java file but are still added to the map.
				if (!type.isInhibit()) {
					writeDataStructure(type);
				}

				type.appendSchema(root, true);
			}
		}

		// With no entries nothing is saved, and together with the earlier delete this leaves no
		// map file at all.
		if (root.hasChildren()) {
			String xml = map.toString();

			if (outputPath.endsWith(".jar")) {
				Jar.saveFile(outputPath, name + ".map", xml);
			} else {
				// make sure path has trailing /
				if (outputPath.length() > 0 && !outputPath.endsWith(FILE_SEPARATOR)) {
					// The separator is only added to a non-empty path, so an empty path still
					// writes to the current directory.
					outputPath += FILE_SEPARATOR;
				}

				FileUtil
						.saveFile(outputPath, name, map.toString(), ".map");
			}
		}
	}

	/**
	 * Write out java file for data structure
	 */
	private static void writeDataStructure(Type structure) throws IOException {
		// Types without a Java name produce no source file.
		if (structure.getJavaName() == null) {
			return;
		}

		StringWriter java = new StringWriter();

		JavaSource source = new JavaSource();
		// The accessor setting has to be applied before writeJava fills the source.
		source.setGenerateAccessors(generateAccessors);

		PrintWriter out = new PrintWriter(java);

		// The header comment is printed ahead of the generated source, so it becomes the first
		// line of the file.
		out.println("// " + getDescription());

		structure.writeJava(source);

		source.write(out);

		String name = Strings.getLocalJavaName(structure.getJavaName());
		FileUtil.saveFile(dir, name, java.toString(), ".java");
	}

	/**
	 * Returns a schema located at location. Schemas are stored in xml documents
	 */
	public static Schema loadSchema(String location) throws IOException,
			ParseException {
		byte[] bytes = loadResource(location);
		Document document = new Document(bytes);

		// Verbose mode echoes the whole parsed schema document.
		if (verbose) {
			System.out.println(document);
		}

		// get the namespace defined
		String namespace = document.getRoot().getNamespace();

		// create the namespaces aggregation
		Namespaces namespaces = new Namespaces(namespace);

		// now load the schema
		return new Schema(namespaces, document.getRoot());
	}

	/**
	 * loads a resource from the specified url
	 */
	public static byte[] loadResource(String url) throws IOException {
		if (!XURL.hasProtocol(url)) {
			// A location without a protocol is treated as a file. For example "book.xsd" becomes
			// "file:/book.xsd".
			url = "file:/" + url;
		}

		// The whole resource is read into memory before parsing.
		return Streams.readFully(ClassLoaders.getInputStream(url));
	}

	/**
	 * returns a description of schema2java, used in the generated files
	 */
	private static String getDescription() {
		return "generated by " + Product.getShortDescription()
				+ " (schema2java) on " + new Date();
	}
}
