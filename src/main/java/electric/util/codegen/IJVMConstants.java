package electric.util.codegen;

/**
 * Marks the readers and writers of the class file format (JVM specification, chapter 4).
 */
public interface IJVMConstants
{
}
