/*
 * Holds the constant pool indexes of a member's name and of its descriptor.
 */
package electric.util.codegen;

/**
 * A NameAndType constant: pool indexes of its name and of its descriptor.
 */
public final class NameAndType
{
  public final short nameIndex;
  public final short typeIndex;

  public NameAndType( short nameIndex, short typeIndex )
    {
    this.nameIndex = nameIndex;
    this.typeIndex = typeIndex;
    }
}
