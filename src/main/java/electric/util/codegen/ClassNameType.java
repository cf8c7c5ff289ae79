/*
 * Holds the two constant pool indexes of a field or method reference.
 */
package electric.util.codegen;

/**
 * A Fieldref, Methodref or InterfaceMethodref constant: pool indexes of its class and of its
 * NameAndType.
 */
public final class ClassNameType
{
  /**
   * Pool indexes are unsigned 16-bit values, so indexes above 32767 read as negative shorts.
   */
  public final short classIndex;
  public final short nameAndTypeIndex;

  public ClassNameType( short classIndex, short nameAndTypeIndex )
    {
    this.classIndex = classIndex;
    this.nameAndTypeIndex = nameAndTypeIndex;
    }
}
